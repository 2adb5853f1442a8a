package util;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Device state the notification service and the lists ask about: ringer, screen, lock and
 * Do Not Disturb, plus waking the screen and sizing a shown dialog.
 */
public final class AppNavigator {

    private AppNavigator() {
    }

    /** True unless the ringer is silent. */
    public static boolean isVibrateEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode also counts as enabled; only silent returns false.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean isScreenOn(Context context) {
        // Interactive means awake for the user; a dozing device counts as off.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isLocked(Context context) {
        // True for any shown lock screen, a plain swipe lock included, not only a secure one.
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /** Turns the screen on and keeps it on for the given number of seconds. */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(int seconds, Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the bright lock is
        // deprecated, hence the suppression.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "edgenotification:wake");
        // Timed acquire: it releases itself after the timeout, so no release call follows.
        // Multiplying by 1000L works in long, so large second counts do not overflow int.
        wakeLock.acquire(seconds * 1000L);
    }

    /** True while Do Not Disturb filters notifications. */
    public static boolean isPaused(Context context) {
        // The interruption filter can only be read from API 23 on; before that Do Not Disturb
        // counts as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        int filter = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter();
        // Priority only, alarms only and total silence count as paused; an unknown filter does
        // not.
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
    }

    /** Lets a shown dialog use the screen's width. */
    public static void showDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        // With no window, nothing is changed.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
