package com.lorvevo.edgenotification.NotificationManager;

import android.animation.ValueAnimator;
import android.os.Build;

/**
 * Scales animation durations by the system's animator duration scale.
 */
final class DurationUtil {

    private DurationUtil() {
    }

    /**
     * Example: 400 ms at a scale of 0.5 gives 200; with animations off the scale is 0, giving 0.
     */
    static long scale(long duration) {
        // The scale can be read from API 26 on; before that durations stay as given.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (long) (duration * ValueAnimator.getDurationScale()) : duration;
    }
}
