/*
 * On a television-sized screen, tests that a movies section whose load fails shows Retry, and that
 * Retry loads it once the server answers again. Both cases are covered: no saved library, and an
 * older saved one.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galtalix.player.AppDriver;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A browse section whose library load fails offers Retry, and Retry loads it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class BrowseRetryTest {
    static BrowseScreen openMovies(AppDriver driver) {
        driver.click("MOVIES");
        // Ready when the current section is a BrowseScreen titled Movies / All.
        driver.await("Movies", () -> driver.activity.currentSection() instanceof BrowseScreen
                && "Movies / All".equals(driver.activity.sectionTitle.getText().toString()));
        return (BrowseScreen) driver.activity.currentSection();
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryReloads() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the library", () -> driver.shows("World News 24"));
            // No saved library (the system cleared the app's cache) and the server fails: the section has nothing to show.
            for (File file : driver.activity.getCacheDir().listFiles()) {
                if (file.getName().endsWith(".json")) assertTrue(file.delete());
            }
            // Every request now fails with HTTP 500 until failStatus is set back to 0.
            driver.server.failStatus = 500;
            driver.restart();
            // Retry while a load is still under way would only wait for that load: let the start-up refresh fail first.
            driver.await("the failed refresh", () -> driver.shows("Could not update 3 sections"));
            BrowseScreen movies = openMovies(driver);
            driver.await("the error", () -> driver.shows("Portal unavailable"));
            // Retry is looked up inside the section's content, so a Retry elsewhere is not
            // clicked.
            View retry = AppDriver.find(movies.contentContainer, "Retry", true);
            // The server works again before the click, so the retried load succeeds.
            driver.server.failStatus = 0;
            retry.performClick();
            driver.await("the movies", () -> driver.shows("Quiet Fields") && !driver.shows("Portal unavailable"));

            // With a saved library the section shows it and a banner; its Retry fetches the newer library.
            driver.server.failStatus = 500;
            // The successful retry left a saved library, so this restart has one to show.
            driver.restart();
            driver.await("the failed refresh", () -> driver.shows("Could not update 3 sections"));
            openMovies(driver);
            driver.await("the banner", () -> driver.shows("Could not refresh. Showing previous results. Retry")
                    && driver.shows("Quiet Fields"));
            driver.server.failStatus = 0;
            // A movie only the server has, so seeing it proves the banner's Retry fetched fresh
            // data rather than showing the saved library again.
            driver.server.catalogue.getAsJsonArray("vod_streams").add(JsonParser.parseString("{\"stream_id\": 1005, "
                    + "\"name\": \"Late Arrival\", \"category_id\": \"11\", \"rating\": \"6.5\", \"added\": \"1767000000\"}"));
            driver.click("Could not refresh. Showing previous results. Retry");
            driver.await("the newer library", () -> driver.shows("Late Arrival"));
            // The banner is gone after a successful refresh.
            assertFalse(driver.shows("Could not refresh. Showing previous results. Retry"));
        }
    }
}
