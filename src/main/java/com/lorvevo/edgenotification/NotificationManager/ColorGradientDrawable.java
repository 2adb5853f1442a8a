package com.lorvevo.edgenotification.NotificationManager;

import android.graphics.drawable.GradientDrawable;

/**
 * Customized GradientDrawable that remembers the first color it was given.
 */
final class ColorGradientDrawable extends GradientDrawable {

    /**
     * The color last passed to setColor, or the first entry from setColors.
     */
    private int color;

    ColorGradientDrawable() {
        super();
    }

    int getFirstColor() {
        return color;
    }

    /**
     * Sets a solid color by using the same color at both gradient ends.
     *
     * @param argb The color used to specify this solid color
     */
    @Override
    public void setColor(int argb) {
        // Both gradient ends get the same color, so the gradient renders as a solid color.
        super.setColors(new int[]{argb, argb});
        this.color = argb;
    }

    /**
     * Sets the gradient colors and remembers the first one.
     *
     * @param colors The colors used to generate the gradient.
     */
    @Override
    public void setColors(int[] colors) {
        super.setColors(colors);
        // Throws on an empty array. The first entry becomes what getFirstColor returns.
        color = colors[0];
    }
}
