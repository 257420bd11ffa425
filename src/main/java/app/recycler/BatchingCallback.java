/*
 * Sits in front of a ListUpdateCallback and keeps at most one pending event: its type, position
 * and count. onChanged merges an overlapping change into the pending one. onMoved, and any change
 * that cannot be merged, flush the pending event first. Callers must end with dispatchLastEvent,
 * or the final event never reaches the wrapped callback.
 */
package app.recycler;

import androidx.recyclerview.widget.ListUpdateCallback;

/**
 * Merges consecutive list events of one kind before they reach the wrapped callback. The last event
 * is held back until dispatchLastEvent. lastEventType: 0 none, 1 insert, 2 remove, 3 change.
 */
public final class BatchingCallback {
    public final ListUpdateCallback wrapped;
    public int lastEventType;
    public int lastEventPosition = -1;
    public int lastEventCount = -1;

    public BatchingCallback(ListUpdateCallback wrapped) {
        this.wrapped = wrapped;
    }

    public void dispatchLastEvent() {
        switch (lastEventType) {
            case 1:
                wrapped.onInserted(lastEventPosition, lastEventCount);
                break;
            case 2:
                wrapped.onRemoved(lastEventPosition, lastEventCount);
                break;
            case 3:
                // The payload is always null, because merged changes carry none.
                wrapped.onChanged(lastEventPosition, lastEventCount, null);
                break;
            default:
                // Nothing is pending, so the method returns before the reset and an empty flush
                // does nothing.
                return;
        }
        // Only the type is reset; the stale position and count are not read while the type is 0.
        lastEventType = 0;
    }

    public void onMoved(int fromPosition, int toPosition) {
        // Moves are never batched; the pending event goes out first, so the wrapped callback
        // receives events in their original order.
        dispatchLastEvent();
        wrapped.onMoved(fromPosition, toPosition);
    }

    /** A change that touches or overlaps the held change widens it. */
    public void onChanged(int position, int count) {
        // Example: a pending change at 5 with count 3 ends at 8. A change at 8 with count 2
        // touches that end, so the pending change becomes position 5, count 5. A change at 10 does
        // not touch it and flushes instead.
        if (lastEventType == 3 && position <= lastEventPosition + lastEventCount
                && position + count >= lastEventPosition) {
            int previousEnd = lastEventPosition + lastEventCount;
            lastEventPosition = Math.min(position, lastEventPosition);
            lastEventCount = Math.max(previousEnd, position + count) - lastEventPosition;
            return;
        }
        dispatchLastEvent();
        lastEventPosition = position;
        lastEventCount = count;
        lastEventType = 3;
    }
}
