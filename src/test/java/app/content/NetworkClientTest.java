/*
 * Sign-in tests against the stub server. Failure statuses and an unreachable address each produce
 * a specific message. A server that refuses one client identity makes the client switch to
 * another, which is then remembered for that host and port.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;

import com.galtalix.player.AppDriver;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    /** Signs in at the address with the server's account and waits until the form shows the text. */
    static void signInShows(AppDriver app, String address, String text) {
        // Waits for four fields with the address field enabled, so a previous attempt has finished
        // before the next one starts.
        app.await("the sign-in form", () -> app.fields().size() == 4 && app.fields().get(1).isEnabled());
        List<EditText> fields = app.fields();
        // Index 1 is the address, 2 the username and 3 the password; the first field is left as it
        // is.
        fields.get(1).setText(address);
        fields.get(2).setText(app.server.username());
        fields.get(3).setText(app.server.password());
        app.click("Sign in");
        app.await(text, () -> app.shows(text));
    }

    @Test
    public void aServerErrorAnUnreachableServerAnd401Or403GiveTheAppsOwnTexts() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.start();
            app.server.failStatus = 500;
            signInShows(app, app.server.baseUrl(), "The provider returned HTTP 500.");
            app.server.failStatus = 401;
            signInShows(app, app.server.baseUrl(), "The provider rejected sign-in (HTTP 401). Check your connection details.");
            app.server.failStatus = 403;
            signInShows(app, app.server.baseUrl(),
                    "The provider refused this request (HTTP 403). Check account access or contact the provider.");
            int closedPort;
            // Port 0 lets the system pick a free loopback port. The socket closes at the end of
            // the block, so nothing listens there when sign-in tries it.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = socket.getLocalPort();
            }
            signInShows(app, "http://127.0.0.1:" + closedPort, "Could not reach the provider. Check the server address and try again.");
        }
    }

    @Test
    public void inAutoARefusedIdentityIsFollowedByTheNextOneWhichIsRememberedForTheServer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server.refusedAgent = "VLC/";
            app.startSignedIn();
            app.await("the library loaded", () -> "Library updated".contentEquals(app.activity.statusMessage.getText()));
            String server = "127.0.0.1:" + Uri.parse(app.server.baseUrl()).getPort();
            // The learned identity is stored under learned: plus host and port.
            assertEquals("browser", NetworkClient.getInstance(app.activity).prefs.getString("learned:" + server, null));
            // Only the first sign-in request went out as VLC; every later one starts with the remembered identity.
            List<String> requests = app.server.apiRequests;
            // The first request still uses the identity the server refuses.
            assertEquals("|VLC/3.0.24 LibVLC/3.0.24", requests.get(0));
            assertTrue(requests.toString(), requests.subList(1, requests.size()).stream().allMatch(r -> r.contains("Chrome/")));
        }
    }
}
