/*
 * Abstract base for a Google Play services client that hands the context, looper, int client value
 * and both connection callbacks to BaseGmsClient, with null as the final argument.
 */
package app.ads;

import com.google.android.gms.common.internal.BaseGmsClient;

public abstract class AdClientBase extends BaseGmsClient {
    protected AdClientBase(
            android.content.Context context,
            android.os.Looper looper,
            int client,
            BaseGmsClient.BaseConnectionCallbacks connectionCallbacks,
            BaseGmsClient.BaseOnConnectionFailedListener connectionFailedListener,
            String accountName
    ) {
        super(context, looper, client, connectionCallbacks, connectionFailedListener, null);
    }
}
