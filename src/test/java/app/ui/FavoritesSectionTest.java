/*
 * Drives the Favorites and Recently viewed lists end to end through AppDriver. Items are favorited
 * or played from Live TV and Movies, and then the "See all" link of a home page rail opens the
 * list section. The listed helper reads the titles that the current FavoritesSection grid shows,
 * in grid order. The seeAll helper is the shared way in, so both tests must keep the home rails
 * reachable. Each test owns one AppDriver in a try-with-resources block, so the driver is closed
 * even when an assertion fails.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galtalix.player.AppDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Favorites and Recently viewed: the list, the type filter, removing one and clearing all after a confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class FavoritesSectionTest {
    /**
     * These titles are handed to BrowseScreenTest.shown together with the grid, and every expected
     * list below uses only these titles.
     */
    static final String[] TITLES = {"World News 24", "City News", "Harbor Run", "Quiet Fields"};

    /**
     * Casts the current section, so this only works once seeAll has opened a FavoritesSection; in
     * any other section it throws ClassCastException.
     */
    static List<String> listed(AppDriver driver) {
        return BrowseScreenTest.shown(((FavoritesSection) driver.activity.currentSection()).gridView, TITLES);
    }

    /** Opens the home page and follows the "See all" of the rail. */
    static void seeAll(AppDriver driver, String rail) {
        driver.clickNav("Dashboard");
        driver.await(rail, () -> driver.shows(rail));
        ((ViewGroup) driver.find(rail).getParent()).getChildAt(3).performClick();
        // The section swap is awaited rather than assumed, because the click does not make the
        // list section current at once.
        driver.await("the list", () -> driver.activity.currentSection() instanceof FavoritesSection);
    }

    @Test
    public void favoritesListFilterRemoveOneAndClearAll() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the categories", () -> driver.shows("News"));
            driver.click("News");
            driver.await("the channels", () -> driver.shows("City News"));
            driver.longClick("City News");
            driver.click("MOVIES");
            driver.await("the posters", () -> driver.shows("Quiet Fields"));
            // Unlike the channel, whose long press favorites it directly, the poster's long press
            // opens a menu, hence the extra click on Add to favorites.
            driver.longClick("Quiet Fields");
            driver.click("Add to favorites");

            seeAll(driver, "Favorite movies & series");
            assertEquals("Favorites", driver.activity.sectionTitle.getText().toString());
            // Uses await because the list fills after the section opens; the expected order is
            // City News, then Quiet Fields.
            driver.await("both favorites", () -> listed(driver).equals(List.of("City News", "Quiet Fields")));
            // Each type filter narrows the same two favorites to one, and All restores both before
            // the removal.
            driver.click("Movies");
            assertEquals(List.of("Quiet Fields"), listed(driver));
            driver.click("Live TV");
            assertEquals(List.of("City News"), listed(driver));
            driver.click("All");

            driver.click("Remove City News");
            assertEquals(List.of("Quiet Fields"), listed(driver));
            // Checks the favorites store by type and id as well as the grid.
            assertFalse(driver.activity.favoritesStore.containsId(com.galtalix.player.data.XtreamContentType.LIVE, 202));

            driver.click("Clear favorites");
            // Cancelling the confirmation must leave the list untouched; only a second Clear
            // favorites followed by Clear empties it.
            driver.click("Cancel");
            assertEquals(List.of("Quiet Fields"), listed(driver));
            driver.click("Clear favorites");
            assertTrue(driver.shows("Clear favorites?"));
            driver.click("Clear");
            assertTrue(listed(driver).isEmpty());
            assertTrue(driver.shows("No favorites yet"));
        }
    }

    @Test
    public void recentlyViewedListsWhatWasPlayedAndClears() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the categories", () -> driver.shows("News"));
            driver.click("News");
            driver.await("the channels", () -> driver.shows("World News 24"));
            driver.click("World News 24");
            driver.click("MOVIES");
            driver.await("the posters", () -> driver.shows("Harbor Run"));
            driver.click("Harbor Run");
            // Play is pressed on the detail page, and popSection then steps back so that the
            // Dashboard can be reached.
            driver.await("the detail page", () -> driver.activity.currentSection() instanceof ContentDetailPage
                    && driver.shows("Play"));
            driver.click("Play");
            driver.activity.popSection();

            seeAll(driver, "Recently watched live TV");
            assertEquals("Recently viewed", driver.activity.sectionTitle.getText().toString());
            // Uses containsAll because this test does not fix the order of recently viewed items.
            driver.await("both items", () -> listed(driver).containsAll(List.of("World News 24", "Harbor Run")));
            driver.click("Live TV");
            assertEquals(List.of("World News 24"), listed(driver));
            driver.click("Remove World News 24");
            // With the Live TV filter on, removing its only item gives "No results" rather than
            // the empty-history text; Clear filters then brings back Harbor Run.
            assertTrue(driver.shows("No results"));
            driver.click("Clear filters");
            assertEquals(List.of("Harbor Run"), listed(driver));

            driver.click("Clear history");
            assertTrue(driver.shows("Clear recently viewed?"));
            driver.click("Clear");
            assertTrue(driver.shows("Nothing watched yet"));
        }
    }
}
