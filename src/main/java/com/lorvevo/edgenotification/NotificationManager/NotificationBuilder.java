/*
 * Mutable holder for the content, colours, click action and transition mode of one notification,
 * filled through chained setters and read back through getters.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.view.View;

class NotificationBuilder {

    /**
     * Both images start null and stay null unless their setter is called.
     */
    private Drawable drawable;
    private Icon icon;
    private View.OnClickListener clickListener;
    /**
     * title defaults to an empty string, while text stays null until it is set.
     */
    private String title = "", text;

    /**
     * Defaults are black text on a white background, with a transparent second line.
     */
    private int textColor = Color.BLACK, backgroundColor = Color.WHITE, secondaryTextColor = Color.TRANSPARENT;
    /**
     * Null until setMode is called, meaning no transition mode was chosen.
     */
    private AnimatedImageView.TransitionMode mode = null;

    int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public Icon getIcon() {
        return icon;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public AnimatedImageView.TransitionMode getMode() {
        return mode;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each chained setter stores the value as given, with no checks, and returns this builder.
     */
    public NotificationBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public NotificationBuilder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public NotificationBuilder setSecondaryTextColor(int color) {
        this.secondaryTextColor = color;
        return this;
    }

    public NotificationBuilder setIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain and must be
     * called as its own statement.
     */
    public void setMode(AnimatedImageView.TransitionMode mode) {
        this.mode = mode;
    }

    public NotificationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /**
     * Passing null replaces the empty-string default, so getTitle can then return null.
     */
    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
}
