/*
 * Handles a settings response that arrives as a JSONObject. On success it stores the
 * appSettingsJson string in the shared settings, then records the success flag on the session,
 * passes the session's l() value to the listener and returns a w93 future holding null.
 */
package app.ads;

import com.google.android.gms.internal.ads.c93;
import com.google.android.gms.internal.ads.ga3;
import com.google.android.gms.internal.ads.jt2;
import com.google.android.gms.internal.ads.us2;
import com.google.android.gms.internal.ads.w93;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsResultHandler implements c93 {
    public final jt2 listener;
    public final us2 session;

    public SettingsResultHandler(jt2 listener, us2 session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public final ga3 a(Object response) throws JSONException {
        jt2 listener = this.listener;
        us2 session = this.session;
        JSONObject json = (JSONObject) response;
        // A missing isSuccessful key counts as false, so no settings are stored, but the session
        // and listener are still updated.
        boolean isSuccessful = json.optBoolean("isSuccessful", false);
        if (isSuccessful) {
            // getString throws JSONException when the key is absent, which leaves a() before the
            // session or listener is touched.
            String appSettingsJson = json.getString("appSettingsJson");
            AdRuntime.getState().getSettings().setAppSettingsJson(appSettingsJson);
        }
        session.B0(isSuccessful);
        listener.b(session.l());
        return w93.h((Object) null);
    }
}
