/*
 * Tracking counts as enabled when the primary config's a().t flag or the fallback's o flag is set,
 * and trackClick does nothing otherwise. A present primary config receives every click itself, so
 * fallback URLs are pinged only when it is null. isReady lets callers wait for markClicked, but
 * only while tracking is enabled.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.ra0;
import com.google.android.gms.internal.ads.zzbtk;

import java.util.Collections;
import java.util.List;

import util.UrlPinger;

// Reports ad clicks, either through the primary config or by pinging the
// fallback config's tracking URLs.
public final class ClickTracker {

    private final ra0 primaryConfig;
    private final zzbtk fallbackConfig;
    private final Context context;
    private boolean clickRecorded;

    public ClickTracker(
            Context context,
            ra0 primaryConfig,
            zzbtk fallbackConfig
    ) {
        this.context = context;
        this.primaryConfig = primaryConfig;
        // A null fallback becomes one with tracking off and no URLs, so later reads of
        // fallbackConfig need no null check.
        if (fallbackConfig == null) fallbackConfig = new zzbtk(false, Collections.emptyList());
        this.fallbackConfig = fallbackConfig;
    }

    private boolean isTrackingEnabled() {
        ra0 primary = primaryConfig;
        return (primary != null && primary.a().t) || fallbackConfig.o;
    }

    public void markClicked() {
        clickRecorded = true;
    }

    public void trackClick(String navUrl) {
        if (!isTrackingEnabled()) return;
        // A null navigation URL is treated as empty, so both the primary call and the URL
        // substitution get a string.
        String url = navUrl == null ? "" : navUrl;

        ra0 primary = primaryConfig;
        if (primary != null) {
            primary.b(url, null, 3);
            return;
        }

        zzbtk fb = fallbackConfig;
        if (fb.o && fb.p != null) {
            for (String raw : (List<String>) fb.p) {
                if (TextUtils.isEmpty(raw)) continue;
                // The navigation URL is encoded before substitution, so "a/b?c" is inserted as
                // "a%2Fb%3Fc" and cannot break the tracking URL's structure.
                String url2 = raw.replace("{NAVIGATION_URL}", Uri.encode(url));
                AdRuntime.getUrlPinger();
                UrlPinger.ping(context, "", url2);
            }
        }
    }

    public boolean isReady() {
        return !isTrackingEnabled() || clickRecorded;
    }
}
