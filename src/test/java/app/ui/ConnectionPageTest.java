/*
 * Checks the account views under Robolectric. Signed in, both the Connection card reached from the
 * home rail and Settings > Connection open a filled sign-in dialog, and both guard Sign out with a
 * confirmation. Signed out, a library tab and the Settings page both ask to sign in. The sign-in
 * dialog is recognised by its four EditTexts, which the helpers read by position.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.galtalix.player.AppDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionPageTest {
    /**
     * Signed in, the Connection tab (opened from the home page's "Recently Used Sources") and Settings > Connection
     * show the account; Edit opens the sign-in dialog filled in; Sign out asks first and Cancel keeps the session.
     */
    @Test
    public void signedInEditOpensTheFilledDialogAndSignOutAsksFirst() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            openSources(app);
            // "Open LIVE" appears on the card only, so seeing it means the card is drawn.
            app.await("the connection card", () -> app.shows("Open LIVE"));
            assertTrue(app.screen(), app.shows("Demo") && app.shows("Xtream Codes"));
            // The top-bar search filters the cards. Text found in neither the name nor the server
            // hides the only card.
            app.activity.searchInput.setText("elsewhere");
            app.await("the search filtering the card out", () -> app.shows("No connection matches your search."));
            app.activity.searchInput.setText("127.0.0");
            // Part of the stub server's address brings the card back, so the search also looks at
            // the server field.
            app.await("the card matching its server", () -> app.shows("Open LIVE"));
            app.click("Edit");
            assertFilledDialog(app);
            // Back closes the dialog without changing the account.
            app.activity.onBackPressed();

            app.click("Settings");
            app.click("Connection");
            assertTrue(app.screen(), app.shows(app.server.baseUrl()));
            app.click("Edit");
            assertFilledDialog(app);
            app.activity.onBackPressed();
            app.click("Sign out");
            assertTrue(app.shows("Sign out?"));
            app.click("Cancel");
            // Cancel leaves the account connected and no overlay open.
            assertTrue(app.activity.isConnected() && app.activity.overlayStackItems.isEmpty());

            openSources(app);
            app.click("Sign out");
            // The first Sign out only opens the question; the second, inside it, confirms.
            assertTrue(app.shows("Sign out?") && app.activity.isConnected());
            app.click("Sign out");
            app.await("signed out", () -> !app.activity.isConnected() && app.shows("Sign in"));
        }
    }

    /** Signed out, a library tab cannot open without an account: it asks to sign in, as Settings > Connection does. */
    @Test
    public void signedOutBothAskToSignIn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.start();
            // Without an account the app opens the sign-in dialog on start.
            app.await("the sign-in dialog", () -> app.fields().size() == 4);
            app.activity.onBackPressed();
            app.click("LIVE");
            app.await("the sign-in dialog again", () -> app.fields().size() == 4);
            app.activity.onBackPressed();
            app.click("Settings");
            // The page's own button: signed out, the top bar's account button is also called "Connection".
            AppDriver.find(((SettingsPage) app.activity.currentSection()).contentLayout, "Connection", true).performClick();
            // There is no account to show, so there is no Edit button.
            assertTrue(app.screen(), app.shows("Not signed in") && !app.shows("Edit"));
            app.click("Sign in");
            assertEquals(4, app.fields().size());
            // The dialog opened here is not filled in: its username field is empty.
            assertEquals("", app.fields().get(2).getText().toString());
        }
    }

    /** The Dashboard entry, then the "See all" of the home page's "Recently Used Sources" rail. */
    private static void openSources(AppDriver app) {
        app.clickNav("Dashboard");
        app.await("the sources rail", () -> app.shows("Recently Used Sources"));
        ((ViewGroup) app.find("Recently Used Sources").getParent()).getChildAt(3).performClick();
        // Lets the page switch finish before the caller reads the screen.
        app.settle(100);
    }

    private static void assertFilledDialog(AppDriver app) {
        app.await("the sign-in dialog", () -> app.fields().size() == 4);
        List<EditText> fields = app.fields();
        // Fields by position: 1 is the server address, 2 the username and 0 the connection name.
        assertEquals(app.server.baseUrl(), fields.get(1).getText().toString());
        assertEquals(app.server.username(), fields.get(2).getText().toString());
        assertEquals("Demo", fields.get(0).getText().toString());
    }
}
