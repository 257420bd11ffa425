/*
 * Drives the series detail page through AppDriver on a TV-sized landscape screen, using the stub
 * server's catalogue. Before sign-in, the test adds a 45-episode third season to series 501 so
 * that paging appears. It then runs one continuous session: a failed load and retry, switching
 * seasons and pages, playing, resuming a saved position, watched marks, queueing downloads and
 * returning from a pushed page. Each step relies on state left by the ones before it, and the page
 * reference taken after loading is used until the end.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.download.DownloadQueue;
import app.util.AudioUtil;

import com.galtalix.player.AppDriver;
import com.galtalix.player.data.XtreamContentType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The series detail page on a TV: seasons, episode pages, playing, watched marks and downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SeriesDetailPageTest {
    /**
     * Prefix of the intent extra keys the player is started with; each key name is appended to it.
     */
    private static final String EXTRA = "com.galtalix.player.";

    @Test
    public void seasonsPagesEpisodesWatchedMarksAndDownloads() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            // A third season of 45 episodes: more than one page of 40.
            JsonArray longSeason = new JsonArray();
            // Ids run from 50301 to 50345, so 50341 is the first episode of the second page;
            // titles run from "Long 1" to "Long 45".
            for (int n = 1; n <= 45; n++) {
                JsonObject episode = new JsonObject();
                episode.addProperty("id", String.valueOf(50300 + n));
                episode.addProperty("episode_num", n);
                episode.addProperty("title", "Long " + n);
                episode.addProperty("container_extension", "mp4");
                longSeason.add(episode);
            }
            // The season goes into the server's catalogue before the app starts, so the first
            // fetch of series 501 already includes it.
            driver.server.catalogue.getAsJsonObject("series_info").getAsJsonObject("501").getAsJsonObject("episodes")
                    .add("3", longSeason);
            driver.startSignedIn();
            driver.click("TVSHOWS");
            driver.await("the series grid", () -> driver.shows("Office Plants"));
            // Opening the series while failStatus is set makes the load fail, which disables Play;
            // it is reset to 0 before Retry so the second load succeeds.
            driver.server.failStatus = 500;
            driver.click("Office Plants");
            driver.await("the load failure", () -> driver.shows("Episodes unavailable"));
            assertTrue(driver.shows("Play unavailable until episodes load"));
            driver.server.failStatus = 0;
            driver.click("Details unavailable. Retry");
            driver.await("the episodes", () -> driver.shows("Season 3"));
            // Later steps read episodesColumn and collectAllEpisodes from this same instance.
            ContentDetailPage page = (ContentDetailPage) driver.activity.currentSection();
            assertTrue(driver.shows("Plants run an office."));
            assertTrue(driver.shows("3 episodes"));
            assertTrue(driver.shows("Office Plants - S01E01 - Pilot"));

            driver.click("Season 2");
            assertTrue(driver.shows("1 episode"));
            assertFalse(driver.shows("Office Plants - S01E01 - Pilot"));
            driver.click("Season 3");
            // At 40 per page, 45 episodes split into 1–40 and 41–45, so "Long 40" disappears on
            // the second page.
            assertTrue(driver.shows("Episodes 1–40 of 45"));
            assertTrue(driver.shows("Long 40"));
            driver.click("Next page");
            assertTrue(driver.shows("Episodes 41–45 of 45"));
            assertFalse(driver.shows("Long 40"));
            // Paging moves focus to the new page's first row; await keeps the looper running until
            // focus arrives.
            driver.await("focus on the page's first episode", () -> page.episodesColumn.findViewWithTag("episode-50341").hasFocus());
            driver.click("Previous page");
            assertTrue(driver.shows("Long 1"));

            driver.click("Season 1");
            driver.click("Office Plants - S01E02 - Watering");
            Intent play = shadowOf(driver.activity).getNextStartedActivity();
            assertTrue(play.getStringExtra(EXTRA + "STREAM_URL").endsWith("/series/demo/secret/50102.mp4"));
            String queue = play.getStringExtra(EXTRA + "NEXT_EPISODE_QUEUE");
            assertTrue(queue, queue.contains("Sunlight") && !queue.contains("Pilot"));
            assertTrue(driver.activity.historyStore.containsId(XtreamContentType.SERIES, 501));
            // The player saved a position in S03E41; back on the page Play resumes it and Go to leads to it.
            driver.activity.progressStore.saveProgress((app.content.LibraryItem) page.collectAllEpisodes().get(44), 5000L, 60000L, false);
            // Pausing, stopping, restarting and resuming makes the page read the saved progress
            // again.
            driver.controller.pause().stop().restart().resume();
            driver.await("the saved position", () -> driver.shows("S03E41 · Long 41"));
            driver.click("Go to S03E41");
            assertTrue(driver.shows("Episodes 41–45 of 45"));
            driver.click("Resume");
            play = shadowOf(driver.activity).getNextStartedActivity();
            assertEquals(5000L, play.getLongExtra(EXTRA + "RESUME_POSITION", -1L));

            // Marking 50341 watched moves the next-up line to S03E42; marking it unwatched removes
            // the progress record altogether.
            page.episodesColumn.findViewWithTag("episode-watched-50341").performClick();
            assertTrue(driver.activity.progressStore.findProgress(XtreamContentType.EPISODE, 50341).completed);
            assertTrue(driver.shows("S03E42 · Long 42"));
            page.episodesColumn.findViewWithTag("episode-options-50341").performClick();
            driver.click("Mark as unwatched");
            assertEquals(null, driver.activity.progressStore.findProgress(XtreamContentType.EPISODE, 50341));

            DownloadQueue downloads = DownloadQueue.getInstance(driver.activity);
            // Queue entries are keyed by the connection's host key plus "episode:" and the episode
            // id.
            String source = AudioUtil.hostKey(driver.activity.connectionProfile);
            driver.click("Download");
            // Only the selected season (3, left there by Go to) is queued, so 50345 is present and
            // season 1's 50101 is not; "Download all episodes" then also reaches season 2's 50201.
            driver.click("Download this season");
            driver.await("season 3 queued", () -> downloads.contains(source, "episode:50345"));
            assertFalse(downloads.contains(source, "episode:50101"));
            driver.click("Download");
            driver.click("Download all episodes");
            driver.await("every episode queued", () -> downloads.contains(source, "episode:50201"));

            // The page survives a page pushed over it.
            driver.click("Downloads");
            // Back removes the Downloads page; the Season 2 tab still works, so the detail page
            // was kept underneath.
            driver.activity.onBackPressed();
            driver.click("Season 2");
            assertTrue(driver.shows("1 episode"));
        }
    }
}
