/*
 * A telephony callback that maps each reported display override to a network type and stores the
 * result in the monitor it was given.
 */
package app.common;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import androidx.media3.common.C;

/** Tells the network type monitor whether a 4G connection is really 5G (Media3 NetworkTypeObserver). */
public final class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final NetworkTypeMonitor monitor;

    public DisplayInfoCallback(NetworkTypeMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * The platform calls this when display info changes. update is synchronized with
     * getNetworkType, so readers on other threads see the latest value.
     */
    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        // For example, NR advanced gives 5G, while no override or LTE advanced pro leaves 4G.
        int override = info.getOverrideNetworkType();
        // Overrides 3, 4 and 5 (NR non-standalone, its mmWave form, NR advanced) mean 5G (10), else
        // it stays 4G (5).
        monitor.update(override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED ? C.NETWORK_TYPE_5G_NSA : C.NETWORK_TYPE_4G);
    }
}
