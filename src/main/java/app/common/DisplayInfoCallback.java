package app.common;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

/** Tells the network type monitor whether a 4G connection is really 5G (Media3 NetworkTypeObserver). */
public final class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final NetworkTypeMonitor monitor;

    public DisplayInfoCallback(NetworkTypeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        int override = info.getOverrideNetworkType();
        // Overrides 3 and 4 (NR non-standalone, advanced) mean 5G, else it stays 4G.
        monitor.update(override == 3 || override == 4 || override == 5 ? 10 : 5);
    }
}
