/*
 * Robolectric tests that drive the app through its settings screen to export a backup to a file,
 * change the stored data and import it back. Pickers are answered through returnFromPicker, with
 * request code 701 for export and 702 for import. The second test covers the error paths: a
 * truncated file, an unwritable target, and a connection that changes while the import picker is
 * open.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.content.LibraryItem;
import app.core.ContentTab;
import app.util.AudioUtil;

import com.galtalix.player.AppDriver;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    /**
     * Fixed catalogue items; their ids 1003 and 101 are what the restored stores are checked
     * against.
     */
    private static final LibraryItem MOVIE = new LibraryItem(XtreamContentType.MOVIE, "Quiet Fields", 1003, "11", "", "", "mp4");
    private static final LibraryItem CHANNEL = new LibraryItem(XtreamContentType.LIVE, "World News 24", 101, "1", "", "", "ts");

    /** Settings > Backup & data: Export writes the picked document; Import reads it back after asking, restoring everything. */
    @Test
    public void anExportedBackupImportsBackFavoritesHistoryProgressAndSettings() throws Exception {
        try (AppDriver app = new AppDriver()) {
            WorkspaceActivity activity = app.startSignedIn();
            activity.favoritesStore.toggleFavorite(MOVIE);
            activity.historyStore.addToHistory(CHANNEL);
            // Stores 60000 as the movie's position, the value checked after restore.
            activity.progressStore.saveProgress(MOVIE, 60000, 600000, false);
            app.click("Settings");
            // Turns reduced_motion on, a setting the backup must carry.
            app.click("Reduce motion");
            app.click("Backup & data");
            app.click("Export");
            Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            File document = new File(activity.getFilesDir(), "backup.json");
            app.returnFromPicker(701, document);
            app.await("the backup saved", () -> app.shows("Backup saved"));
            String text = new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8);
            // The exported text must not contain the account password.
            assertFalse(text, text.contains(app.server.password()));

            // Each stored value is undone before the import. The second toggle removes the
            // favorite, live history is emptied, the progress entry is removed and reduced motion
            // is turned off. The checks below can therefore pass only through the restore.
            activity.favoritesStore.toggleFavorite(MOVIE);
            activity.historyStore.saveHistory(XtreamContentType.LIVE, new ArrayList());
            activity.progressStore.removeEntry(XtreamContentType.MOVIE, 1003);
            activity.appSettings.prefs.edit().putBoolean("reduced_motion", false).apply();
            importDocument(app, document);
            // The import asks first; nothing is restored until Restore is clicked.
            app.await("the restore question", () -> app.shows("Restore backup?"));
            app.click("Restore");
            app.await("the backup restored", () -> app.shows("Backup restored"));
            assertEquals(1003, ((LibraryItem) activity.favoritesStore.readEntries(XtreamContentType.MOVIE).get(0)).id);
            assertEquals(101, ((LibraryItem) activity.historyStore.readEntries(XtreamContentType.LIVE).get(0)).id);
            assertEquals(60000, activity.progressStore.positionOf(XtreamContentType.MOVIE, 1003));
            assertTrue(activity.appSettings.prefs.getBoolean("reduced_motion", false));
        }
    }

    /**
     * A file that is not a backup, or a document that cannot be written, reports an error; a backup picked for one
     * account is not restored into another.
     */
    @Test
    public void aBrokenFileReportsAnErrorAndAnotherAccountIsRefused() throws Exception {
        try (AppDriver app = new AppDriver()) {
            WorkspaceActivity activity = app.startSignedIn();
            app.click("Settings");
            app.click("Backup & data");
            File broken = new File(activity.getFilesDir(), "broken.json");
            // A JSON document cut off mid-array, so parsing it fails.
            Files.write(broken.toPath(), "{\"version\": 1, \"favorites\": [".getBytes(StandardCharsets.UTF_8));
            importDocument(app, broken);
            app.await("the error", () -> app.shows("Could not read this backup. Choose a valid GALTALIX backup under 8 MB."));

            app.click("Export");
            // The parent folder does not exist, so writing the export fails.
            app.returnFromPicker(701, new File(activity.getFilesDir(), "no-such-folder/backup.json"));
            app.await("the export error", () -> app.shows("Could not save the backup"));

            activity.favoritesStore.toggleFavorite(MOVIE);
            File document = new File(activity.getFilesDir(), "backup.json");
            app.click("Export");
            app.returnFromPicker(701, document);
            app.await("the backup saved", () -> app.shows("Backup saved"));
            // The favorite is in the backup but removed from the store, so an unwanted restore
            // would show up as a non-empty list.
            activity.favoritesStore.toggleFavorite(MOVIE);
            app.click("Import");
            // While the document picker is open, another account becomes the active one.
            AudioUtil.bindProfile(activity, new ContentTab("http://192.0.2.7:8080", "other", "pass"));
            app.returnFromPicker(702, document);
            app.await("the refusal", () -> app.shows("The connection changed. Open Import again for this connection."));
            // Waits longer to show that the restore question never follows the refusal.
            app.settle(500);
            assertFalse(app.shows("Restore backup?"));
            assertTrue(activity.favoritesStore.readEntries(XtreamContentType.MOVIE).isEmpty());
        }
    }

    private static void importDocument(AppDriver app, File document) {
        app.click("Import");
        // Import must first open the system's open-document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, Shadows.shadowOf(app.activity).getNextStartedActivity().getAction());
        app.returnFromPicker(702, document);
    }
}
