/*
 * Tests the settings workspace through AppDriver: moving between its pages, saving switches and
 * choices to SharedPreferences, passing network options to the shared HTTP client, clearing the
 * catalog cache, and exporting a crash report with the account masked. Each test signs in to the
 * stub server, opens Settings and clicks controls by their visible text. It then checks both the
 * stored preference values and the app behaviour that depends on them. openPage is the one helper
 * shared by the tests.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.content.CrashHandler;
import app.content.LibraryItem;
import app.content.NetworkClient;

import com.galtalix.player.AppDriver;
import com.galtalix.player.GaltaLixApplication;
import com.galtalix.player.data.XtreamContentType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    /** Opens a page from the settings list (TV) or buttons (phone); the workspace's Dashboard entry has the same name. */
    static void openPage(AppDriver app, String page) {
        // Phones put the page buttons in contentPane and TVs in leftPane; searching only that pane
        // keeps the workspace's own Dashboard entry out. The match may be a plain label, so the
        // loop climbs to its clickable row.
        View view = AppDriver.find(app.activity.isPhoneLayout() ? app.activity.contentPane : app.activity.leftPane, page, false);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // 100 ms of looper time lets the page rebuild before the caller reads it.
        app.settle(100);
    }

    /** On a TV the sidebar lists the pages; each opens its own rows, and the search box finds a page by keyword. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-television")
    public void everyPageOpensFromTheSidebarAndTheSearchFindsOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("Settings");
            app.await("the General page", () -> app.shows("Cover size"));
            // Each pair is a page name and a row label that only that page shows; on failure the
            // message includes the full screen text.
            String[][] pages = {{"Dashboard", "Continue Watching"}, {"Playback", "Recently viewed size"},
                    {"Connection", "Secure DNS"}, {"Categories", "Live TV categories"},
                    {"Backup & data", "Export backup"}, {"About", "Crash report"}, {"General", "Startup view"}};
            for (String[] page : pages) {
                openPage(app, page[0]);
                assertTrue(page[0] + " shows " + page[1] + ":\n" + app.screen(), app.shows(page[1]));
            }
            // "restore" is not part of any page name, yet it brings up the Backup page, so the
            // search matches keywords.
            app.activity.searchInput.setText("restore");
            app.await("the Backup page found", () -> app.shows("Import backup"));
        }
    }

    /** Switches and choices are saved at once, drawn as chosen when the page is built again, and used by the app. */
    @Test
    public void switchesAndChoicesAreStoredAndApplied() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("Movies");
            app.await("movie covers with titles", () -> app.shows("Quiet Fields"));
            app.click("Settings");
            // Animations start out enabled; after Reduce motion they must be off at once, which is
            // checked after the preference asserts.
            assertTrue(MotionUtils.animationsEnabled(app.activity));
            app.click("Small");
            app.click("Show titles under covers");
            app.click("Reduce motion");
            app.click("Last view");
            app.click("Playback");
            app.click("Auto-play next episode");
            app.click("10");
            openPage(app, "Dashboard");
            app.click("Recently Used Sources");
            // The choices are stored in two preference files: appPrefs holds cover size, cover
            // titles and dashboard rails, and appSettings holds motion, startup, auto-play and the
            // recent-items count. Each getter's default is the opposite of the expected value, so
            // a missing key fails the test.
            SharedPreferences appPrefs = app.activity.appPrefs.prefs;
            SharedPreferences settings = app.activity.appSettings.prefs;
            assertEquals("small", appPrefs.getString("cover_size", null));
            assertFalse(appPrefs.getBoolean("show_cover_titles", true));
            assertFalse(appPrefs.getBoolean("rail_sources", true));
            assertTrue(settings.getBoolean("reduced_motion", false));
            assertFalse(settings.getBoolean("startup_home", true));
            assertFalse(settings.getBoolean("auto_play_next", true));
            assertEquals(10, settings.getInt("recent_items_count", 0));
            assertFalse(MotionUtils.animationsEnabled(app.activity));
            // Twelve live entries are added but only 10 come back, so the chosen count caps the
            // history.
            for (int id = 1; id <= 12; id++) {
                app.activity.historyStore.addToHistory(new LibraryItem(XtreamContentType.LIVE, "Channel " + id, id, "1", "", "", "ts"));
            }
            assertEquals(10, app.activity.historyStore.readEntries(XtreamContentType.LIVE).size());
            app.clickNav("Dashboard");
            app.await("the home page", () -> app.shows("Recently Added on Xtream"));
            assertFalse(app.shows("Recently Used Sources"));

            app.click("Movies");
            // With titles off, the movie title is gone while the rating "8.2" shows that the
            // covers did load.
            app.await("covers without titles", () -> !app.screen().contains("Quiet Fields") && app.shows("8.2"));
            // After the restart, Last view reopens Movies, and Small covers give 2 columns on this
            // default screen; the rebuilt settings page then shows both choices selected.
            app.restart();
            app.await("Movies opened at start (Last view)", () -> app.activity.currentSection() instanceof BrowseScreen
                    && app.activity.currentSection().getContent() == SectionType.VOD && app.shows("8.2"));
            assertEquals(2, ((BrowseScreen) app.activity.currentSection()).columnCount);
            app.click("Settings");
            assertTrue(app.find("Small").isSelected() && app.find("Last view").isSelected());
        }
    }

    /** Secure DNS and the client identity reach the shared HTTP client; no DNS-over-HTTPS provider is asked. */
    @Test
    public void secureDnsAndClientIdentityReachTheHttpClient() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            // AppDriver resets this singleton for each test, so the instance obtained here is the
            // one the Connection page changes.
            NetworkClient client = NetworkClient.getInstance(app.activity);
            SharedPreferences network = client.prefs;
            app.click("Settings");
            app.click("Connection");
            assertTrue(client.secureDns);
            app.click("Secure DNS");
            assertFalse(client.secureDns);
            assertFalse(network.getBoolean("secure_dns", true));
            // Off, host names go to the system resolver (on, they would go to the DNS-over-HTTPS provider).
            assertTrue(client.client.dns().lookup("localhost").get(0).isLoopbackAddress());
            app.click("Secure DNS");
            assertTrue(client.secureDns && network.getBoolean("secure_dns", false));

            app.click("Browser");
            // The client mode is stored per host, under "mode:" plus the stub server's address and
            // port.
            String host = "mode:127.0.0.1:" + Uri.parse(app.server.baseUrl()).getPort();
            assertEquals("browser", network.getString(host, null));
            app.server.apiRequests.clear();
            app.click("Refresh");
            // Refresh fetches the library again; once at least 6 requests have arrived, every one
            // of them must carry a browser user agent.
            app.await("the library fetched again", () -> app.server.apiRequests.size() >= 6);
            assertTrue(app.server.apiRequests.toString(), app.server.apiRequests.stream().allMatch(r -> r.contains("Chrome/")));
            app.click("Auto");
            assertEquals("auto", network.getString(host, null));
        }
    }

    /** Clearing the catalog cache makes the next opening of a section fetch its lists from the server again. */
    @Test
    public void clearingTheCatalogCacheFetchesTheListsAgain() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("Settings");
            app.click("Backup & data");
            // Waiting for the initial load first means the request log, cleared next, holds only
            // what Clear causes.
            app.await("the library loaded", () -> "Library updated".contentEquals(app.activity.statusMessage.getText()));
            app.server.apiRequests.clear();
            app.click("Clear");
            assertTrue(app.shows("Catalog cache cleared"));
            app.click("Movies");
            // Recorded requests begin with the action name, so a movie-list fetch after Clear
            // shows the cached list was dropped.
            app.await("movies fetched from the server", () -> app.server.apiRequests.stream().anyMatch(r -> r.startsWith("get_vod_streams|"))
                    && app.shows("8.2"));
        }
    }

    /** The crash report holds the recorded error with the stream credentials masked. */
    @Test
    public void aCrashReportIsExportedWithoutAccountData() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            // The empty lambda is the second handler, so nothing else runs after the error is
            // recorded. The message carries the account in both the path and the query.
            new CrashHandler((GaltaLixApplication) app.activity.getApplication(), (thread, error) -> { })
                    .uncaughtException(Thread.currentThread(), new IOException("Cannot open "
                            + app.server.baseUrl() + "/live/demo/secret/101.ts?username=demo&password=secret"));
            app.click("Settings");
            app.click("About");
            app.click("Export report");
            File report = new File(app.activity.getFilesDir(), "report.txt");
            // returnFromPicker answers request code 703 with report.txt in the app's files
            // directory as the chosen document.
            app.returnFromPicker(703, report);
            app.await("the report saved", () -> app.shows("Crash report saved"));
            String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            // The account path segments become "***". Checking that the password text is absent
            // also covers the query parameters.
            assertTrue(text, text.contains("java.io.IOException: Cannot open") && text.contains("/live/***/***/101.ts"));
            assertFalse(text, text.contains("secret"));
        }
    }
}
