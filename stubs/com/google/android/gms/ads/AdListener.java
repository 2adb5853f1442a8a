// Stand-in for the ad SDK's ad listener (the ad SDK is not rebuilt here).
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here, while the SDK's AdListener has further callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
