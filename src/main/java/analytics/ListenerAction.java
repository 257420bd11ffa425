/*
 * Carries only the kind it was built with, fixed at construction, and no event data.
 */
package analytics;

/** A player event, chosen by kind, sent through the listener set. */
public final class ListenerAction {
    public final int kind;

    public ListenerAction(int kind) {
        this.kind = kind;
    }
}
