package audio;

import android.media.AudioDeviceCallback;

/** Watches audio devices being added and removed (Media3 AudioCapabilitiesReceiver). */
public final class DeviceCallback extends AudioDeviceCallback {
}
