package audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

import java.util.List;

import collect.ReadOnlyMap;

import media.AudioAttributes;

/** The audio formats the current output plays (Media3 AudioCapabilities). */
public final class OutputCapabilities {
    /** Surround encodings and their maximum channel counts; none are assumed. */
    public static final ReadOnlyMap DEFAULTS = ReadOnlyMap.EMPTY;

    public final AudioDeviceInfo routedDevice;

    public OutputCapabilities(AudioDeviceInfo routedDevice) {
        this.routedDevice = routedDevice;
    }

    /** The capabilities of the routed device. */
    public static OutputCapabilities resolve(Context context, Intent hdmiIntent, AudioAttributes attributes,
            AudioDeviceInfo routedDevice, List routes) {
        return new OutputCapabilities(routedDevice);
    }
}
