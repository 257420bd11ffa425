/*
 * getPlaybackHeadPosition advances the head by the elapsed clock time multiplied by the sample
 * rate, never past the frames the parent shadow counts, and flush resets it.
 */
package stubs;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's audio output. Robolectric's AudioTrack counts every written frame as played at once, so a
 * clip "plays" as fast as it loads and no one can pause in the middle of it. This one plays the written frames at the
 * track's sample rate while the track is playing, on Robolectric's clock (which the tests move), as the hardware does.
 * Tests that play media use it with {@code @Config(shadows = RealTimeAudioTrack.class)}.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long headFrames;
    private long lastTickMs;

    @Override
    @Implementation
    protected void play() {
        super.play();
        lastTickMs = SystemClock.elapsedRealtime();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        headFrames = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.elapsedRealtime();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            headFrames = Math.min(super.getPlaybackHeadPosition(), headFrames + (now - lastTickMs) * track.getSampleRate() / 1000);
        }
        lastTickMs = now;
        return (int) headFrames;
    }
}
