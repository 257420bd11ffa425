/*
 * Verifies a downloaded update APK, writes it into a PackageInstaller session and commits that
 * session, keeping the pending install state in a SharedPreferences file. stageUpdate runs
 * verifyUpdate first and returns the new session id, which commitSession records along with the
 * installed and target versions before it commits. hasPendingSession reads the same stored id and
 * resets the pending state when the session is gone or unsealed. The class also acts as a codec
 * adapter factory and reports image MIME support levels.
 */
package app.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import app.backup.SettingsBackup;
import app.content.ServerPrefs;
import app.player.BlurEffects;
import app.update2.UpdateDownloader;
import app.update2.UpdateManifest;

import async.AsyncAdapterFactory;

import com.galtalix.player.update.OtaInstallReceiver;
import com.galtalix.player.workspace.WorkspaceActivity;

import media.MimeTypeUtil;
import media.TrackFormat;

import mediacodec.CodecAdapter;
import mediacodec.CodecAdapterFactory;
import mediacodec.CodecThreadSupplier;

import renderer.CodecAdapterProvider;
import renderer.RendererSupport;

import util.DebugLog;
import util.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class OtaUpdater implements CodecAdapterFactory {
    public final Context context;

    public OtaUpdater(Context context, int kind) {
        this.context = context;
    }

    public OtaUpdater(WorkspaceActivity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * Hashes the single signing certificate with SHA-256 and returns it as hex, taking the content
     * signers from signing info on API 28+ when present and the legacy signatures array otherwise.
     * Zero signers or more than one are rejected with IOException, so multi-signer packages never
     * reach the pinned-digest comparison.
     */
    public static String signerDigest(PackageInfo info) throws IOException, NoSuchAlgorithmException {
        Signature[] signers;
        if (Build.VERSION.SDK_INT >= 28 && info.signingInfo != null) {
            signers = info.signingInfo.getApkContentsSigners();
        } else {
            signers = info.signatures;
        }

        if (signers != null && signers.length == 1) {
            return UpdateDownloader.toHex(MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray()));
        } else {
            throw new IOException("Update signing identity is invalid.");
        }
    }

    // Reports whether an image MIME type can be decoded on this API level.
    public static int getImageSupport(TrackFormat format) {
        // Returns 4 for image types the platform decodes at the running API level, 1 for other
        // image types and 0 for non-images; for example image/avif on API 33 falls out of the
        // switch and gets 1, and video/mp4 gets 0.
        String mimeType = format.sampleMimeType;
        if (mimeType != null && MimeTypeUtil.isImage(mimeType)) {
            switch (format.sampleMimeType) {
                case "image/avif":
                    if (Build.VERSION.SDK_INT >= 34) {
                        return RendererSupport.create(4, 0, 0, 0);
                    }
                    break;
                case "image/heic":
                case "image/heif":
                    if (Build.VERSION.SDK_INT >= 26) {
                        return RendererSupport.create(4, 0, 0, 0);
                    }
                    break;
                case "image/jpeg":
                case "image/webp":
                case "image/bmp":
                case "image/png":
                    return RendererSupport.create(4, 0, 0, 0);
                default:
                    break;
            }
            return RendererSupport.create(1, 0, 0, 0);
        }
        return RendererSupport.create(0, 0, 0, 0);
    }

    public void abandonSessionQuietly(int sessionId) {
        // Negative ids are skipped because -1 is the stored default for no session, and a
        // RuntimeException from the installer is swallowed so the callers' state reset still runs.
        if (sessionId >= 0) {
            try {
                this.context.getPackageManager().getPackageInstaller().abandonSession(sessionId);
                return;
            } catch (RuntimeException e) {
                // Best effort: failures are ignored.
                return;
            }
        }
    }

    public void commitSession(int sessionId, UpdateManifest manifest) throws PackageManager.NameNotFoundException, IOException {
        Context context = this.context;
        SharedPreferences prefs = context.getSharedPreferences("galtalix_ota_v1", 0);
        int installedVersion = this.getInstalledVersionCode();
        // The installed version, target build and version, and session id are stored, and old
        // failure and declined marks are removed, before commit is called, so the pending state is
        // saved before the install result can arrive.
        ServerPrefs.commitOrThrow(prefs.edit().putInt("pending_from", installedVersion).putInt("pending_build", manifest.buildNumber).putString("pending_version", manifest.version).putInt("session", sessionId).remove("failure").remove("declined"));
        // The request code is the session id, so each session gets its own PendingIntent, and the
        // extra carries the same id to the receiver; the flag value is chosen by API level.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, sessionId, (new Intent(context, OtaInstallReceiver.class)).setAction(context.getPackageName() + ".OTA_INSTALL_RESULT").putExtra("ota_session", sessionId), Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);

        try (PackageInstaller.Session session = context.getPackageManager().getPackageInstaller().openSession(sessionId)) {
            session.commit(broadcast.getIntentSender());
        } catch (Exception e) {
            // On any failure the session is abandoned, the pending state is cleared and a failure
            // mark is stored before the exception is rethrown.
            this.abandonSessionQuietly(sessionId);
            SharedPreferences.Editor editor = prefs.edit();
            ServerPrefs.clearPendingUpdate(editor);
            ServerPrefs.commitOrThrow(editor.putBoolean("failure", true));
            throw e;
        }
    }

    public int getInstalledVersionCode() throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
    }

    public String getInstalledSignature() throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Uses the same API-dependent flag that verifyUpdate uses for the archive, so both digests
        // come from the same kind of signer data.
        return signerDigest(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), Build.VERSION.SDK_INT >= 28 ? 134217728 : 64));
    }

    public boolean hasPendingSession() {
        Context context = this.context;
        SharedPreferences prefs = context.getSharedPreferences("galtalix_ota_v1", 0);
        int sessionId = prefs.getInt("session", -1);
        if (sessionId < 0) {
            return false;
        } else {
            PackageInstaller.SessionInfo sessionInfo = context.getPackageManager().getPackageInstaller().getSessionInfo(sessionId);
            // A session counts as pending only if the installer still knows it and, on API 26 and
            // later, it is sealed; otherwise it is treated as a failed install and the stored
            // state is reset.
            if (sessionInfo != null && (Build.VERSION.SDK_INT < 26 || sessionInfo.isSealed())) {
                return true;
            } else {
                this.abandonSessionQuietly(sessionId);
                SharedPreferences.Editor editor = prefs.edit();
                ServerPrefs.clearPendingUpdate(editor);
                ServerPrefs.commitOrThrow(editor.putBoolean("failure", true));
                return false;
            }
        }
    }

    public int stageUpdate(File apk, UpdateManifest manifest) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Verification runs before any session is created, so a rejected file never leaves one
        // behind.
        this.verifyUpdate(apk, manifest);
        PackageInstaller installer = this.context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
        params.setAppPackageName(this.context.getPackageName());
        params.setSize(manifest.size);
        if (Build.VERSION.SDK_INT >= 31) {
            BlurEffects.applyInstallParams(params);
        }

        int sessionId = installer.createSession(params);

        try (PackageInstaller.Session session = installer.openSession(sessionId);
             InputStream input = new FileInputStream(apk);
             OutputStream output = session.openWrite("EXAMPLE.apk", 0L, manifest.size)) {
            // Copies the file in 32 KiB chunks until read returns -1.
            byte[] buffer = new byte[32768];

            int read;
            while (true) {
                read = input.read(buffer);
                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }

            // fsync flushes the written bytes to the session before the streams and the session
            // are closed.
            session.fsync(output);
        } catch (Exception e) {
            // The try resources are already closed at this point; abandoning keeps a partly
            // written session from staying behind, and the original exception is rethrown.
            installer.abandonSession(sessionId);
            throw e;
        }

        return sessionId;
    }

    public void verifyUpdate(File apk, UpdateManifest manifest) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Checks run in order: the file exists and has exactly the manifest size, then the
        // content's SHA-256 matches the manifest, then the package metadata, then the signer
        // digests; each failure throws IOException.
        if (apk.isFile() && apk.length() == manifest.size) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[32768];

            try (InputStream input = new FileInputStream(apk)) {
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    digest.update(buffer, 0, read);
                }
            }

            // The hex strings are compared with String.equals, so the manifest hash must use the
            // same letter case as toHex.
            if (!UpdateDownloader.toHex(digest.digest()).equals(manifest.sha256)) {
                throw new IOException("Update integrity check failed.");
            } else {
                PackageManager packageManager = this.context.getPackageManager();
                String path = apk.getAbsolutePath();
                int sdk = Build.VERSION.SDK_INT;
                PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path, sdk >= 28 ? 134217728 : 64);
                // The archive must have this app's package name, a versionCode equal to the
                // manifest build number, a versionName equal to the manifest version, and a
                // versionCode strictly above the installed one; with 120 installed, a build of 121
                // passes and another 120 is rejected. The manifest's minSdk must also not exceed
                // the running API level.
                if (archiveInfo != null && this.context.getPackageName().equals(archiveInfo.packageName) && archiveInfo.versionCode == manifest.buildNumber && manifest.version.equals(archiveInfo.versionName) && archiveInfo.versionCode > this.getInstalledVersionCode() && manifest.minSdk <= sdk) {
                    // From API 24 the archive's own minSdkVersion is checked against the running
                    // API level as well.
                    if (sdk >= 24) {
                        ApplicationInfo applicationInfo = archiveInfo.applicationInfo;
                        if (applicationInfo != null && applicationInfo.minSdkVersion > sdk) {
                            throw new IOException("This update is not compatible with the installed app.");
                        }
                    }

                    // Both the update and the installed app must carry the pinned signing certificate.
                    if ("fd862ede2edc703ce6843c25ba87743a277ffd46408e0ebef85f0403bae86c53".equals(signerDigest(archiveInfo))
                            && "fd862ede2edc703ce6843c25ba87743a277ffd46408e0ebef85f0403bae86c53".equals(this.getInstalledSignature())) {
                        return;
                    }

                    throw new IOException("This update is not compatible with the installed app.");
                } else {
                    throw new IOException("This update is not compatible with the installed app.");
                }
            }
        } else {
            throw new IOException("Update size did not match.");
        }
    }

    @Override
    public CodecAdapter createAdapter(SettingsBackup config) throws IOException {
        // From API 31 every call takes the asynchronous path below.
        int sdk = Build.VERSION.SDK_INT;
        // Below API 31 only TV-screen devices on API 28+ use the asynchronous adapter.
        if (sdk < 31) {
            Context context = this.context;
            if (context == null || sdk < 28 || !context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                return (new CodecAdapterProvider(17)).createAdapter(config);
            }
        }

        // config.headers must be a TrackFormat; its MIME type sets the track type used for the log
        // line and both thread suppliers.
        int trackType = MimeTypeUtil.trackType(((TrackFormat) config.headers).sampleMimeType);
        DebugLog.debug("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type " + DeviceUtil.trackTypeName(trackType));
        // Two suppliers for the same track type, told apart by the second argument 0 or 1, become
        // the factory's primary and secondary threads.
        CodecThreadSupplier primaryThreads = new CodecThreadSupplier(trackType, 0);
        CodecThreadSupplier secondaryThreads = new CodecThreadSupplier(trackType, 1);
        AsyncAdapterFactory factory = new AsyncAdapterFactory();
        factory.primaryThreads = primaryThreads;
        factory.secondaryThreads = secondaryThreads;
        factory.asyncEnabled = true;
        factory.asyncEnabled = true;
        return factory.createAdapter(config);
    }
}
