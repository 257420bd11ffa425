/*
 * Follows the sign-in dialog from a fresh start to a restored session, and through its failures.
 * AppDriver.signIn fills the dialog while the server's catalogue and failStatus decide the answer.
 * The count of entries in the encrypted preferences tells a kept login from none.
 */
package com.galtalix.player.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.galtalix.player.AppDriver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInWithGoodCredentialsOpensTheLibraryAndARestartRestoresTheSession() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.start();
            // The sign-in dialog has four fields.
            app.await("sign-in dialog", () -> app.fields().size() == 4);
            assertFalse(app.activity.isConnected());
            app.signIn(app.server.username(), app.server.password());
            app.await("connected", () -> app.activity.isConnected() && app.activity.overlayStackItems.isEmpty());
            app.await("channels", () -> app.shows("World News 24"));
            // The login is kept only in encrypted form.
            Map<String, ?> stored = app.activity.getSharedPreferences("galtalix_session_secure", 0).getAll();
            // Five entries while signed in, and none of them holds the password in plain text.
            assertEquals(5, stored.size());
            assertFalse(stored.toString(), stored.toString().contains(app.server.password()));
            app.restart();
            app.await("restored", () -> app.activity.isConnected());
            app.await("channels", () -> app.shows("World News 24"));
            // A restored session shows no dialog fields.
            assertTrue(app.fields().isEmpty());
        }
    }

    @Test
    public void anEmptyFieldBadCredentialsOrAnAccountThatIsNotActiveKeepTheDialogWithItsError() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.start();
            app.signIn(app.server.username(), "");
            // An empty password keeps the button disabled, but the Done action on the fourth field
            // still submits and shows the fill-in message.
            assertFalse(app.find("Sign in", true).isEnabled());
            app.fields().get(3).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue(app.shows("Fill in server URL, username and password."));

            app.signIn(app.server.username(), "wrong");
            app.await("the error", () -> app.shows("Sign-in failed. Check the username and password."));
            // After a failed sign-in the fields are usable again.
            assertTrue(app.fields().get(3).isEnabled());

            // Changing the served account's status makes the right password fail as well.
            app.server.catalogue.getAsJsonObject("account").addProperty("status", "Expired");
            app.signIn(app.server.username(), app.server.password());
            app.await("the error", () -> app.shows("Sign-in failed: this account is expired."));

            app.server.failStatus = 500;
            app.signIn(app.server.username(), app.server.password());
            app.await("the error", () -> app.shows("The provider returned HTTP 500."));
            assertEquals(4, app.fields().size());
            assertFalse(app.activity.isConnected());
            // Every failure leaves the store at two entries, as if never signed in.
            assertEquals(2, app.activity.getSharedPreferences("galtalix_session_secure", 0).getAll().size());
        }
    }
}
