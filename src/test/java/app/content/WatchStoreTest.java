/*
 * Checks that favorites, history and progress are kept per connection. They survive a restart, are
 * absent after the connection is edited to a second stub server, and return unchanged after
 * switching back.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galtalix.player.AppDriver;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class WatchStoreTest {
    /** Edits the connection (Settings > Connection > Edit) to the given server and waits for the new session. */
    static void switchTo(AppDriver app, XtreamServer server) {
        app.click("Settings");
        app.click("Connection");
        app.click("Edit");
        // Edit opens a four-field dialog, and index 1 holds the server address.
        app.await("the connection dialog", () -> app.fields().size() == 4);
        EditText address = app.fields().get(1);
        address.setText(server.baseUrl());
        app.click("Save");
        // The switch is done once no overlay is open and the profile's primary address is the new
        // server.
        app.await("the new connection", () -> app.activity.overlayStackItems.isEmpty()
                && server.baseUrl().equals(app.activity.connectionProfile.primary));
    }

    /** Favorites, history and progress of the app's stores for the catalogue's first movie and channel. */
    static String stored(WorkspaceActivity activity) {
        // Joined into one string such as true [101] 120000, so one assertion compares all three
        // stores.
        return activity.favoritesStore.containsId(XtreamContentType.MOVIE, 1001) + " "
                + activity.historyStore.idsOf(XtreamContentType.LIVE) + " "
                + activity.progressStore.positionOf(XtreamContentType.MOVIE, 1001);
    }

    @Test
    public void favoritesHistoryAndProgressAreKeptPerConnectionAndSurviveARestart() throws Exception {
        try (AppDriver app = new AppDriver(); XtreamServer other = new XtreamServer(new File("stubs/xtream"))) {
            app.startSignedIn();
            LibraryItem movie = new LibraryItem(XtreamContentType.MOVIE, "Harbor Run", 1001, "10", "", "", "mp4");
            LibraryItem channel = new LibraryItem(XtreamContentType.LIVE, "World News 24", 101, "1", "", "", "ts");
            // toggleFavorite must report true for a newly added favorite.
            assertTrue(app.activity.favoritesStore.toggleFavorite(movie));
            app.activity.historyStore.addToHistory(channel);
            // The player keeps progress in its own store, opened for the connection signed in last.
            new WatchStore(app.activity, 0).saveProgress(movie, 120000L, 600000L, false);
            assertEquals("true [101] 120000", stored(app.activity));

            app.restart();
            app.await("the restored session", () -> app.activity.isConnected());
            assertEquals("true [101] 120000", stored(app.activity));

            switchTo(app, other);
            // The second server starts with no favorite, empty live history and progress 0.
            assertEquals("false [] 0", stored(app.activity));
            assertTrue(app.activity.favoritesStore.toggleFavorite(channel));
            assertFalse(app.activity.favoritesStore.containsId(XtreamContentType.MOVIE, 1001));

            switchTo(app, app.server);
            assertEquals("true [101] 120000", stored(app.activity));
            // The channel favorited on the second server does not appear on the first.
            assertFalse(app.activity.favoritesStore.containsId(XtreamContentType.LIVE, 101));
        }
    }
}
