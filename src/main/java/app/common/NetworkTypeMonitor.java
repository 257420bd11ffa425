/*
 * Keeps the last network type under this object's lock. update and getNetworkType synchronize on
 * it, so a value written on one thread is seen on another. networkType is 0 until the first
 * update.
 */
package app.common;

import java.util.concurrent.Executor;

/** The current network type, as the connectivity receiver classifies it (Media3 NetworkTypeObserver). */
public final class NetworkTypeMonitor {
    public final Executor executor;
    public int networkType;

    public NetworkTypeMonitor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void update(int networkType) {
        this.networkType = networkType;
    }

    public synchronized int getNetworkType() {
        return networkType;
    }
}
