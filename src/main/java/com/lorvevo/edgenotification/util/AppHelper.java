/*
 * Static helpers that keep no state of their own: the overlay permission check, a blink animation,
 * a short toast, an ad request and the ad-free flag read from NotificationPrefs.
 */
package com.lorvevo.edgenotification.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import app.notification.NotificationPrefs;

public final class AppHelper {

    private AppHelper() {
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 the overlay permission comes with install, so this returns true without
        // asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Blinks the view a few times to draw the eye to it. */
    public static void highlightView(Context context, View view) {
        // Four passes of 300 ms, 1.2 s in all, alternating up and down. No fill is set, so the
        // view's own alpha comes back afterwards.
        AlphaAnimation blink = new AlphaAnimation(0.2f, 1.0f);
        blink.setDuration(300);
        blink.setRepeatCount(3);
        blink.setRepeatMode(Animation.REVERSE);
        view.startAnimation(blink);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest();
    }

    public static boolean isAdFree(Context context) {
        // True when the stored preference says not to show ads.
        return NotificationPrefs.getInstance(context).isNotShowAds();
    }
}
