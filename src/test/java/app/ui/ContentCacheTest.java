/*
 * Checks the library cache the activity holds as libraryRepo. Signing in fetches all three content
 * types into sections by category, and a restart shows what was saved on disk while the server
 * fails. Retry then refetches every type. A fresh list is served without fetching, and a stale one
 * is served and then refreshed in the background. Clear in Settings deletes the saved files. The
 * library helper turns a type's sections into one string, so each whole library is compared with a
 * single equality.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.content.LibraryItem;
import app.content.LibrarySection;

import com.galtalix.player.AppDriver;
import com.galtalix.player.data.XtreamContentType;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {
    /** A type's library as "Section[title id cat ext rating added detail image; ...] ...". */
    static String library(ContentCache cache, XtreamContentType type) {
        // Items are appended in cache order, so the expected strings also check the order of
        // sections and of the items inside them.
        StringBuilder out = new StringBuilder();
        for (Object section : cache.itemsFor(type)) {
            out.append(((LibrarySection) section).title).append('[');
            for (Object entry : ((LibrarySection) section).items) {
                LibraryItem item = (LibraryItem) entry;
                out.append(item.title).append(' ').append(item.id).append(' ').append(item.categoryId).append(' ')
                        .append(item.extension).append(' ').append(item.rating).append(' ').append(item.added).append(' ')
                        .append(item.detail).append(' ').append(item.imageUrl.replaceAll(".*/images/", "/images/")).append("; ");
            }
            out.append("] ");
        }
        return out.toString();
    }

    static void awaitLibrary(AppDriver app, String status) {
        // The status text is compared exactly, so a longer or different message keeps the wait
        // going.
        app.await(status, () -> status.contentEquals(app.activity.statusMessage.getText()));
    }

    @Test
    public void signingInLoadsTheLiveMovieAndSeriesLibrariesIntoSectionsByCategory() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            awaitLibrary(app, "Library updated");
            ContentCache cache = app.activity.libraryRepo;
            // Live channels here have no rating and no detail, so those two fields leave two
            // spaces in a row.
            assertEquals("News[World News 24 101 1 ts  1760000000  /images/101.png; City News 102 1 ts  1760000100  "
                    + "/images/102.png; ] Sports[Sports One 201 2 ts  1760000200  /images/201.png; Sports Two 202 2 ts  "
                    + "1760000300  /images/202.png; ] ", library(cache, XtreamContentType.LIVE));
            assertEquals("Action[Harbor Run 1001 10 mp4 7.4 1765000000  /images/1001.png; Night Signal 1002 10 mkv 6.1 "
                    + "1764000000  /images/1002.png; ] Drama[Quiet Fields 1003 11 mp4 8.2 1766000000  /images/1003.png; "
                    + "Paper Lanterns 1004 11 mp4 5.3 1763000000  /images/1004.png; ] ", library(cache, XtreamContentType.MOVIE));
            // Series carry their plot in the detail field.
            assertEquals("Comedy[Office Plants 501 20 mp4 7.9 1765500000 Plants run an office. /images/501.png; ] "
                    + "Mystery[Fog Valley 502 21 mp4 8.4 1765600000 A town in the fog. /images/502.png; ] ",
                    library(cache, XtreamContentType.SERIES));
        }
    }

    @Test
    public void aSecondStartShowsTheCachedLibraryAtOnceAndRefreshesItWhenStale() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            awaitLibrary(app, "Library updated");
            ArrayList<String> loaded = new ArrayList<>();
            for (XtreamContentType type : new XtreamContentType[] {XtreamContentType.LIVE, XtreamContentType.MOVIE,
                    XtreamContentType.SERIES}) {
                // The libraries are kept as strings, so the comparisons after restart and retry do
                // not depend on the same list objects.
                loaded.add(library(app.activity.libraryRepo, type));
            }
            // The server fails from now on: what the second start shows comes from the disk cache.
            app.server.failStatus = 500;
            // The restart must show the library files written by the first run, since every
            // network answer now fails.
            app.restart();
            app.await("the cached channels", () -> app.shows("World News 24"));
            // All three type fetches fail with the 500 status, hence three sections in the
            // message.
            awaitLibrary(app, "Could not update 3 sections");
            ContentCache cache = app.activity.libraryRepo;
            assertEquals(loaded.get(0), library(cache, XtreamContentType.LIVE));

            // Back on line, Retry fetches every type again (a failed fetch does not block the next one).
            app.server.failStatus = 0;
            app.activity.retryButton.performClick();
            awaitLibrary(app, "Library updated");
            assertEquals(loaded.get(1), library(cache, XtreamContentType.MOVIE));
            assertEquals(loaded.get(2), library(cache, XtreamContentType.SERIES));

            // A page asking for a fresh list gets it at once and nothing is fetched; ten minutes later the same
            // request is answered at once as well and refreshes the list in the background.
            List[] answer = new List[1];
            ContentListener page = new ContentListener() {
                @Override
                public void onItemsLoaded(XtreamContentType type, List items, boolean fromNetwork) {
                    answer[0] = items;
                }

                @Override
                public void onTypeChanged(XtreamContentType type) {
                }
            };
            // Taken just after a successful fetch, so the list is well inside the freshness
            // window.
            List fresh = cache.itemsFor(XtreamContentType.MOVIE);
            cache.loadItems(XtreamContentType.MOVIE, false, page);
            // The listener is called before loadItems returns, with the very list the cache
            // already holds.
            assertSame(fresh, answer[0]);
            // requestedTypes holding a type means a fetch for it was started; none was needed
            // here.
            assertFalse(cache.requestedTypes.contains(XtreamContentType.MOVIE));
            // Eleven minutes is past the ten-minute window described above.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
            cache.loadItems(XtreamContentType.MOVIE, false, page);
            assertSame(fresh, answer[0]);
            // The old list is still handed out at once, but a background fetch is now under way.
            assertTrue(cache.requestedTypes.contains(XtreamContentType.MOVIE));
            // The fetch replaces the list object, so an identity check shows it arrived even
            // though the content is unchanged.
            app.await("the refreshed movies", () -> cache.itemsFor(XtreamContentType.MOVIE) != fresh);
            assertEquals(loaded.get(1), library(cache, XtreamContentType.MOVIE));
        }
    }

    @Test
    public void clearingTheCatalogCacheRemovesTheLibraryFiles() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            awaitLibrary(app, "Library updated");
            File dir = app.activity.getCacheDir();
            // One file per type, named after the type with a 64-digit hex suffix.
            FilenameFilter libraries = (folder, name) -> name.matches("(live|movie|series)_library_[0-9a-f]{64}\\.json");
            app.await("the three library files", () -> dir.list(libraries).length == 3);
            app.click("Settings");
            app.click("Backup & data");
            app.click("Clear");
            app.await("the files removed", () -> dir.list(libraries).length == 0);
            // Only the library files go; the posters folder stays.
            assertTrue(new File(dir, "posters").isDirectory());
            // The in-memory library is dropped too, so itemsFor answers null.
            assertNull(app.activity.libraryRepo.itemsFor(XtreamContentType.LIVE));
        }
    }
}
