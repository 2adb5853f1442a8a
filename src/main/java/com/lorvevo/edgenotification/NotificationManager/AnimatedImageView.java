/*
 * Image view that swaps its drawable with a short animation, either a quick cross-fade or a
 * shrink-and-grow. Both paths force CENTER_CROP and size the image with the same maxWidth-based
 * scale. The first drawable is set directly with that scale. Later ones animate the current image
 * out, swap in the new drawable as the second animation starts, and animate it back in. Durations
 * pass through DurationUtil.scale before use.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvevo.edgenotification.R;

class AnimatedImageView extends ImageView {

    /**
     * Names the two transition styles; this class never reads the value, and NotificationBuilder
     * carries it as its mode.
     */
    public enum TransitionMode {
        FADE_DRAWABLE, SAME_DRAWABLE
    }

    public AnimatedImageView(Context context) {
        super(context);
    }

    /**
     * Null clears the image at once. Scale is applied only when no drawable was showing; on a swap
     * the view keeps its current scale, fades out over 50 and back in over 50, and the new
     * drawable is set as the fade-in starts, while the view is fully transparent.
     */
    public void fadeToDrawable(Drawable drawable) {
        if (drawable == null) {
            this.setImageDrawable(null);
            return;
        }

        ImageView.ScaleType scaleType = this.getScaleType();
        if (scaleType != ImageView.ScaleType.CENTER_CROP) {
            this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The view is scaled so that the larger image side matches maxWidth / 3.5. Example:
        // maxWidth 700 and intrinsic width 100 give 700 / 100 = 7, then 3.5 / 7 = 0.5 and a scale
        // of 2. A drawable with no size of its own keeps a scale of 1.
        float targetDrawableSize = 3.5f;
        float ratiox = targetDrawableSize / ((float) getMaxWidth() / drawable.getIntrinsicWidth());
        float ratioy = targetDrawableSize / ((float) getMaxWidth() / drawable.getIntrinsicHeight());
        float scale = Math.max(ratiox, ratioy) > 0 ? 1.0f / Math.max(ratiox, ratioy) : 1.0f;
        if (this.getDrawable() == null) {
            this.setImageDrawable(drawable);
            this.setScaleX(scale);
            this.setScaleY(scale);
        } else {
            // The incoming drawable's own alpha is reset to full so that only the view's animated
            // alpha controls how visible it is.
            if (drawable.getAlpha() < 255) {
                drawable.setAlpha(255);
            }

            this.animate().setDuration(DurationUtil.scale(50))
                    .alpha(0f)
                    .withEndAction(new Runnable() {
                        public void run() {
                            animate().setDuration(DurationUtil.scale(50))
                                    .alpha(1f)
                                    .withStartAction(new Runnable() {
                                        public void run() {
                                            setImageDrawable(drawable);
                                        }
                                    }).start();
                        }
                    }).start();
        }
    }

    /**
     * Unlike fadeToDrawable, null shows the launcher icon instead of clearing the image, and the
     * icon is set without touching the scale.
     */
    public void scaleToDrawable(final Drawable drawable) {
        if (drawable == null) {
            this.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            return;
        }

        ImageView.ScaleType scaleType = this.getScaleType();
        if (scaleType != ImageView.ScaleType.CENTER_CROP) {
            this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Same scale rule as fadeToDrawable; the values are final because the end action reuses
        // scale as the grow target.
        final float targetDrawableSize = 3.5f;
        final float ratiox = targetDrawableSize / ((float) getMaxWidth() / drawable.getIntrinsicWidth());
        final float ratioy = targetDrawableSize / ((float) getMaxWidth() / drawable.getIntrinsicHeight());
        final float scale = Math.max(ratiox, ratioy) > 0 ? 1.0f / Math.max(ratiox, ratioy) : 1.0f;
        if (this.getDrawable() == null) {
            this.setImageDrawable(drawable);
            this.setScaleX(scale);
            this.setScaleY(scale);
        } else {
            if (drawable.getAlpha() < 255) {
                drawable.setAlpha(255);
            }

            // Shrinks to zero and fades out over 200, then swaps the drawable while invisible and
            // grows back to the new drawable's scale, so each swap also updates the size.
            this.animate().scaleX(0f)
                    .setDuration(DurationUtil.scale(200))
                    .scaleY(0f)
                    .alpha(0f)
                    .withEndAction(new Runnable() {
                        public void run() {
                            animate().setDuration(DurationUtil.scale(200))
                                    .scaleX(scale)
                                    .scaleY(scale)
                                    .alpha(1f)
                                    .withStartAction(new Runnable() {
                                        public void run() {
                                            setImageDrawable(drawable);
                                        }
                                    }).start();
                        }
                    }).start();
        }
    }
}
