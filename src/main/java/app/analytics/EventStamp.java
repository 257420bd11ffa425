/*
 * An immutable holder that ties an event to the period identifier it was stamped with.
 */
package app.analytics;

/** When an analytics event happened and for which period (Media3 AnalyticsListener.EventTime). */
public final class EventStamp {
    public final Object periodId;

    public EventStamp(Object periodId) {
        this.periodId = periodId;
    }
}
