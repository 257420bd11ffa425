/*
 * Carries only the kind set at construction and no event data.
 */
package app.accessibility;

/** An analytics event, chosen by kind, sent through the listener set. */
public final class EventNotifier {
    public final int kind;

    public EventNotifier(int kind) {
        this.kind = kind;
    }
}
