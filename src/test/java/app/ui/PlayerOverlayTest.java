/*
 * Plays a live channel in the BrowseScreen preview with the RealTimeAudioTrack shadow installed,
 * and checks each control against the player's own state. Mute and Unmute are read back as volume
 * 0 and 1, and pause as a position that stops moving. A refused stream shows up as two numbered
 * reconnect messages before playback resumes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalix.player.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.RealTimeAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class, qualifiers = "w960dp-h540dp-land-television")
public class PlayerOverlayTest {
    @Test
    public void livePreviewPlaysTheSelectedChannelMutesPausesAndReconnectsAfterAFailure() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.await("channels", () -> app.shows("City News"));
            app.click("City News");
            PlayerOverlay preview = ((BrowseScreen) app.activity.currentSection()).playerView;
            app.await("the preview playing", () -> preview.player != null && preview.player.isPlaying());
            // The first request the server logged must be the preview's stream for this channel,
            // 102.
            assertTrue(app.server.streamRequests.get(0).startsWith("/live/demo/secret/102.ts"));

            app.click("Mute");
            assertEquals(0f, preview.player.getVolume(), 0f);
            app.click("Unmute");
            assertEquals(1f, preview.player.getVolume(), 0f);
            app.click("Pause");
            app.await("paused", () -> !preview.player.isPlaying());
            app.settle(200);
            // Two position reads 300 ms apart must match, because a paused player's position does
            // not advance.
            long pausedAt = preview.player.getCurrentPosition();
            app.settle(300);
            assertEquals(pausedAt, preview.player.getCurrentPosition());
            app.click("Play");
            app.await("playing again", () -> preview.player.isPlaying());
            app.await("the time played counting", () -> !preview.timeLabel.getText().toString().equals("0:00"));

            // The server ends the stream (the clip is 2 s long) and then refuses it: the preview reconnects twice.
            app.server.streamFailStatus = 503;
            app.await("the first reconnect", () -> app.shows("Reconnecting (1/2)\u2026"));
            app.await("the second reconnect", () -> app.shows("Reconnecting (2/2)\u2026"));
            // Accepting streams again after the second reconnect message lets playback resume.
            app.server.streamFailStatus = 0;
            app.await("the preview playing again", () -> preview.player.isPlaying());
            // The value 8 is View.GONE, so the error text must be hidden once the preview plays
            // again.
            assertEquals(8, preview.errorText.getVisibility());
        }
    }
}
