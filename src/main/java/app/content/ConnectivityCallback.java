/*
 * Forwards every network event from the ConnectivityManager to NetworkMonitor.scheduleCheck,
 * without looking at which network or capability changed.
 */
package app.content;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    /**
     * The monitor decides whether anything changed, because scheduleCheck re-reads the overall
     * state, so a burst of these events collapses into one pending pair of checks.
     */
    public final NetworkMonitor monitor;

    public ConnectivityCallback(NetworkMonitor networkMonitor) {
        this.monitor = networkMonitor;
    }

    @Override
    public final void onAvailable(Network network) {
        this.monitor.scheduleCheck();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        this.monitor.scheduleCheck();
    }

    @Override
    public final void onLost(Network network) {
        this.monitor.scheduleCheck();
    }

    @Override
    public final void onUnavailable() {
        this.monitor.scheduleCheck();
    }
}
