package app.analytics;

import android.os.SystemClock;

/** When an analytics event happened and for which period (Media3 AnalyticsListener.EventTime). */
public final class EventStamp {
    public final long realtimeMs = SystemClock.elapsedRealtime();
    public final Object periodId;

    public EventStamp(Object periodId) {
        this.periodId = periodId;
    }
}
