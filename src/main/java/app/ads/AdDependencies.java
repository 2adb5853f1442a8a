/*
 * Holds an ug0 and an ff0 as final public fields; create() builds the default pair, supplying a
 * pf0 instance as the ff0-typed secondary.
 */
package app.ads;

import com.google.android.gms.internal.ads.ff0;
import com.google.android.gms.internal.ads.pf0;
import com.google.android.gms.internal.ads.ug0;

public final class AdDependencies {

    public final ug0 primary;
    public final ff0 secondary;

    public AdDependencies(ug0 primary, ff0 secondary) {
        this.primary   = primary;
        this.secondary = secondary;
    }

    public static AdDependencies create() {
        return new AdDependencies(new ug0(), new pf0());
    }
}
