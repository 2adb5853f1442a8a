// Stand-in for the app's ad manager (the ad SDK is not rebuilt here): a native ad is never shown.
package ads;

import android.view.View;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Shows no ad: the slot stays empty. */
    public void showNativeAd(View container) {
    }
}
