/*
 * Opens movies from the grid on a TV-sized configuration and works the detail page as a user
 * would. For one title it covers play, resume, favourites, watched state and download. For another
 * it covers a failed detail fetch with Retry, the expandable synopsis and every row of the More
 * menu. Player launches are read from the Intents Robolectric records as started, and stored state
 * is read back from the activity's stores.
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
import com.galtalix.player.PlayerActivity;
import com.galtalix.player.data.XtreamContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The movie detail page, opened from the Movies grid on a TV against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ContentDetailPageTest {
    /**
     * Prefix of the extras the player Intents carry, as in STREAM_URL and RESUME_POSITION.
     */
    private static final String EXTRA = "com.galtalix.player.";

    private static ContentDetailPage openMovie(AppDriver driver, String title) {
        driver.click("MOVIES");
        driver.await("the movie grid", () -> driver.shows(title));
        driver.click(title);
        // Waits on the page object rather than on text, since the title is also shown in the grid.
        driver.await("the detail page", () -> driver.activity.currentSection() instanceof ContentDetailPage);
        return (ContentDetailPage) driver.activity.currentSection();
    }

    @Test
    public void movieShowsItsDetailsPlaysResumesAndKeepsFavoriteWatchedAndDownload() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            ContentDetailPage page = openMovie(driver, "Harbor Run");
            // The plot only comes with the detail fetch, so seeing it means the server answered.
            driver.await("details from the server", () -> driver.shows("A courier races the tide."));
            for (String text : new String[] {"2021", "1 h 52 min", "Action", "★ 7.4", "A. Reyes, B. Holt", "C. Marsh",
                    "Cast & crew"}) {
                assertTrue(text, driver.shows(text));
            }

            driver.click("Play");
            Intent play = shadowOf(driver.activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
            // The stream address ends with the type, the account, the id and the item's extension,
            // here mp4.
            assertTrue(play.getStringExtra(EXTRA + "STREAM_URL").endsWith("/movie/demo/secret/1001.mp4"));
            // With no saved progress, Play passes a position of zero rather than leaving the extra
            // unset.
            assertEquals(0L, play.getLongExtra(EXTRA + "RESUME_POSITION", -1L));
            // The player saved a position; back on the page Play has become Resume and starts there.
            driver.activity.progressStore.saveProgress(page.item, 672000L, 6720000L, false);
            // Runs the activity through a stop and restart so the page reloads the saved progress.
            driver.controller.pause().stop().restart().resume();
            driver.await("the saved position", () -> driver.shows("10% watched"));
            driver.click("Resume");
            play = shadowOf(driver.activity).getNextStartedActivity();
            assertEquals(672000L, play.getLongExtra(EXTRA + "RESUME_POSITION", -1L));

            driver.click("Add to favorites");
            assertTrue(driver.activity.favoritesStore.containsId(XtreamContentType.MOVIE, 1001));
            driver.click("Remove from favorites");
            assertFalse(driver.activity.favoritesStore.containsId(XtreamContentType.MOVIE, 1001));

            driver.click("Mark as watched");
            assertTrue(driver.activity.progressStore.findProgress(XtreamContentType.MOVIE, 1001).completed);
            // A completed title offers Play again instead of Resume.
            assertTrue(driver.shows("Play"));
            driver.click("Mark as unwatched");
            // Unwatched removes the entry entirely instead of storing one that is not completed.
            assertEquals(null, driver.activity.progressStore.findProgress(XtreamContentType.MOVIE, 1001));

            driver.click("Download");
            // The job is keyed by the connection's host key and "movie:1001".
            assertTrue(DownloadQueue.getInstance(driver.activity)
                    .contains(AudioUtil.hostKey(driver.activity.connectionProfile), "movie:1001"));
        }
    }

    @Test
    public void retryAfterAFailedServerThenReadMoreAndTheMoreMenuRows() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            // Set before opening, so the detail fetch for this movie fails.
            driver.server.failStatus = 500;
            ContentDetailPage page = openMovie(driver, "Quiet Fields");
            driver.await("the retry button", () -> driver.shows("Details unavailable. Retry"));
            driver.server.failStatus = 0;
            // Eight copies of the sentence make the synopsis long enough to need more than three
            // lines, so Read more appears.
            String plot = "A radio operator hears a voice. ".repeat(8).trim();
            // The stub serves this plot for movie 1003 on the next request.
            driver.server.catalogue.getAsJsonObject("vod_info").getAsJsonObject("1003").addProperty("plot", plot);
            driver.click("Details unavailable. Retry");
            driver.await("details after Retry", () -> driver.shows(plot));
            assertFalse(driver.shows("Details unavailable. Retry"));

            // Collapsed, the synopsis keeps three lines; expanded, it has no line limit.
            assertEquals(3, page.synopsisView.getMaxLines());
            driver.click("Read more");
            assertEquals(Integer.MAX_VALUE, page.synopsisView.getMaxLines());
            driver.click("Show less");
            assertEquals(3, page.synopsisView.getMaxLines());

            // Saved progress gives the menu something to start over from and something to clear.
            driver.activity.progressStore.saveProgress(page.item, 30000L, 60000L, false);
            driver.click("More");
            driver.click("Start from beginning");
            Intent play = shadowOf(driver.activity).getNextStartedActivity();
            // Starting from the beginning ignores the 30000 ms saved, and it also records the
            // title as recently viewed.
            assertEquals(0L, play.getLongExtra(EXTRA + "RESUME_POSITION", -1L));
            assertTrue(driver.activity.historyStore.containsId(XtreamContentType.MOVIE, 1003));
            driver.click("More");
            driver.click("Clear saved progress");
            assertEquals(null, driver.activity.progressStore.findProgress(XtreamContentType.MOVIE, 1003));
            driver.click("More");
            // With no saved progress left, the clear row is not in the menu.
            assertFalse(driver.shows("Clear saved progress"));
            driver.click("Open in external player");
            // The started Intent carries the VIEW Intent in EXTRA_INTENT, as a chooser does.
            Intent view = shadowOf(driver.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().endsWith("/movie/demo/secret/1003.mp4"));
            driver.click("More");
            driver.click("Add to favorites");
            assertTrue(driver.activity.favoritesStore.containsId(XtreamContentType.MOVIE, 1003));
            driver.click("More");
            driver.click("Remove from recently viewed");
            assertFalse(driver.activity.historyStore.containsId(XtreamContentType.MOVIE, 1003));
        }
    }
}
