/*
 * Activity that slides in, shows an HTML page bundled in the app assets in a WebView, and loads an
 * interstitial ad. On back press it shows the ad when it has loaded and the user is not ad-free.
 * Otherwise it leaves normally. In both cases it plays the reverse slide transition.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.lorvevo.edgenotification.R;
import com.lorvevo.edgenotification.util.AppHelper;

public class PrivacyPolicy extends Activity {
    String tag = PrivacyPolicy.class.getName();
    private WebView webView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setContentView(R.layout.web_view_layout);
        webView = (WebView) findViewById(R.id.web_view_id);
        webView.loadUrl("file:///android_asset/flysoftvn.wordpress.html");

        // ADS
        adRequest = AppHelper.buildAdRequest();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        if (interstitialAd != null && adRequest != null) {
            // A new load is requested on every resume, including the first one right after
            // onCreate.
            interstitialAd.loadAd(adRequest);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Show the interstitial ad when it is loaded and ads are not disabled
        if (interstitialAd != null && interstitialAd.isLoaded() && !AppHelper.isAdFree(this)) {
            interstitialAd.show();
            // In this branch super.onBackPressed is not called, so the activity stays open while
            // the ad is shown.
            interstitialAd.setAdListener(new AdClosedListener(this));
        } else {
            super.onBackPressed();
        }
        // Runs in both branches, so the exit animation is set even when the ad is shown.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
