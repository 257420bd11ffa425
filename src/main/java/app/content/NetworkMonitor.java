/*
 * Tracks the device's network state and reports changes to a NetworkListener on the main thread.
 * ConnectivityCallback events call scheduleCheck, which queues the mode-1 task at once and the
 * mode-0 task 750 ms later; both compare a fresh AudioUtil reading with the state field. close
 * stops pending tasks and unregisters the callback if it is registered.
 */
package app.content;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public final class NetworkMonitor implements AutoCloseable {
    public boolean registered;
    public volatile boolean closed;
    public final ConnectivityManager connectivityManager;
    public final Context context;
    public final NetworkCheckTask delayedCheck;
    public final ConnectivityCallback callback;
    public final Handler handler;
    public final NetworkCheckTask immediateCheck;
    public final NetworkListener listener;
    /**
     * Last reported state; written only by the check tasks, which run on the main looper, and
     * starts at 0.
     */
    public int state;

    public NetworkMonitor(Context context, NetworkListener listener) {
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = new ConnectivityCallback(this);
        this.context = context;
        this.listener = listener;
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        this.immediateCheck = new NetworkCheckTask(this, 0);
        this.delayedCheck = new NetworkCheckTask(this, 1);
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        this.closed = true;
        this.handler.removeCallbacks(this.delayedCheck);
        this.handler.removeCallbacks(this.immediateCheck);
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager != null && this.registered) {
            try {
                connectivityManager.unregisterNetworkCallback(this.callback);
            } catch (RuntimeException ignored) {
            }
            this.registered = false;
        }
    }

    public final void scheduleCheck() {
        if (this.closed) {
            return;
        }
        // Removing before posting keeps at most one copy of each task queued, so a burst of events
        // restarts the 750 ms wait instead of stacking checks.
        this.handler.removeCallbacks(this.delayedCheck);
        this.handler.post(this.delayedCheck);
        this.handler.removeCallbacks(this.immediateCheck);
        this.handler.postDelayed(this.immediateCheck, 750L);
    }
}
