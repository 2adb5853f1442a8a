package com.lorvevo.edgenotification.CommonScreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import app.notification.NotificationPrefs;

/**
 * An empty screen over the lock screen, so the popup is seen while the device is locked; it
 * finishes after the display time.
 */
public class LockScreenActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in onDestroy matches the one posted.
     */
    private final Runnable finisher = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest's showWhenLocked and turnScreenOn do this from API 27 on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The display time is used as milliseconds, the unit postDelayed takes.
        handler.postDelayed(finisher, NotificationPrefs.getInstance(this).getDisplayTime());
    }

    @Override
    protected void onDestroy() {
        // Drops the pending finish so the handler does not keep a destroyed activity.
        handler.removeCallbacks(finisher);
        super.onDestroy();
    }
}
