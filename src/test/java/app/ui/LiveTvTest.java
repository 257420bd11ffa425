/*
 * Exercises Live TV on a 1280x720 dp television. Picking a category fills the channel grid, and a
 * first click plays a channel in the preview. A second click on the playing row starts
 * PlayerActivity with the channel's id. The channels helper reads names from the grid's TextViews,
 * and key sends a full key press to the activity, so channel up, channel down and MENU go through
 * the same dispatch as a remote. Both tests keep the BrowseScreen taken after start and read its
 * state directly later on.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galtalix.player.AppDriver;
import com.galtalix.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Live TV on a television: categories, the channel list, the preview, the full player and the channel keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class LiveTvTest {
    /** The channel names in the list, top to bottom. */
    static List<String> channels(BrowseScreen screen) {
        // Text views of two characters or fewer are skipped, so a channel with a name that short
        // would not be listed.
        List<String> names = new ArrayList<>();
        for (TextView view : AppDriver.views(screen.channelGrid, TextView.class)) {
            if (view.getText().length() > 2) names.add(view.getText().toString());
        }
        return names;
    }

    static void key(AppDriver driver, int keyCode) {
        // Both DOWN and UP go through dispatchKeyEvent, and settle(100) then gives the handler
        // time to act before the next assertion.
        driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        driver.settle(100);
    }

    @Test
    public void aChannelPlaysInThePreviewThenFullScreenAndTheChannelKeysMove() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the Live TV categories", () -> driver.shows("Sports") && driver.shows("World News 24"));
            BrowseScreen live = (BrowseScreen) driver.activity.currentSection();
            driver.click("Sports");
            // Uses await because the grid fills after the category click; Sports One and Sports
            // Two are expected in server order.
            driver.await("the Sports channels", () -> channels(live).equals(List.of("Sports One", "Sports Two")));
            assertEquals("Live TV / Sports", driver.activity.sectionTitle.getText().toString());
            assertTrue(driver.shows("Select a channel"));

            driver.click("Sports One");
            // The server's request log proves that the preview asked for stream 201, not just that
            // the label changed.
            driver.await("the preview stream", () -> driver.server.streamRequests.toString().contains("/live/demo/secret/201.ts"));
            assertTrue(driver.shows("Sports One, playing"));
            assertFalse(driver.shows("Select a channel"));
            // The first click only previews, so no activity may have been started yet.
            assertEquals(null, Shadows.shadowOf(driver.activity).getNextStartedActivity());

            driver.click("Sports One, playing");
            // getNextStartedActivity returns the intent from the second click; its MEDIA_ID must
            // be 201, and the default 0 would show that the extra is missing.
            Intent full = Shadows.shadowOf(driver.activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
            assertEquals(201, full.getIntExtra("com.galtalix.player.MEDIA_ID", 0));

            // Channel down plays the next channel in the list, and stops at the end; channel up goes back.
            key(driver, KeyEvent.KEYCODE_CHANNEL_DOWN);
            driver.await("Sports Two playing", () -> driver.shows("Sports Two, playing")
                    && driver.server.streamRequests.toString().contains("/live/demo/secret/202.ts"));
            // Sports Two is last in the two-channel list, so a second channel down keeps it
            // playing.
            key(driver, KeyEvent.KEYCODE_CHANNEL_DOWN);
            assertTrue(driver.shows("Sports Two, playing"));
            key(driver, KeyEvent.KEYCODE_CHANNEL_UP);
            driver.await("Sports One playing again", () -> driver.shows("Sports One, playing"));
            // The screen's selected channel follows the keys, not only the row label.
            assertEquals("Sports One", live.selectedChannel.title);
        }
    }

    @Test
    public void channelsSortHidePanelsAndLongPressOrMenuKeyTogglesAFavorite() throws Exception {
        try (AppDriver driver = new AppDriver()) {
            driver.startSignedIn();
            driver.await("the Live TV categories", () -> driver.shows("News"));
            BrowseScreen live = (BrowseScreen) driver.activity.currentSection();
            driver.click("News");
            driver.await("the News channels", () -> channels(live).equals(List.of("World News 24", "City News")));

            driver.click("Sort channels");
            driver.click("Title A\u2013Z");
            // Title A–Z turns the server order World News 24, City News into City News, World News
            // 24.
            driver.await("sorted A-Z", () -> channels(live).equals(List.of("City News", "World News 24")));

            driver.click("Hide panels");
            // Hiding panels removes both the Categories header and the channel list from view.
            assertFalse(driver.shows("Categories"));
            assertFalse(driver.shows("City News"));
            driver.click("Show panels");
            assertTrue(driver.shows("Categories") && driver.shows("City News"));

            // A long press on a channel adds it to the favorites (the Favorites category counts it); MENU removes it.
            driver.longClick("City News");
            assertTrue(driver.shows("City News, favorite"));
            assertTrue(driver.shows("Favorites, 1 items"));
            // The row label now ends in ", favorite"; focusing the row makes the MENU key act on
            // it.
            View row = driver.find("City News, favorite");
            row.requestFocus();
            key(driver, KeyEvent.KEYCODE_MENU);
            assertTrue(driver.shows("City News"));
            assertFalse(driver.shows("City News, favorite"));
            // The Favorites category count drops back from 1 to 0.
            assertTrue(driver.shows("Favorites, 0 items"));
        }
    }
}
