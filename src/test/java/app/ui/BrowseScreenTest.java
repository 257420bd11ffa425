/*
 * Browse-screen tests on a television-sized screen, driven through the app. They cover poster and
 * category listing and order, category filtering and sorting, poster sort and minimum rating with
 * clearing, and the poster menu opened by long press or the Menu key. The shown helper reduces a
 * view tree to the known titles it contains, in view order, so orders can be compared as lists.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtalix.player.AppDriver;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Movies and TV shows on a television: categories, posters, sort, minimum rating, filters and item menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class BrowseScreenTest {
    /** The texts under a view that are one of the given ones, in screen order. */
    static List<String> shown(View root, String... among) {
        // Texts not in among are skipped, so labels and counts never enter the list; a title shown
        // twice appears twice.
        List<String> out = new ArrayList<>();
        for (TextView view : AppDriver.views(root, TextView.class)) {
            if (Arrays.asList(among).contains(view.getText().toString())) out.add(view.getText().toString());
        }
        return out;
    }

    /**
     * Late Arrival is present only when a test adds it to the catalogue.
     */
    static final String[] MOVIES = {"Harbor Run", "Night Signal", "Quiet Fields", "Paper Lanterns", "Late Arrival"};
    static final String[] CATEGORIES = {"Action", "Drama", "Comedy", "Mystery"};

    static BrowseScreen open(AppDriver driver, String sidebarItem, String title) {
        driver.click(sidebarItem);
        // Also waits for posterAdapter, so the grids are populated before a test reads them.
        driver.await(title, () -> driver.activity.sectionTitle.getText().toString().equals(title)
                && driver.activity.currentSection() instanceof BrowseScreen
                && ((BrowseScreen) driver.activity.currentSection()).posterAdapter != null);
        return (BrowseScreen) driver.activity.currentSection();
    }

    @Test
    public void moviesAndShowsListCategoriesAndPostersAndTheCategoryListFiltersAndSorts() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            // Adds a fifth movie in category 11 with a recent added time and a rating of 6.5.
            driver.server.catalogue.getAsJsonArray("vod_streams").add(JsonParser.parseString("{\"stream_id\": 1005, "
                    + "\"name\": \"Late Arrival\", \"category_id\": \"11\", \"rating\": \"6.5\", \"added\": \"1767000000\"}"));
            driver.startSignedIn();
            BrowseScreen movies = open(driver, "MOVIES", "Movies / All");
            driver.await("the movie posters", () -> shown(movies.posterGrid, MOVIES).size() == 5);
            // The added movie comes first in the default order.
            assertEquals(List.of("Late Arrival", "Quiet Fields", "Harbor Run", "Night Signal", "Paper Lanterns"),
                    shown(movies.posterGrid, MOVIES));
            // Category rows carry item counts; the added movie raises Drama to three.
            assertTrue(driver.shows("All, 5 items, selected") && driver.shows("Action, 2 items") && driver.shows("Drama, 3 items"));

            driver.click("Drama");
            driver.await("the Drama posters", () -> shown(movies.posterGrid, MOVIES)
                    .equals(List.of("Late Arrival", "Quiet Fields", "Paper Lanterns")));
            assertEquals("Movies / Drama", driver.activity.sectionTitle.getText().toString());

            // The category filter field narrows the list; hiding the field drops the filter.
            driver.click("Search categories");
            ((EditText) driver.find("Filter categories")).setText("act");
            // The 100 ms settle lets the typed act take effect. Only Action remains, so matching
            // ignores letter case.
            driver.settle(100);
            assertEquals(List.of("Action"), shown(movies.categoryGrid, CATEGORIES));
            driver.click("Search categories");
            assertEquals(List.of("Action", "Drama"), shown(movies.categoryGrid, CATEGORIES));

            driver.click("Sort categories");
            driver.click("Most items");
            // Most items puts Drama, with three movies, before Action, with two; Provider order
            // then restores the server's order.
            assertEquals(List.of("Drama", "Action"), shown(movies.categoryGrid, CATEGORIES));
            driver.click("Sort categories");
            driver.click("Provider order");
            assertEquals(List.of("Action", "Drama"), shown(movies.categoryGrid, CATEGORIES));

            BrowseScreen shows = open(driver, "TVSHOWS", "TV shows / All");
            driver.await("the series posters", () -> driver.shows("Fog Valley") && driver.shows("Office Plants"));
            // CATEGORIES also lists the movie categories, so getting only Comedy and Mystery shows
            // the show section lists no movie category.
            assertEquals(List.of("Comedy", "Mystery"), shown(shows.categoryGrid, CATEGORIES));
        }
    }

    @Test
    public void sortMinimumRatingAndClearFilters() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            BrowseScreen movies = open(driver, "MOVIES", "Movies / All");
            // Without the added movie there are four posters, newest first by default.
            driver.await("newest first", () -> shown(movies.posterGrid, MOVIES)
                    .equals(List.of("Quiet Fields", "Harbor Run", "Night Signal", "Paper Lanterns")));
            assertTrue(driver.shows("Recently added"));

            driver.click("Refine");
            driver.click("Title A\u2013Z");
            driver.await("A to Z", () -> shown(movies.posterGrid, MOVIES)
                    .equals(List.of("Harbor Run", "Night Signal", "Paper Lanterns", "Quiet Fields")));
            driver.click("Refine");
            driver.click("Highest rated");
            // The expected order differs from the A–Z order just checked, so the sort really
            // changed.
            driver.await("best rated first", () -> shown(movies.posterGrid, MOVIES)
                    .equals(List.of("Quiet Fields", "Harbor Run", "Night Signal", "Paper Lanterns")));

            driver.click("Refine");
            driver.click("7.0 and higher");
            // Only two of the four movies are rated 7.0 or more; both the count and the chosen
            // threshold are shown as text.
            driver.await("rated 7 and up", () -> shown(movies.posterGrid, MOVIES).equals(List.of("Quiet Fields", "Harbor Run")));
            assertTrue(driver.shows("2 items") && driver.shows("7.0 and higher"));

            driver.activity.searchInput.setText("zzz");
            driver.await("no results", () -> driver.shows("No results") && driver.shows("Clear filters"));
            // Clear filters resets both the search text and the minimum rating, bringing back all
            // four movies.
            driver.click("Clear filters");
            driver.await("all movies again", () -> shown(movies.posterGrid, MOVIES).size() == 4 && driver.shows("4 items"));
            assertEquals("", driver.activity.searchInput.getText().toString());
            assertFalse(driver.shows("7.0 and higher"));
        }
    }

    @Test
    public void longPressAndMenuKeyOpenAPostersMenu() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            BrowseScreen movies = open(driver, "MOVIES", "Movies / All");
            driver.await("the posters", () -> driver.shows("Harbor Run"));
            driver.longClick("Harbor Run");
            assertTrue(driver.shows("Add to favorites") && driver.shows("Download"));
            driver.click("Add to favorites");
            // The Favorites count in the navigation shows that the menu action took effect.
            driver.await("counted in Favorites", () -> driver.shows("Favorites, 1 items"));

            driver.find("Harbor Run", true).requestFocus();
            // Down and up are both sent, so the focused poster receives a full Menu key press.
            driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            driver.settle(100);
            // The menu now offers removal, so it reflects the favorite added above.
            assertTrue(driver.shows("Remove from favorites") && driver.shows("Download"));
        }
    }
}
