package audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

import java.util.List;

import collect.RowResult;

import media.AudioAttributes;

/** The audio formats the current output plays (Media3 AudioCapabilities). */
public final class OutputCapabilities {
    /** Surround encodings and their maximum channel counts; none are assumed. */
    public static final RowResult DEFAULTS = RowResult.EMPTY;

    public final AudioDeviceInfo routedDevice;
    public final boolean hdmiPlugged;
    public final int maxChannelCount;

    public OutputCapabilities(AudioDeviceInfo routedDevice, boolean hdmiPlugged, int maxChannelCount) {
        this.routedDevice = routedDevice;
        this.hdmiPlugged = hdmiPlugged;
        this.maxChannelCount = maxChannelCount;
    }

    /** Reads the HDMI plug state from the sticky intent (null when unknown). */
    public static OutputCapabilities resolve(Context context, Intent hdmiIntent, AudioAttributes attributes,
            AudioDeviceInfo routedDevice, List routes) {
        boolean plugged = hdmiIntent != null && hdmiIntent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1;
        int channels = plugged ? hdmiIntent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 2) : 2;
        return new OutputCapabilities(routedDevice, plugged, channels);
    }
}
