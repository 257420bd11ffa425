/*
 * Tests the download queue end to end on a TV-sized screen. Titles are queued from their pages or
 * straight from the activity, and DownloadService is run by hand as the system would run it. Files
 * arrive from the stub server's stream. The Downloads page's rows, counts, filters and
 * confirmations, and the notification, are then read back as text. DownloadQueue is a process-wide
 * singleton, so each test begins and ends with it reset. The service controller and start id live
 * in fields so runService can feed every started Intent to one instance until it stops itself.
 * Every finished file equals the same stub media, which is why every completed row reads 32.04 kB.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;
import app.download.DownloadQueue;

import com.galtalix.player.AppDriver;
import com.galtalix.player.PlayerActivity;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.data.downloads.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The Downloads jobs on a TV: queue, transfer through DownloadService, the page's rows, actions, filters and errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class DownloadsPageTest {
    /**
     * Items as the stub catalogue lists them; the two movies differ in extension, mp4 and mkv.
     */
    static final LibraryItem MOVIE = new LibraryItem(XtreamContentType.MOVIE, "Harbor Run", 1001, "10", null, null, "mp4");
    static final LibraryItem OTHER_MOVIE = new LibraryItem(XtreamContentType.MOVIE, "Night Signal", 1002, "10", null, null, "mkv");
    static final LibraryItem SERIES = new LibraryItem(XtreamContentType.SERIES, "Office Plants", 501, "20", null, null, null);
    static final String EPISODE_TITLE = "Office Plants - S01E02 - Watering";
    static final LibraryItem EPISODE = new LibraryItem(XtreamContentType.EPISODE, EPISODE_TITLE, 50102, "20", null, null, "mp4");
    /**
     * The completed-row text: 32.04 kB is the stub media's size, counting kB as 1000 bytes, as
     * 8192 bytes showing as 8.19 kB confirms.
     */
    static final String DONE = "Completed · 32.04 kB / 32.04 kB · 100%";

    AppDriver app;
    ServiceController<DownloadService> service;
    /**
     * Counts the start ids handed to the service; each startCommand gets the next one.
     */
    int startId;

    @Before
    public void start() throws Exception {
        // The queue is a process-wide singleton; each test is a fresh install.
        DownloadQueue.instance = null;
        app = new AppDriver();
        app.startSignedIn();
    }

    @After
    public void stop() {
        // Only set once runService has created a service.
        if (service != null) service.destroy();
        app.close();
        DownloadQueue.instance = null;
    }

    @Test
    public void aMovieAndAnEpisodeQueuedFromTheirPagesTransferWithProgressAndAPausedOneResumesWithARange() throws Exception {
        // showItem opens the title's own page, so Download here is the button a user presses.
        app.activity.showItem(MOVIE);
        app.click("Download");
        app.activity.showItem(SERIES);
        clickEpisodeDownload();
        app.click("Downloads");
        // Nothing transfers until runService, so both rows still read Queued with no bytes.
        assertEquals("Queued · 0 B", row("Harbor Run"));
        assertEquals("Queued · 0 B", row(EPISODE_TITLE));

        // A slow link that stalls after two pieces: the row and the notification show the progress.
        app.server.streamChunkDelayMs = 1000;
        app.server.streamStallAt = 8192;
        runService();
        // After one or two 4096-byte pieces, the row reads 4.xx or 8.xx kB and 12% or 25% of 32.04
        // kB, followed by speed and time left.
        app.await("progress", () -> row("Harbor Run").matches("Downloading · [48]\\.\\d\\d kB / 32.04 kB · [12]\\d% · .*/s · .* left"));
        // The notification bar counts in thousandths: 4096 of about 32040 bytes is 127 and 8192 is
        // 255, so the value has three digits starting with 1 or 2. The one queued job is the
        // episode.
        assertTrue(notice(), notice().matches("Harbor Run \\| [48]\\.\\d\\d kB / 32.04 kB · .*/s · 1 queued \\| [12]\\d\\d/1000"));
        // The .part file reaching 8192 bytes shows the data up to the stall was written out.
        app.await("the stall", () -> files(".part").get(0).length() == 8192);
        app.click("Pause Harbor Run");
        // 8192 of about 32040 bytes is 25.6%, shown as 25, so the percentage is cut down rather
        // than rounded.
        app.await("paused", () -> row("Harbor Run").equals("Paused · 8.19 kB / 32.04 kB · 25%"));
        app.server.streamChunkDelayMs = 0;
        app.server.streamStallAt = 0;
        // With the movie paused, the queue moves on to the episode, which now streams with no
        // delay or stall.
        app.await("the episode", () -> row(EPISODE_TITLE).equals(DONE));

        app.click("Resume Harbor Run");
        runService();
        app.await("the movie", () -> row("Harbor Run").equals(DONE));
        // The resumed request asks for the rest from byte 8192, the length of the partial file, so
        // the two halves make the whole file.
        assertTrue(app.server.streamRequests.toString(), app.server.streamRequests.contains("/movie/demo/secret/1001.mp4|bytes=8192-"));
        assertEquals(2, files(".mp4").size());
        // Both finished files must equal the stub media byte for byte.
        for (File done : files(".mp4")) assertArrayEquals(media(), Files.readAllBytes(done.toPath()));
        assertTrue(files(".part").isEmpty());
        // Nothing is left to transfer: the service stops itself and takes its notification away.
        app.await("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        // No notification remains once the service stops.
        assertEquals("", notice());
    }

    @Test
    public void aSecondAddOfTheSameTitleSaysItIsAlreadyInDownloads() {
        app.activity.showItem(MOVIE);
        app.click("Download");
        assertTrue(app.shows("Added to downloads"));
        app.click("Download");
        // A second add of a queued title is refused with a message instead of a duplicate job.
        assertTrue(app.shows("Already in Downloads"));
        // A season added as a batch skips the episode already queued and says so.
        app.activity.showItem(SERIES);
        clickEpisodeDownload();
        app.click("Download");
        app.click("Download this season");
        // Of the season's three episodes, one was queued above, so only two are added.
        app.await("the summary", () -> app.shows("Added 2 downloads. 1 already in Downloads"));
        // The movie, the single episode and the two new episodes.
        assertEquals(4, DownloadQueue.instance.jobs.size());
    }

    @Test
    public void thePageListsStateSizeAndProgressAndFiltersByStateAndBySearchText() {
        // downloadItem queues a title without opening its page.
        app.activity.downloadItem(MOVIE);
        app.activity.downloadItem(EPISODE);
        runService();
        app.click("Downloads");
        // Also waits for the service to stop itself, so the next runService starts a new instance.
        app.await("the transfers", () -> row(EPISODE_TITLE).equals(DONE) && shadowOf(service.get()).isStoppedBySelf());
        app.activity.downloadItem(OTHER_MOVIE);
        app.await("the new row", () -> row("Night Signal").equals("Queued · 0 B"));
        // Paused before runService, the new job never starts and has no bytes.
        app.click("Pause Night Signal");
        // The summary line counts jobs by state across the whole queue.
        assertTrue(app.screen(), app.shows("0 active · 0 queued · 1 paused · 2 completed · 0 failed"));
        assertEquals(DONE, row("Harbor Run"));
        assertEquals("Paused · 0 B", row("Night Signal"));

        app.click("Paused");
        // Each filter keeps only the rows in that state, in queue order.
        assertEquals(List.of("Night Signal"), titles());
        app.click("Completed");
        assertEquals(List.of("Harbor Run", EPISODE_TITLE), titles());
        app.click("Failed");
        assertEquals(List.of(), titles());
        app.click("All");
        app.activity.searchInput.setText("watering");
        // The search matches part of a title regardless of case.
        app.await("the search", () -> titles().equals(List.of(EPISODE_TITLE)));
        app.activity.searchInput.setText("SIGNAL ");
        // Upper case and a trailing space still find Night Signal.
        app.await("the next search", () -> titles().equals(List.of("Night Signal")));
    }

    @Test
    public void pauseAllResumeAllAndClearingTheQueueDeletesThePartialFiles() throws Exception {
        app.activity.downloadItem(EPISODE);
        app.click("Downloads");
        runService();
        app.await("the episode", () -> row(EPISODE_TITLE).equals(DONE));
        // From here each new transfer halts after 8192 bytes, so the jobs stay unfinished.
        app.server.streamStallAt = 8192;
        app.activity.downloadItem(MOVIE);
        app.activity.downloadItem(OTHER_MOVIE);
        runService();
        // Only one partial file exists because one job transfers at a time while the other stays
        // queued.
        app.await("a partial file", () -> files(".part").size() == 1 && files(".part").get(0).length() > 0);
        app.click("Pause all");
        // Both unfinished jobs are paused; the completed episode is left as it was.
        app.await("paused", () -> app.shows("0 active · 0 queued · 2 paused · 1 completed · 0 failed"));

        app.click("Resume all");
        runService();
        // Resume all queues both again; one transfers and the other waits.
        app.await("resumed", () -> app.shows("1 active · 1 queued · 0 paused · 1 completed · 0 failed"));
        app.click("Pause all");
        app.await("paused", () -> app.shows("0 active · 0 queued · 2 paused · 1 completed · 0 failed"));

        app.click("Clear queue");
        app.click("Cancel");
        // Cancel leaves all three jobs in place.
        assertEquals(3, DownloadQueue.instance.jobs.size());
        app.click("Clear queue");
        // The confirmation's button has the same name, so the next click on "Clear queue" presses
        // the dialog's button.
        assertTrue(app.shows("Remove all entries and unfinished partial files? Completed videos stay on this device."));
        app.click("Clear queue");
        app.await("an empty queue", () -> app.shows("No downloads") && files(".part").isEmpty());
        assertTrue(DownloadQueue.instance.jobs.isEmpty());
        // The completed episode's video is kept while its entry goes.
        assertEquals(1, files(".mp4").size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void onAPhoneOneButtonPausesOrResumesAllAndTheMoreMenuHoldsTheQueueActions() {
        app.server.streamStallAt = 8192;
        app.activity.downloadItem(MOVIE);
        app.activity.downloadItem(OTHER_MOVIE);
        app.click("Downloads");
        runService();
        app.await("a partial file", () -> files(".part").size() == 1 && files(".part").get(0).length() > 0);
        // On a phone, one button switches between Pause all and Resume all.
        app.click("Pause all");
        app.await("paused", () -> app.shows("2 paused"));
        app.click("Resume all");
        runService();
        app.await("resumed", () -> app.shows("1 active · 1 queued"));

        app.click("More download actions");
        app.click("Pause all");
        app.await("paused", () -> app.shows("2 paused"));
        app.click("More download actions");
        // With nothing running or queued, Pause all in the menu is disabled.
        assertFalse(app.find("Pause all").isEnabled());
        app.click("Clear queue");
        app.click("Clear queue");
        // Every name ends with the empty string, so this checks that the folder holds no file at
        // all.
        app.await("an empty queue", () -> app.shows("No downloads") && files("").isEmpty());
    }

    @Test
    public void removeAsksFirstThenDropsTheJobAndItsPartialFile() throws Exception {
        app.server.streamStallAt = 8192;
        app.activity.downloadItem(MOVIE);
        app.click("Downloads");
        runService();
        app.await("a partial file", () -> files(".part").size() == 1 && files(".part").get(0).length() > 0);
        // Each row's action buttons are named after the action and the title.
        app.click("Remove Harbor Run");
        assertTrue(app.shows("Remove this download and its unfinished partial file?"));
        app.click("Cancel");
        assertEquals(1, DownloadQueue.instance.jobs.size());
        app.click("Remove Harbor Run");
        app.click("Remove");
        app.await("the row to go", () -> app.shows("No downloads"));
        // The label lists the files found when the wait began, so a timeout shows what was left
        // behind.
        app.await("the partial file to go " + files(""), () -> files("").isEmpty());
        assertTrue(DownloadQueue.instance.jobs.isEmpty());
        // With no job left, the service stops itself.
        app.await("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aServerErrorMarksTheJobFailedAndRetryRestartsIt() {
        // The stream answers 500, so the transfer fails before any byte arrives.
        app.server.streamFailStatus = 500;
        app.activity.downloadItem(MOVIE);
        app.click("Downloads");
        runService();
        app.await("the failure", () -> row("Harbor Run").equals("Failed · 0 B"));
        // The page gives the HTTP status as the reason for the failure.
        assertTrue(app.shows("The provider returned HTTP 500."));
        assertTrue(app.shows("0 active · 0 queued · 0 paused · 0 completed · 1 failed"));

        app.server.streamFailStatus = 0;
        app.click("Retry Harbor Run");
        runService();
        app.await("the retry", () -> row("Harbor Run").equals(DONE));
        assertFalse(app.shows("The provider returned HTTP 500."));
        // One request failed and the retry made one more.
        assertEquals(2, app.server.streamRequests.size());
    }

    @Test
    public void offlineSuspendsTheQueueAndTheStatusLineSaysSoUntilTheNetworkReturns() {
        app.activity.downloadItem(MOVIE);
        app.click("Downloads");
        ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the app treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runService();
        app.await("the status line", () -> app.shows("0 active · 1 queued · 0 paused · 0 completed · 0 failed\nWaiting for connection"));
        assertEquals("Downloads | Waiting for connection · 1 queued", notice());
        // Half a second passes with no stream request and the service still running, so the queue
        // waits rather than failing or stopping.
        app.settle(500);
        assertTrue(app.server.streamRequests.isEmpty());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network info alone notifies no one, so every registered callback is told
        // the network is back, with null passed for the Network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        app.await("the transfer", () -> row("Harbor Run").equals(DONE));
        // The waiting note goes once the transfer resumes.
        assertFalse(app.shows("Waiting for connection"));
    }

    @Test
    public void playingACompletedDownloadOpensThePlayerOnTheLocalFile() throws Exception {
        app.activity.downloadItem(EPISODE);
        app.click("Downloads");
        runService();
        app.await("the download", () -> row(EPISODE_TITLE).equals(DONE));
        app.click("Play " + EPISODE_TITLE);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        File file = files(".mp4").get(0);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the local file's Uri instead of a server address.
        assertEquals(Uri.fromFile(file).toString(), intent.getStringExtra("com.galtalix.player.STREAM_URL"));
        assertEquals("EPISODE", intent.getStringExtra("com.galtalix.player.MEDIA_TYPE"));
        assertEquals(EPISODE_TITLE, intent.getStringExtra("com.galtalix.player.CHANNEL_NAME"));
        // A completed entry whose video has gone is not played.
        assertTrue(file.delete());
        app.click("Play " + EPISODE_TITLE);
        // With the file gone, no activity is started and a message explains why.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertTrue(app.shows("The saved video is missing or incomplete. Remove this entry and download it again."));
    }

    @Test
    public void whileAStreamPlaysTheQueueWaitsAndItContinuesWhenThePlayerCloses() {
        app.server.streamStallAt = 8192;
        app.activity.downloadItem(MOVIE);
        app.click("Downloads");
        runService();
        app.await("a partial file", () -> files(".part").size() == 1 && files(".part").get(0).length() > 0);
        // Opening a live item starts PlayerActivity, and building the activity from that Intent
        // makes the player actually run.
        app.activity.showItem(new LibraryItem(XtreamContentType.LIVE, "World News 24", 101, "1", null, null, null));
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(app.activity).getNextStartedActivity()).setup();
        // While the player runs, the queue holds and the status line says why.
        app.await("the hold", () -> app.shows("0 active · 1 queued · 0 paused · 0 completed · 0 failed\nQueued downloads wait until playback ends."));
        // Nothing restarts the transfer while the player holds the queue.
        app.server.streamStallAt = 0;
        // Even with the stall lifted and the service run again, the held job stays queued with its
        // 8192 bytes.
        runService();
        app.settle(300);
        assertEquals("Queued · 8.19 kB / 32.04 kB · 25%", row("Harbor Run"));
        // Closing the player lifts the hold, so running the service again finishes the download.
        player.pause().stop().destroy();
        runService();
        app.await("the movie", () -> row("Harbor Run").equals(DONE));
    }

    void clickEpisodeDownload() {
        // The episode list arrives after the page opens, so the button is looked up by its tag
        // once it exists.
        app.await("episodes", () -> app.activity.getWindow().getDecorView().findViewWithTag("episode-download-50102") != null);
        app.activity.getWindow().getDecorView().findViewWithTag("episode-download-50102").performClick();
    }

    /** Runs the service the app started, as the system does (a new instance once the last one stopped itself). */
    void runService() {
        // Drains every Intent the app passed to startService, in order.
        for (Intent intent; (intent = shadowOf(app.activity.getApplication()).getNextStartedService()) != null; ) {
            // A service that stopped itself is destroyed and replaced, as the system would start a
            // new instance.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            // Each start gets a new, increasing start id, as the system gives.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Gives the started work a moment to run before the caller checks.
        app.settle(100);
    }

    RecyclerView list() {
        return ((DownloadsPage) app.activity.currentSection()).recyclerView;
    }

    /** The state line under a row's title ("" when the row is not shown). */
    String row(String title) {
        View view = AppDriver.find(list(), title, false);
        // The state line is the second child of the view that holds the title.
        return view == null ? "" : ((TextView) ((ViewGroup) view.getParent()).getChildAt(1)).getText().toString();
    }

    /** The titles of the rows on screen, top to bottom (rows animating away left out). */
    List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Rows no longer bound to an adapter position, such as ones animating out, are
            // skipped.
            if (list().getChildAdapterPosition(list().getChildAt(i)) == RecyclerView.NO_POSITION) continue;
            // A row's first child holds its texts, with the title first.
            ViewGroup text = (ViewGroup) ((ViewGroup) list().getChildAt(i)).getChildAt(0);
            out.add(((TextView) text.getChildAt(0)).getText().toString());
        }
        return out;
    }

    static byte[] media() throws Exception {
        // The stub media file the server streams, read relative to the working directory.
        return Files.readAllBytes(new File("stubs/xtream/media.wav").toPath());
    }

    List<File> files(String suffix) {
        List<File> out = new ArrayList<>();
        // Downloads are stored in a GALTALIX folder under the app's external Movies directory.
        File[] all = new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "GALTALIX").listFiles();
        // listFiles gives null before the folder exists, which counts as no files.
        if (all != null) for (File file : all) if (file.getName().endsWith(suffix)) out.add(file);
        return out;
    }

    /** The download notification as "title | text", with "| progress/max" while it has a bar; "" when none is shown. */
    String notice() {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            int max = n.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
            // Only the first notification is read, and a progress maximum of zero means it has no
            // bar.
            return max > 0 ? text + " | " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + max : text;
        }
        return "";
    }
}
