/*
 * Single-line text view that scrolls its content sideways by a given pixel distance, using one
 * reusable linear animator whose timing is set beforehand through setTiming. Scrolling stops when
 * the view is detached or faded to alpha 0.1 or below. Visibility drives the selected state.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

final class MarqueeTextView extends TextView {
    private static final LinearInterpolator INTERPOLATOR = new LinearInterpolator();

    private final ValueAnimator animator = ValueAnimator.ofInt(0, 1);
    private long duration;
    private long startDelay;

    public MarqueeTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setSingleLine();
    }

    /**
     * Both values start at zero, so a startScroll before this call runs with no delay and no
     * duration.
     */
    public void setTiming(long duration, long startDelay) {
        this.duration = duration;
        this.startDelay = startDelay;
    }

    public void stopScroll() {
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Any running scroll is cancelled first, and a distance of 0 leaves the current scroll
     * position untouched.
     */
    void startScroll(int distance) {
        if (animator.isRunning()) {
            animator.cancel();
        }

        if (distance == 0) {
            return;
        }

        // The animated value runs from 0 to -distance and is negated again in scrollTo, so
        // distance 120 moves scrollX from 0 to 120. Old listeners are removed so that repeated
        // calls do not stack updates.
        animator.setIntValues(0, -distance);
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int distance = (int) animation.getAnimatedValue();

                scrollTo(-distance, 0);
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(INTERPOLATOR);
        animator.setStartDelay(startDelay);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopScroll();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        if (alpha <= 0.1f) {
            stopScroll();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility != VISIBLE) {
            setSelected(false);
        } else {
            setSelected(true);
        }
    }

}
