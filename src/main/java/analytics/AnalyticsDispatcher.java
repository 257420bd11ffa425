/*
 * Hands player-level analytics events to a listener registry, stamping them with whatever period
 * is held in currentPeriod at the moment currentEventTime is called.
 */
package analytics;

import app.analytics.EventStamp;

import common.ListenerRegistry;

/** Sends player-level analytics events stamped with the current time (Media3 DefaultAnalyticsCollector). */
public final class AnalyticsDispatcher {
    public final ListenerRegistry listeners = new ListenerRegistry();
    public Object currentPeriod;

    public EventStamp currentEventTime() {
        return new EventStamp(currentPeriod);
    }

    public void sendEvent(Object eventTime, int eventFlag, Object event) {
        listeners.sendEvent(eventFlag, event);
    }
}
