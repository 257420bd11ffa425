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
        // Overrides 3, 4 and 5 (NR non-standalone, its mmWave form, NR advanced) mean 5G (10), else
        // it stays 4G (5).
        monitor.update(override == 3 || override == 4 || override == 5 ? 10 : 5);
    }
}
