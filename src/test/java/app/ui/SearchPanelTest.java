/*
 * Searches the library through the activity's shared search input and reads the results from the
 * SearchPanel grid with BrowseScreenTest.shown. The first test hides a TV show category
 * beforehand, so it can show how the type toggles and "Visible categories only" combine. The
 * second test deletes the cached JSON files and makes the server fail, so every type must be
 * fetched and fails until Retry is pressed.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtalix.player.AppDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search across live TV, movies and series, with the type toggles and "Visible categories only". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class SearchPanelTest {
    static final String[] TITLES = {"World News 24", "City News", "Paper Lanterns", "Office Plants", "Fog Valley"};

    @Test
    public void searchFindsEveryTypeAndTheTogglesNarrowIt() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            // TV shows > Manage categories: hide Comedy (Office Plants).
            driver.click("TVSHOWS");
            driver.await("TV shows", () -> driver.shows("Comedy"));
            driver.click("Manage categories");
            driver.click("Comedy");
            driver.click("Save");

            driver.click("Search");
            driver.await("the search page", () -> driver.activity.currentSection() instanceof SearchPanel);
            SearchPanel search = (SearchPanel) driver.activity.currentSection();
            driver.activity.searchInput.setText("news");
            driver.await("live results", () -> BrowseScreenTest.shown(search.resultsGrid, TITLES)
                    .equals(List.of("World News 24", "City News")));
            // Matching ignores case and finds text inside titles: "news" hits both channels, and
            // "ant" hits Paper Lanterns and Office Plants.
            driver.activity.searchInput.setText("ant");
            driver.await("a movie and a show", () -> BrowseScreenTest.shown(search.resultsGrid, TITLES)
                    .equals(List.of("Paper Lanterns", "Office Plants")));
            driver.longClick("Paper Lanterns");
            assertTrue(driver.shows("Download"));
            driver.click("Add to favorites");
            assertTrue(driver.activity.favoritesStore.containsId(com.galtalix.player.data.XtreamContentType.MOVIE, 1004));

            driver.click("Movies");
            // Clicking the Movies toggle deselects it, as its label reports.
            assertTrue(driver.shows("Movies, not selected"));
            driver.await("no movies", () -> BrowseScreenTest.shown(search.resultsGrid, TITLES).equals(List.of("Office Plants")));
            driver.click("Visible categories only");
            // Office Plants sits in the hidden Comedy category, so with Movies off nothing
            // remains.
            driver.await("nothing from hidden categories", () -> driver.shows("No results"));
            assertTrue(BrowseScreenTest.shown(search.resultsGrid, TITLES).isEmpty());
            driver.click("Movies");
            // Turning Movies back on returns Paper Lanterns, while Office Plants stays filtered
            // out.
            driver.await("movies again", () -> BrowseScreenTest.shown(search.resultsGrid, TITLES).equals(List.of("Paper Lanterns")));
            assertFalse(driver.shows("No results"));
        }
    }

    @Test
    public void typesThatCouldNotLoadOfferRetry() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the library", () -> driver.shows("World News 24"));
            // Deleting the cached JSON forces the restarted app to ask the server, which now
            // answers 500; assertTrue checks that each delete succeeded.
            for (java.io.File file : driver.activity.getCacheDir().listFiles()) {
                if (file.getName().endsWith(".json")) assertTrue(file.delete());
            }
            driver.server.failStatus = 500;
            driver.restart();
            driver.click("Search");
            driver.activity.searchInput.setText("news");
            driver.await("every type failed", () -> driver.shows("Some sections could not load. Retry")
                    && driver.shows("Retry to search them as well."));
            driver.server.failStatus = 0;
            // With failures switched off, Retry reloads the failed types and the search runs
            // again.
            driver.click("Some sections could not load. Retry");
            driver.await("the results", () -> driver.shows("World News 24"));
            assertFalse(driver.shows("Some sections could not load. Retry"));
        }
    }
}
