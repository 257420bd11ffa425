/*
 * Holds the context, the audio attributes, a list of known output devices and the latest
 * capabilities object. routes returns the live device list, not a copy, and update replaces the
 * stored capabilities with whatever it is given.
 */
package app.player;

import android.content.Context;
import android.media.AudioDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import media.AudioAttributes;

/** Tracks the routed audio device and the output capabilities derived from it (Media3 AudioCapabilitiesReceiver). */
public final class AudioCapabilitiesTracker {
    public final Context context;
    public final AudioAttributes attributes;
    public AudioDeviceInfo routedDevice;
    public Object capabilities;
    /**
     * Starts empty and is never reassigned, so routes always returns this one list and sees every
     * later change to it.
     */
    public final ArrayList<AudioDeviceInfo> devices = new ArrayList<>();

    public AudioCapabilitiesTracker(Context context, AudioAttributes attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    /** The known output devices. */
    public List routes() {
        return devices;
    }

    public void update(Object capabilities) {
        this.capabilities = capabilities;
    }
}
