// Stand-in for the ad SDK's interstitial ad (the ad SDK is not rebuilt here): it never loads,
// so it is never shown and its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public i(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Asks for an ad; none ever arrives. */
    public void a(d request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void b() {
    }

    /** Sets the listener; with no ad it is never called. */
    public void a(AdListener listener) {
    }
}
