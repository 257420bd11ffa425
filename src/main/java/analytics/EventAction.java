/*
 * Holds only an event kind, fixed at construction; it carries no payload of its own.
 */
package analytics;

/** An analytics event, chosen by kind, sent through the listener set. */
public final class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
