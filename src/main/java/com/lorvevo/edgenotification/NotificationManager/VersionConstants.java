/*
 * Holds a platform-dependent window type for overlay windows, chosen once from the running SDK
 * level when the class loads.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.os.Build;
import android.view.WindowManager;

abstract class VersionConstants {
    // TYPE_SYSTEM_ERROR before Android O, TYPE_APPLICATION_OVERLAY from O on
    final static int OVERLAY_WINDOW_TYPE = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
            : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
}
