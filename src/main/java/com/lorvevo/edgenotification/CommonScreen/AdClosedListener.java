package com.lorvevo.edgenotification.CommonScreen;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/**
 * Finishes the screen once the interstitial shown on leaving it is closed.
 */
class AdClosedListener extends AdListener {
    private final Activity activity;

    AdClosedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // The screen closes only after the ad is dismissed, not when it opens.
        activity.finish();
    }
}
