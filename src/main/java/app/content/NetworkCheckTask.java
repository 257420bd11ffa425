/*
 * Re-reads the network state for a NetworkMonitor on its handler and notifies the listener only
 * when the state differs from the last one reported. Mode 0 reports any change; other modes hold
 * back a move into state 1 from any state other than 0 or 1 and re-run mode 0 after 750 ms.
 */
package app.content;

import app.util.AudioUtil;

public final class NetworkCheckTask implements Runnable {
    public final int mode;
    public final NetworkMonitor monitor;

    public NetworkCheckTask(NetworkMonitor networkMonitor, int mode) {
        this.mode = mode;
        this.monitor = networkMonitor;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                NetworkMonitor networkMonitor = this.monitor;
                // Checks after close are dropped, since tasks already queued can still run.
                if (!networkMonitor.closed) {
                    int state = AudioUtil.networkState(networkMonitor.context);
                    if (state != networkMonitor.state) {
                        networkMonitor.state = state;
                        networkMonitor.listener.onStatusChanged(state);
                    }
                }
                break;
            default:
                NetworkMonitor networkMonitor2 = this.monitor;
                if (!networkMonitor2.closed) {
                    int state = AudioUtil.networkState(networkMonitor2.context);
                    int previous = networkMonitor2.state;
                    // Example: previous 2 and new 1 goes to the else branch; previous 0 (the
                    // field's start value) or 1 reports at once.
                    if (state != 1 || previous == 0 || previous == 1) {
                        if (state != networkMonitor2.state) {
                            networkMonitor2.state = state;
                            networkMonitor2.listener.onStatusChanged(state);
                        }
                    } else {
                        // A switch to state 1 is reported only after the delayed re-check confirms it.
                        networkMonitor2.handler.removeCallbacks(networkMonitor2.immediateCheck);
                        networkMonitor2.handler.postDelayed(networkMonitor2.immediateCheck, 750L);
                    }
                }
                break;
        }
    }
}
