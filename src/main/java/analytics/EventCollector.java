/*
 * Builds event stamps for a given media period and passes events on to its own listener registry;
 * the nested queue only holds the period currently being read.
 */
package analytics;

import app.analytics.EventStamp;

import common.ListenerRegistry;

import source.MediaPeriodId;

/** Stamps analytics events with the period they concern and sends them (Media3 DefaultAnalyticsCollector). */
public final class EventCollector {
    public final ListenerRegistry listeners = new ListenerRegistry();
    public final PeriodQueue queue = new PeriodQueue();

    /**
     * Each call makes a fresh stamp, so every event keeps the period it was created for.
     */
    public EventStamp eventTime(MediaPeriodId periodId) {
        return new EventStamp(periodId);
    }

    public void sendEvent(Object eventTime, int eventFlag, Object event) {
        listeners.sendEvent(eventFlag, event);
    }

    /** The period being read. */
    public static final class PeriodQueue {
        public Object readingPeriod;
    }
}
