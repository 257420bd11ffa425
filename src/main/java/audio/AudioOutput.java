package audio;

import app.player.AudioCapabilitiesTracker;

/** The audio output whose capabilities a routing change updates. */
public final class AudioOutput {
    public AudioCapabilitiesTracker capabilitiesTracker;
}
