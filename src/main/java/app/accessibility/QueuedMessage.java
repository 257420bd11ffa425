/*
 * A message bound for one renderer, with two flags that record whether it was handled and whether
 * it reached its target.
 */
package app.accessibility;

/** A message for a renderer, delivered on a chosen thread (Media3 PlayerMessage). */
public final class QueuedMessage {
    public final PlaybackRenderer target;
    public final int messageType;
    public final Object payload;
    public boolean isDelivered;
    public boolean isProcessed;

    public QueuedMessage(PlaybackRenderer target, int messageType, Object payload) {
        this.target = target;
        this.messageType = messageType;
        this.payload = payload;
    }

    /** Marks the message as handled. */
    public synchronized void markAsProcessed(boolean delivered) {
        // The OR-assignment keeps a delivered message marked delivered even if a later call passes
        // false.
        this.isDelivered |= delivered;
        this.isProcessed = true;
    }
}
