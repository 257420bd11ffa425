/*
 * Opens Recently added through the "See all" link of the home page rail on a 1920x1080 dp
 * television and checks each content type's row, newest first. The rows are read from loadedRows,
 * keyed by content type. The item menu and a row's Browse all link are then used from the same
 * section.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galtalix.player.AppDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Recently added: the newest titles per type, each row's "Browse all" and the item menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class RecentlyAddedSectionTest {
    /**
     * These titles are handed to BrowseScreenTest.shown with each row's grid, and the expected
     * lists use only these titles.
     */
    static final String[] TITLES = {"Harbor Run", "Night Signal", "Quiet Fields", "Paper Lanterns", "Office Plants",
            "Fog Valley", "World News 24", "City News", "Sports One", "Sports Two"};

    @Test
    public void newestPerTypeAndBrowseAllOpensThatType() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.clickNav("Dashboard");
            driver.await("the home page", () -> driver.shows("Recently Added on Xtream"));
            ((ViewGroup) driver.find("Recently Added on Xtream").getParent()).getChildAt(3).performClick();
            // Waiting for Sports Two makes sure the live row has loaded, not just that the section
            // is current.
            driver.await("the rows", () -> driver.activity.currentSection() instanceof RecentlyAddedSection
                    && driver.shows("Sports Two"));
            RecentlyAddedSection section = (RecentlyAddedSection) driver.activity.currentSection();
            // Newest first: Quiet Fields leads the movies, ahead of Harbor Run.
            assertEquals(List.of("Quiet Fields", "Harbor Run", "Night Signal", "Paper Lanterns"),
                    BrowseScreenTest.shown(section.loadedRows.get(com.galtalix.player.data.XtreamContentType.MOVIE).gridView, TITLES));
            assertEquals(List.of("Fog Valley", "Office Plants"),
                    BrowseScreenTest.shown(section.loadedRows.get(com.galtalix.player.data.XtreamContentType.SERIES).gridView, TITLES));
            assertEquals(List.of("Sports Two", "Sports One", "City News", "World News 24"),
                    BrowseScreenTest.shown(section.loadedRows.get(com.galtalix.player.data.XtreamContentType.LIVE).gridView, TITLES));

            driver.longClick("Fog Valley");
            assertTrue(driver.shows("Add to favorites"));
            driver.click("Add to favorites");
            // The long-pressed item is stored under its series type and id, not only shown as
            // favorited.
            assertTrue(driver.activity.favoritesStore.containsId(com.galtalix.player.data.XtreamContentType.SERIES, 502));

            View seriesRow = section.loadedRows.get(com.galtalix.player.data.XtreamContentType.SERIES).rowLayout;
            // The link is searched inside the series row so that another row's Browse all is never
            // clicked; it opens TV shows on the All category.
            AppDriver.find(seriesRow, "Browse all", true).performClick();
            driver.await("TV shows", () -> "TV shows / All".equals(driver.activity.sectionTitle.getText().toString()));
            assertTrue(driver.activity.currentSection() instanceof BrowseScreen);
        }
    }
}
