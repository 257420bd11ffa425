/*
 * A mutable slot for the platform track; it stays null until assigned.
 */
package app.audio;

import android.media.AudioTrack;

/**
 * The audio sink's current platform track (Media3 DefaultAudioSink).
 */
public final class AudioTrackHolder {
    public AudioTrack audioTrack;
}
