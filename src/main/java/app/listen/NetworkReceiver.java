/*
 * A broadcast receiver that does no work on the delivering thread: every intent only queues a
 * PlayerEventTask of kind 10 on the monitor's executor.
 */
package app.listen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.NetworkTypeMonitor;
import app.ui.PlayerEventTask;

/** On a connectivity change, classifies the network again on the monitor's executor (Media3 NetworkTypeObserver). */
public final class NetworkReceiver extends BroadcastReceiver {
    public final int kind;
    /**
     * Stored as Object and cast back in onReceive; the constructor accepts only a
     * NetworkTypeMonitor, so the cast cannot fail.
     */
    public final Object monitor;

    public NetworkReceiver(int kind, NetworkTypeMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    /**
     * The intent's contents are ignored; the task gets this receiver and the context.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((NetworkTypeMonitor) monitor).executor.execute(new PlayerEventTask(10, this, context));
    }
}
