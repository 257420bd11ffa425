/*
 * Checks what a signed-in workspace does for its account. The account panel is opened from the
 * connection row while the AppDriver server fails or answers, sign-out is followed through a
 * restart, and network loss and return are simulated. Each test starts signed in through AppDriver
 * and reads the activity's fields (overlayStackItems, statusBanner, connectionRow) and the
 * encrypted preferences directly.
 */
package com.galtalix.player.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;

import com.galtalix.player.AppDriver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

/** A signed-in session: the account panel, sign-out and the network banner. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Only this test fixes the television configuration.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void theAccountPanelShowsTheServersAccountOrThatItCouldNotLoadIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            // A non-zero failStatus makes the server fail the account request, so the panel must
            // show its failure text.
            app.server.failStatus = 500;
            openAccountPanel(app);
            app.await("the failure", () -> app.shows("Could not load account details"));
            app.click("Close");
            // Close must leave no overlay on the stack.
            assertTrue(app.activity.overlayStackItems.isEmpty());

            app.server.failStatus = 0;
            openAccountPanel(app);
            app.await("the account status", () -> app.shows("Active"));
            String panel = app.screen();
            // The panel lists each label and value on its own line, in this order.
            assertTrue(panel, panel.contains("Server\n" + app.server.baseUrl() + "\nUsername\ndemo\nStatus\nActive\n"));
            // exp_date is in seconds and is multiplied by 1000 for Date. It is formatted with the
            // JVM's default time zone.
            long expiry = app.server.catalogue.getAsJsonObject("account").get("exp_date").getAsLong() * 1000L;
            String date = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date(expiry));
            // Only the date up to the separator is checked; what follows the " · " is not.
            assertTrue(panel, panel.contains("Expires\n" + date + " · "));
        }
    }

    private static void openAccountPanel(AppDriver app) {
        // The connection row opens the menu that holds "Account info". The settle gives it time to
        // appear before the click.
        app.activity.connectionRow.performClick();
        app.settle(100);
        app.click("Account info");
    }

    @Test
    public void signOutClearsTheStoredLoginAndReturnsToTheHomePageSignedOut() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            app.click("Settings");
            app.click("Connection");
            app.click("Sign out");
            // The second "Sign out" is clicked on whatever the first one opened.
            app.click("Sign out");
            app.await("the home page", () -> app.shows("Sign in with your Xtream Codes account."));
            assertFalse(app.activity.isConnected());
            assertTrue(app.activity.overlayStackItems.isEmpty());
            // Two entries remain after sign-out, the same as a store that never signed in, against
            // five while signed in.
            assertEquals(2, app.activity.getSharedPreferences("galtalix_session_secure", 0).getAll().size());
            app.restart();
            // After a restart the sign-in dialog, with its four fields, must appear again.
            app.await("the sign-in dialog", () -> app.fields().size() == 4);
            assertFalse(app.activity.isConnected());
        }
    }

    @Test
    public void goingOfflineShowsTheBannerAndComingBackHidesIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            ConnectivityManager manager = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            ShadowConnectivityManager shadow = Shadows.shadowOf(manager);
            // The network and its info are kept so the same ones can be restored afterwards.
            Network network = manager.getActiveNetwork();
            NetworkInfo online = manager.getActiveNetworkInfo();
            assertEquals(View.GONE, app.activity.statusBanner.getVisibility());

            shadow.setActiveNetworkInfo(null);
            shadow.setDefaultNetworkActive(false);
            // The shadow only records callbacks, so the test delivers the loss to each registered
            // one itself.
            for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
                callback.onLost(network);
            }
            app.await("the offline banner", () -> app.shows("Offline · Browse your saved library"));

            shadow.setActiveNetworkInfo(online);
            shadow.setDefaultNetworkActive(true);
            for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
                callback.onAvailable(network);
            }
            app.await("the banner to go", () -> app.activity.statusBanner.getVisibility() == View.GONE);
        }
    }
}
