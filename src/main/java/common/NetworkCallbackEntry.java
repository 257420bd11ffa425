/*
 * Pairs a network type listener with its NetworkTypeMonitor without keeping the listener alive.
 */
package common;

import java.lang.ref.WeakReference;

import app.common.NetworkTypeMonitor;

/** A weakly held network type listener and the observer it listens to. */
public final class NetworkCallbackEntry {
    public final WeakReference listenerRef;
    public final NetworkTypeMonitor observer;

    public NetworkCallbackEntry(Object listener, NetworkTypeMonitor observer) {
        // Once the listener is garbage-collected, listenerRef.get() returns null.
        this.listenerRef = new WeakReference(listener);
        this.observer = observer;
    }
}
