package com.lorvevo.edgenotification.NotificationManager;

import android.animation.ValueAnimator;

/**
 * Scales animation durations by the system's animator duration scale.
 */
final class DurationUtil {

    private DurationUtil() {
    }

    static long scale(long duration) {
        return (long) (duration * ValueAnimator.getDurationScale());
    }
}
