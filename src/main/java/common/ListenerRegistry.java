/*
 * Holds listeners and fans each event out to all of them on the caller's thread, until release
 * stops delivery for good.
 */
package common;

import androidx.media3.common.util.ListenerSet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners of one thread; an event that is a ListenerSet.Event is invoked on each (Media3
 * ListenerSet).
 */
public final class ListenerRegistry {
    /**
     * The thread that constructed the registry, captured once.
     */
    public final Thread thread = Thread.currentThread();
    /**
     * The copy-on-write set means a listener added or removed while an event is being sent does
     * not disturb that loop, and the same listener is held only once.
     */
    public final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();
    public boolean released;

    public void sendEvent(int eventFlag, Object event) {
        if (released || !(event instanceof ListenerSet.Event)) {
            return;
        }
        for (Object listener : listeners) {
            ((ListenerSet.Event) event).invoke(listener);
        }
    }

    public void release() {
        // The flag is set before clearing, so sends stop even if a listener is added after
        // release.
        released = true;
        listeners.clear();
    }
}
