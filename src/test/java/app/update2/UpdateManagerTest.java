/*
 * Exercises UpdateManager's self-update against a local HTTPS release host: checking, refusing a
 * bad signature or lower sequence, downloading with progress, closing the dialog, and the startup
 * check. Before each test the host starts, and system properties point the manifest URL and the
 * JVM trust store at it; after each test they are cleared. Between clicks the tests set the host's
 * build, sequence, badSignature and chunkDelayMillis to shape the next answer, and they poll the
 * manager's dialog and numeric state to follow it.
 */
package app.update2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.View;

import com.galtalix.player.AppDriver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReleaseHost;

/**
 * Self-update against the release-host stand-in (HTTPS, trusted through the JVM's trust store settings). No APK made
 * here carries the pinned signing certificate, so a downloaded update is always refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private static final String APK = "stubs/update/galtalix-17.apk";
    /**
     * A new host for each test, closed in stopReleaseHost.
     */
    private ReleaseHost host;

    @Before
    public void startReleaseHost() throws Exception {
        host = new ReleaseHost(new File("stubs/update"));
        System.setProperty("galtalix.update.manifest", host.manifestUrl());
        System.setProperty("javax.net.ssl.trustStore", "stubs/update/release-host-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
    }

    @After
    public void stopReleaseHost() {
        host.close();
        System.clearProperty("galtalix.update.manifest");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void checkForUpdatesSaysUpToDateAndRefusesABadSignatureOrAnOlderSequence() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            openAbout(app);
            // With build 16 the check reports up to date, yet the manifest's sequence 5 is still
            // stored.
            host.build = 16;
            host.sequence = 5;
            app.click("Check for updates");
            app.await("up to date", () -> app.shows("GALTALIX is up to date."));
            assertEquals(5, otaPrefs(app).getInt("sequence", 0));

            // A bad signature, and then a sequence of 4 below the stored 5, are each refused
            // without a dialog; the stored sequence stays 5.
            host.build = 17;
            host.badSignature = true;
            checkIsRefused(app);
            host.badSignature = false;
            host.sequence = 4;
            checkIsRefused(app);
            assertEquals(5, otaPrefs(app).getInt("sequence", 0));
        }
    }

    @Test
    public void aNewerSignedBuildDownloadsWithProgressAndIsRefusedByTheCertificatePin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            PackageManager packages = app.activity.getPackageManager();
            // The archive info, carrying the test signer, is registered for the partial download
            // path so the downloaded file is read with that signer.
            PackageInfo archive = packages.getPackageArchiveInfo(new File(APK).getAbsolutePath(), 0);
            archive.signatures = new Signature[] {apkSigner()};
            shadowOf(packages).setPackageArchiveInfo(
                    new File(app.activity.getFilesDir(), "updates/ExampleApp.apk.part").getAbsolutePath(), archive);
            openAbout(app);
            // Slowing each chunk by 100 ms keeps the download in state 3 long enough to sample
            // percentages between 0% and 100%.
            host.chunkDelayMillis = 100;
            app.click("Check for updates");
            UpdateManager manager = app.activity.sessionManager;
            List<String> progress = new ArrayList<>();
            // State 3 comes with the "Downloading update" dialog and state 10 with the refusal, as
            // the titles asserted below show.
            app.await("the download dialog", () -> manager.dialog != null && manager.state == 3);
            assertEquals("Downloading update\u2026", manager.dialog.title.getText().toString());
            assertEquals("1.0.1 \u00b7 Build 17", manager.dialog.message.getText().toString());
            // While state is 3, each poll records the progress text; at least one value other than
            // 0% and 100% must appear.
            app.await("the refusal", () -> {
                if (manager.state == 3) {
                    progress.add(manager.dialog.progressText.getText().toString());
                }
                return manager.state == 10;
            });
            assertTrue(progress.toString(), progress.stream().anyMatch(p -> !p.equals("0%") && !p.equals("100%")));
            assertEquals("Update not installed", manager.dialog.title.getText().toString());
            assertEquals("The update could not be verified or downloaded. Your current app is unchanged.",
                    manager.dialog.message.getText().toString());
            // The refused file matches the host's APK byte for byte, so the download was complete
            // and the certificate pin caused the refusal.
            assertArrayEquals(Files.readAllBytes(new File(APK).toPath()), Files.readAllBytes(manager.downloadFile.toPath()));
        }
    }

    @Test
    public void laterAndBackCloseTheDownloadDialog() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            openAbout(app);
            // At 300 ms a chunk, the download is still running when the dialog is dismissed.
            host.chunkDelayMillis = 300;
            UpdateManager manager = app.activity.sessionManager;
            app.click("Check for updates");
            app.await("the download dialog", () -> manager.dialog != null && manager.state == 3);
            UpdateDialog dialog = manager.dialog;
            AppDriver.find(dialog.dialog.getWindow().getDecorView(), "Later", true).performClick();
            assertFalse(dialog.dialog.isShowing());
            // Later stores build 17 as declined, and after a second of settling the manager has
            // let go of its dialog.
            assertEquals(17, otaPrefs(app).getInt("declined", 0));
            app.settle(1000);
            assertNull(manager.dialog);

            app.click("Check for updates");
            app.await("the download dialog again", () -> manager.dialog != null && manager.state == 3);
            dialog = manager.dialog;
            View window = dialog.dialog.getWindow().getDecorView();
            // Back is sent as a down and up pair on the dialog window; afterwards the manager is
            // in state 1.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(dialog.dialog.isShowing());
            assertEquals(1, manager.state);
        }
    }

    @Test
    public void theStartupCheckRunsAndTheSessionIsRestored() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The installed package is given the test signer; the host reports build 16, and
            // sequence 7 is set before the restart. The startup check must store 7, leave
            // updateInProgress false and let the session restore.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo("com.galtalix.player").signatures = new Signature[] {apkSigner()};
            host.build = 16;
            app.startSignedIn();
            host.sequence = 7;
            app.restart();
            app.await("the session restored", () -> app.activity.isConnected());
            assertEquals(7, otaPrefs(app).getInt("sequence", 0));
            assertFalse(UpdateManager.updateInProgress.get());
        }
    }

    private static void openAbout(AppDriver app) {
        app.click("Settings");
        app.click("About");
    }

    /**
     * Shared by both refusal cases: a refused check shows the generic message and opens no dialog.
     */
    private static void checkIsRefused(AppDriver app) {
        app.click("Check for updates");
        app.await("refused", () -> app.shows("Could not check for updates. Try again later."));
        assertNull(app.activity.sessionManager.dialog);
    }

    private static SharedPreferences otaPrefs(AppDriver app) {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.activity.getSharedPreferences("galtalix_ota_v1", 0);
    }

    /**
     * Robolectric's package manager reads no APK signatures, so a test tells it what Android reports on a device: the
     * signer of the test APK (a test certificate, not the pinned one), read with the JDK's jar verifier.
     */
    private static Signature apkSigner() throws Exception {
        // The jar is opened with verification, and the entry is read to the end because
        // JarEntry.getCertificates returns certificates only after the entry has been fully read.
        // The first certificate becomes the Android Signature.
        try (JarFile jar = new JarFile(APK, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes();
            }
            return new Signature(entry.getCertificates()[0].getEncoded());
        }
    }
}
