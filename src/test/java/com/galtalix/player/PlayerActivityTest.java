/*
 * Drives the app as a user would, through AppDriver's workspace, and takes over once the workspace
 * asks for the player. openPlayer reads the intent the last click recorded and builds
 * PlayerActivity from it. The tests then check playback through the activity's own fields (player,
 * streamUrl, the text views and panels) while the AppDriver server's fields change how streams are
 * served. openPlayer must come right after the click that opens the player, and the screen field
 * it fills is what leavePlayer and closePlayer later tear down.
 */
package com.galtalix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.data.downloads.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.RealTimeAudioTrack;

/**
 * RealTimeAudioTrack ties playback position to Robolectric's clock, which the pause, resume and
 * countdown checks depend on; the qualifiers run every test on a 960 by 540 dp landscape
 * television configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class, qualifiers = "w960dp-h540dp-land-television")
public class PlayerActivityTest {
    /**
     * The player now open, or the last one opened. It is set by openPlayer and is null in a test
     * that fails before opening one.
     */
    private ActivityController<PlayerActivity> screen;

    @After
    public void closePlayer() {
        // Skips teardown when no player was opened, or when leavePlayer already destroyed it and
        // none was opened again.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /** Starts the player the workspace asked for, as the system does, with the workspace going to the background. */
    private PlayerActivity openPlayer(AppDriver app) {
        // The shadow hands back the intent recorded by the last startActivity. If the click
        // started nothing, this is null, and the next line fails with a NullPointerException
        // rather than an assertion message.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The workspace is paused and stopped before the player is created, in the order the
        // system uses when a new activity covers it.
        app.controller.pause().stop();
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return screen.get();
    }

    /** The user leaves the player with Back and the workspace comes to the front again. */
    private void leavePlayer(AppDriver app) {
        // Back alone must finish the player. The controller then runs the remaining lifecycle
        // steps, which Robolectric does not do by itself, and the workspace is restarted so it can
        // show what the player saved.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        app.controller.restart().resume();
    }

    private static void tap(PlayerActivity player, String text) {
        // Searches the player's whole window through AppDriver, so a missing control fails with
        // its text named instead of a NullPointerException.
        View view = AppDriver.find(player.getWindow().getDecorView(), text, true);
        assertNotNull("no \"" + text + "\" on the player", view);
        view.performClick();
    }

    private static boolean playing(PlayerActivity player) {
        // The null check lets a wait start before the activity has created its player, without
        // throwing.
        return player.player != null && player.player.isPlaying();
    }

    private static String title(PlayerActivity player) {
        return player.titleText.getText().toString();
    }

    @Test
    public void liveChannelPlaysFullScreenAndSwitchesToTheNextAndPreviousChannel() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.await("channels", () -> app.shows("City News"));
            app.click("World News 24");
            app.click("World News 24");
            PlayerActivity player = openPlayer(app);
            app.await("the channel playing", () -> playing(player));
            assertEquals("World News 24", title(player));
            // The served list holds two channels, and the first one clicked is number 1.
            assertEquals("Channel 1 of 2", player.channelText.getText().toString());

            tap(player, "Next channel");
            // The URL suffix must match as well, because the previous channel counts as playing
            // until the switch happens.
            app.await("the next channel playing", () -> playing(player) && player.streamUrl.endsWith("/live/demo/secret/102.ts"));
            assertEquals("City News", title(player));
            assertEquals("Channel 2 of 2", player.channelText.getText().toString());

            // The remote's channel-down key goes back.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
            app.await("the first channel again", () -> playing(player) && player.streamUrl.endsWith("/101.ts"));
            assertEquals("World News 24", title(player));
            // The server's last recorded request must be for the first channel's stream, so going
            // back fetched it again. startsWith allows anything after the path.
            assertTrue(app.server.streamRequests.get(app.server.streamRequests.size() - 1).startsWith("/live/demo/secret/101.ts"));

            // On a stalled link the top bar hides itself; a tap on the picture brings it back, channel buttons and all.
            app.server.streamStallAt = 8192;
            tap(player, "Next channel");
            // Both the app's own controls panel and the media controller must be hidden.
            app.await("the top bar hidden", () -> player.controlsPanel.getVisibility() == View.GONE
                    && !player.playerView.isControllerFullyVisible());
            player.playerView.performClick();
            tap(player, "Previous channel");
            app.server.streamStallAt = 0;
            app.await("the first channel once more", () -> playing(player) && player.streamUrl.endsWith("/101.ts"));
        }
    }

    @Test
    public void movieIsPausedResumedLeftAndResumesWhereItWasLeft() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("MOVIES");
            app.await("movies", () -> app.shows("Harbor Run"));
            app.click("Harbor Run");
            app.await("detail", () -> app.shows("Play"));
            app.click("Play");
            PlayerActivity player = openPlayer(app);
            // Waiting past 200 ms of position proves the clip is advancing on the clock rather
            // than merely loaded.
            app.await("the movie playing", () -> playing(player) && player.player.getCurrentPosition() > 200);

            tap(player, "Pause");
            app.await("paused", () -> !player.player.isPlaying());
            // The settle lets the pause take hold before the position is sampled. The next 300 ms
            // must then leave the position unchanged.
            app.settle(200);
            long pausedAt = player.player.getCurrentPosition();
            app.settle(300);
            assertEquals(pausedAt, player.player.getCurrentPosition());
            tap(player, "Play");
            // More than 200 ms beyond pausedAt shows playback went on from the paused point.
            app.await("playing again", () -> playing(player) && player.player.getCurrentPosition() > pausedAt + 200);

            leavePlayer(app);
            // The workspace's progress store must now hold the position for movie 1001, the id the
            // test expects Harbor Run to have.
            long saved = app.activity.progressStore.positionOf(XtreamContentType.MOVIE, 1001);
            // The saved position must lie past the resumed point and inside the 2 s clip. For
            // example, pausedAt 450 allows a saved value from 651 to 1999.
            assertTrue("saved " + saved, saved > pausedAt + 200 && saved < 2000);
            app.await("resume offered", () -> app.shows("Resume"));
            app.click("Resume");
            PlayerActivity again = openPlayer(app);
            // Only the start matters here: the rest of the 2 s clip may play out between two polls.
            app.await("the movie opening again", () -> again.player != null
                    && again.player.getPlaybackState() != androidx.media3.common.Player.STATE_IDLE);
            // Resume must open at the saved position or later, never from the start.
            assertTrue(again.player.getCurrentPosition() >= saved);
        }
    }

    @Test
    public void episodeEndsAndTheNextStartsAfterTheCountdownOrAtPlayNow() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("TVSHOWS");
            app.await("series", () -> app.shows("Office Plants"));
            app.click("Office Plants");
            app.await("episodes", () -> app.shows("Office Plants - S01E01 - Pilot"));
            app.click("Office Plants - S01E01 - Pilot");
            PlayerActivity player = openPlayer(app);
            app.await("the episode playing", () -> playing(player));
            assertEquals("Office Plants - S01E01 - Pilot", title(player));

            // The countdown panel appears as the first episode nears its end, and no tap follows
            // it.
            app.await("the countdown", () -> player.nextEpisodePanel.getVisibility() == View.VISIBLE);
            // Only the countdown can start episode 2 here. The URL suffix tells it apart from
            // episode 1, which also counts as playing.
            app.await("the next episode playing", () -> playing(player) && player.streamUrl.endsWith("/series/demo/secret/50102.mp4"));
            assertEquals("Office Plants - S01E02 - Watering", title(player));
            assertEquals(View.GONE, player.nextEpisodePanel.getVisibility());

            app.await("the countdown again", () -> player.nextEpisodePanel.getVisibility() == View.VISIBLE);
            tap(player, "Play now");
            app.await("the third episode playing", () -> playing(player) && player.streamUrl.endsWith("/50103.mp4"));
            assertEquals("Office Plants - S01E03 - Sunlight", title(player));
        }
    }

    @Test
    public void refusedStreamShowsTheErrorAndRetryPlaysItOnceServed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("MOVIES");
            app.await("movies", () -> app.shows("Quiet Fields"));
            app.click("Quiet Fields");
            app.await("detail", () -> app.shows("Play"));
            // Set before Play, so the very first open of the stream is answered with 403.
            app.server.streamFailStatus = 403;
            app.click("Play");
            PlayerActivity player = openPlayer(app);
            // A refusal is final: the error shows without a reconnect.
            app.await("the error", () -> player.errorPanel.getVisibility() == View.VISIBLE);
            assertEquals("The provider refused this request (HTTP 403). Check account access or contact the provider.",
                    player.errorText.getText().toString());
            // No retry was counted for the 403.
            assertEquals(0, player.retries);
            // With playback stopped, the button offers Play.
            assertEquals("Play", player.playPauseButton.getContentDescription().toString());

            // A server error is retried twice before the error shows.
            app.server.streamFailStatus = 503;
            tap(player, "Retry");
            app.await("reconnecting", () -> player.statusText.getText().toString().equals("Reconnecting (1/2)\u2026"));
            app.await("reconnecting again", () -> player.statusText.getText().toString().equals("Reconnecting (2/2)\u2026"));
            app.await("the error again", () -> player.errorPanel.getVisibility() == View.VISIBLE);
            assertEquals("The provider returned HTTP 503.", player.errorText.getText().toString());

            // One press of the remote's play/pause key opens the stream again.
            app.server.streamFailStatus = 0;
            // The stream is served normally again, and a single key press must clear the error and
            // play.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            app.await("the movie playing", () -> playing(player));
            assertEquals(View.GONE, player.errorPanel.getVisibility());
        }
    }

    @Test
    public void downloadedMoviePlaysFromTheLocalFile() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("MOVIES");
            app.await("movies", () -> app.shows("Harbor Run"));
            app.click("Harbor Run");
            app.await("detail", () -> app.shows("Download"));
            app.click("Download");
            // The Download click only records a service start. The test builds DownloadService
            // from that intent and runs its start command, with flags 0 and start id 1, itself.
            Intent service = shadowOf(app.activity.getApplication()).getNextStartedService();
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            app.click("Downloads");
            app.await("the finished download", () -> app.shows("Play Harbor Run"));
            // The request count is taken before Play, so the last check can prove the file played
            // without touching the server.
            int requests = app.server.streamRequests.size();
            app.click("Play Harbor Run");
            PlayerActivity player = openPlayer(app);
            assertTrue(player.streamUrl.startsWith("file:"));
            app.await("the file playing", () -> playing(player));
            // State 4 is media3's Player.STATE_ENDED.
            app.await("the end", () -> player.player.getPlaybackState() == 4);
            assertEquals(View.GONE, player.errorPanel.getVisibility());
            assertEquals(requests, app.server.streamRequests.size());

            // At the end the top bar's button offers Play, and one press plays the movie again from the start.
            assertEquals("Play", player.playPauseButton.getContentDescription().toString());
            player.playPauseButton.performClick();
            app.await("playing again", () -> playing(player));
            // A position under one second shows the replay began at the start.
            assertTrue(player.player.getCurrentPosition() < 1000);
        }
    }
}
