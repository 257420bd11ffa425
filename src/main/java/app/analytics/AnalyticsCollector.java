/*
 * Creates event stamps for a period and passes each event, keyed by an integer flag, to a shared
 * listener registry. The queue only records which period is current.
 */
package app.analytics;

import common.ListenerRegistry;

import source.PeriodId;

/** Stamps video analytics events with their period and sends them (Media3 DefaultAnalyticsCollector). */
public final class AnalyticsCollector {
    public final ListenerRegistry listeners = new ListenerRegistry();
    /**
     * A plain mutable field, so readers see whatever period was stored last.
     */
    public final PeriodQueue queue = new PeriodQueue();

    public EventStamp createEventTime(PeriodId periodId) {
        return new EventStamp(periodId);
    }

    public void sendEvent(EventStamp eventTime, int eventFlag, Object event) {
        listeners.sendEvent(eventFlag, event);
    }

    /** The period being played. */
    public static final class PeriodQueue {
        public Object currentPeriod;
    }
}
