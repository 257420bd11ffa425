/*
 * Covers the home page in both sign-in states and how it follows the library. The first test
 * cancels and reopens the sign-in dialog, recognized by its four fields, and then signs in with
 * the test server's username and password. The other tests edit the server's JSON catalogue in
 * place and run Refresh library from the connection row. They then read the hero's title and a
 * rail's count to see the new data arrive. railCount and heroTitle depend on the rail header's
 * layout and on XtreamHomePage being the current section.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galtalix.player.AppDriver;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The home page: signed out it offers Sign in; signed in it shows a hero and rails from the library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class HomePageTest {
    /** The item count shown in a rail's header. */
    static String railCount(AppDriver driver, String rail) {
        // Child 1 of the header's parent holds the count, so with six recently added items it
        // reads "6".
        return ((android.widget.TextView) ((ViewGroup) driver.find(rail).getParent()).getChildAt(1)).getText().toString();
    }

    /** The title of the hero's current slide. */
    static String heroTitle(AppDriver driver) {
        return ((XtreamHomePage) driver.activity.currentSection()).heroTitle.getText().toString();
    }

    @Test
    public void signedOutTheHomePageOffersSignIn() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.start();
            // Four input fields mark the sign-in dialog as open; after Cancel, none may remain.
            driver.await("the sign-in dialog", () -> driver.fields().size() == 4);
            driver.click("Cancel");
            assertTrue(driver.fields().isEmpty());
            assertTrue(driver.shows("Your library") && driver.shows("Sign in with your Xtream Codes account."));
            driver.click("Sign in");
            driver.await("the sign-in dialog again", () -> driver.fields().size() == 4);
            driver.signIn(driver.server.username(), driver.server.password());
            driver.await("signed in", () -> driver.activity.isConnected() && driver.shows("World News 24"));
        }
    }

    @Test
    public void theHeroAndRailsComeFromTheLibraryAndFollowARefresh() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the library", () -> driver.shows("World News 24"));
            driver.clickNav("Dashboard");
            driver.await("the home page", () -> driver.shows("Recently Added on Xtream"));
            driver.await("the newest movie in the hero", () -> "Quiet Fields".equals(heroTitle(driver)));
            // The label must match exactly, including two spaces on each side of the U+00B7 middle
            // dot.
            assertTrue(driver.shows("MOVIE  \u00b7  RECENTLY ADDED") && driver.shows("Recently Used Sources"));
            assertEquals("6", railCount(driver, "Recently Added on Xtream"));

            // Appends a movie that, after the refresh, must lead Recently added: the rail count
            // goes from 6 to 7 and the hero shows Late Arrival.
            driver.server.catalogue.getAsJsonArray("vod_streams").add(JsonParser.parseString("{\"stream_id\": 1005, "
                    + "\"name\": \"Late Arrival\", \"category_id\": \"11\", \"rating\": \"6.5\", \"added\": \"1767000000\"}"));
            // The Refresh library action is reached by opening the connection row first.
            driver.activity.connectionRow.performClick();
            driver.click("Refresh library");
            driver.await("the newer library on the home page", () -> "7".equals(railCount(driver, "Recently Added on Xtream")));
            assertEquals("Late Arrival", heroTitle(driver));

            // Typing into the activity's search input switches the current section to SearchPanel,
            // whatever page was showing.
            driver.activity.searchInput.setText("Lat");
            driver.await("the search results", () -> driver.activity.currentSection() instanceof SearchPanel
                    && driver.shows("Late Arrival"));

            // Typed on a detail page opened from a home rail, the search opens the same results; Back returns home.
            driver.activity.onBackPressed();
            driver.click("Quiet Fields");
            driver.await("the detail page", () -> driver.activity.currentSection() instanceof ContentDetailPage);
            driver.activity.searchInput.setText("Lat");
            driver.await("the search results", () -> driver.activity.currentSection() instanceof SearchPanel
                    && driver.shows("Late Arrival"));
            driver.activity.onBackPressed();
            // Back from results opened on a detail page must land on the home page, not on the
            // detail page.
            assertTrue(driver.activity.currentSection() instanceof XtreamHomePage);
        }
    }

    /** A hero of one slide stands still; once a refresh gives it more, its slides turn every 8 s off its button. */
    @Test
    public void theHeroTurnsItsSlidesOnceARefreshGivesItMoreThanOne() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            // The movies variable is the array inside the server catalogue, so edits to it change
            // what the next load returns; others is a deep copy without the first entry.
            JsonArray movies = driver.server.catalogue.getAsJsonArray("vod_streams");
            JsonArray others = movies.deepCopy();
            others.remove(0);
            while (movies.size() > 1) movies.remove(1);
            driver.startSignedIn();
            driver.clickNav("Dashboard");
            driver.await("the only movie in the hero", () -> "Harbor Run".equals(heroTitle(driver)));

            // Puts the removed movies back, so after the refresh the hero has several slides and
            // Quiet Fields leads.
            movies.addAll(others);
            driver.activity.connectionRow.performClick();
            driver.click("Refresh library");
            driver.await("the newest movie in the hero", () -> "Quiet Fields".equals(heroTitle(driver)));
            // Focus is moved to the Dashboard sidebar item, away from the hero's button, because
            // the slides only turn while focus is off that button.
            driver.activity.sidebarItems.get(SectionType.DASHBOARD).requestFocus();
            // Advancing the main looper 8 s turns exactly one slide, from Quiet Fields to Harbor
            // Run.
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertEquals("Harbor Run", heroTitle(driver));
        }
    }
}
