/*
 * Checks that UpdateVerifier.checkDownloadPath, given a manifest address set through a system
 * property, accepts only an HTTPS .apk URL on the manifest's host and port, with no user info and
 * no fragment. The property is cleared after each test.
 */
package app.update;

import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateVerifierTest {
    @After
    public void clearManifestAddress() {
        System.clearProperty("galtalix.update.manifest");
    }

    @Test
    public void anUpdatePackageMustBeAnHttpsApkOnTheManifestHostAndPort() throws Exception {
        System.setProperty("galtalix.update.manifest", "https://127.0.0.1:8443/galtalix-update.json");
        UpdateVerifier.checkDownloadPath("https://127.0.0.1:8443/releases/galtalix-17.apk");
        // Each address breaks exactly one of those rules; if one is accepted without an
        // IOException, the test fails.
        for (String address : new String[] {
                "http://127.0.0.1:8443/galtalix-17.apk",
                "https://127.0.0.2:8443/galtalix-17.apk",
                "https://127.0.0.1:9443/galtalix-17.apk",
                "https://127.0.0.1:8443/galtalix-17.zip",
                "https://user@127.0.0.1:8443/galtalix-17.apk",
                "https://127.0.0.1:8443/galtalix-17.apk#part"}) {
            try {
                UpdateVerifier.checkDownloadPath(address);
                fail("accepted " + address);
            } catch (IOException expected) {
            }
        }
    }
}
