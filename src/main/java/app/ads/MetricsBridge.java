/*
 * Adapts qx2 callbacks to a LatencyTracker's recorder, converting each start time into elapsed
 * milliseconds by subtracting it from the current wall-clock time; a() also forwards a reason
 * string.
 */
package app.ads;

import com.google.android.gms.internal.ads.qx2;

final class MetricsBridge implements qx2 {
    final LatencyTracker owner;

    MetricsBridge(LatencyTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void a(int responseCode, long startTime, String reason) {
        LatencyTracker.recorderOf(owner).recordWithMessage(responseCode, System.currentTimeMillis() - startTime, reason);
    }

    @Override
    public final void b(int responseCode, long startTime) {
        LatencyTracker.recorderOf(owner).record(responseCode, System.currentTimeMillis() - startTime);
    }
}
