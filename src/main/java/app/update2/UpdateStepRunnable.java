/*
 * Drives the update flow as numbered steps: each instance holds a manager and an action code, and
 * run() dispatches on that code. Steps chain by posting new instances to the manager's main
 * handler, or to its worker executor for the download (6). The fetch (1), download (6) and install
 * (default) steps report their outcomes back as further steps. All steps share the manager's
 * fields: state, dialog, cancelRequested, destroyed, availableUpdate and downloadFile. Most steps
 * check cancelRequested and destroyed before touching the dialog. An instance can also act as a
 * download-queue listener and rerun its step on each queue change.
 */
package app.update2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.accessibility.TaskRunnable;

import app.content.ServerPrefs;

import app.download.DownloadQueue;

import app.install.OtaUpdater;

import app.ui.WorkspaceAction;

import app.update2.UpdateManifest;

import app.overlay.OverlayCallback;

import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one step of the update flow, selected by {@code action}.
 */
public final class UpdateStepRunnable implements Runnable, DownloadQueue.Listener {
    /**
     * Selects the step; a value not matched by cases 0 to 19 falls to the default, which stages
     * and commits the install session.
     */
    public final int action;
    public final UpdateManager manager;

    public UpdateStepRunnable(UpdateManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch(this.action) {
            case 0:
                // Step 0 abandons the install session id stored in preferences (-1 when none is
                // stored), records the decline and resets the manager.
                OtaUpdater otaUpdater = this.manager.environment;
                ServerPrefs config = this.manager.prefs;
                otaUpdater.abandonSessionQuietly(config.prefs.getInt("session", -1));
                config.declineUpdate(true);
                this.manager.reset();
                break;
            case 1:
                Handler handler = this.manager.mainHandler;
                ServerPrefs config2 = this.manager.prefs;
                // The same cancel flag is passed to the fetch and the copy, and is checked again
                // before anything is saved.
                AtomicBoolean atomicBoolean = this.manager.cancelRequested;
                try {
                    Response response = this.manager.downloader.fetch(UpdateDownloader.manifestUrl(), 6, atomicBoolean);
                    byte[] body;
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        UpdateDownloader.copyResponse(response, out, 262144L, -1L, null, atomicBoolean);
                        body = out.toByteArray();
                    } catch (Throwable t) {
                        try {
                            response.close();
                        } catch (Throwable suppressed) {
                            t.addSuppressed(suppressed);
                        }
                        throw t;
                    }
                    response.close();
                    // Verification gets the public key, the installed version code and the last
                    // stored sequence; any exception it throws also ends in step 5.
                    UpdateManifest update = UpdateManifest.parseAndVerify(
                            body,
                            this.manager.publicKey,
                            this.manager.environment.getInstalledVersionCode(),
                            config2.prefs.getInt("sequence", 0));
                    if (!atomicBoolean.get()) {
                        SharedPreferences.Editor editor = config2.prefs.edit();
                        int sequence = update.count;
                        // The stored sequence never goes down: with 7 stored, a manifest count of
                        // 5 keeps 7, while a count of 9 stores 9.
                        int max = Math.max(sequence, config2.prefs.getInt("sequence", 0));
                        ServerPrefs.commitOrThrow(editor.putInt("sequence", max));
                        // The next task receives the manifest only when it is marked newer,
                        // otherwise null.
                        handler.post(new TaskRunnable(21, this.manager, update.newer ? update : null));
                    }
                } catch (Exception e) {
                    handler.post(new UpdateStepRunnable(this.manager, 5));
                }
                break;
            case 2:
                // Step 2 starts the download only if the manager is alive, not cancelled and set
                // to auto-install; otherwise it just stops waiting for idle.
                if (!this.manager.destroyed && !this.manager.cancelRequested.get() && this.manager.autoInstall) {
                    this.manager.showDialog();
                    this.manager.state = 3;
                    this.manager.dialog.setMessage("Downloading update\u2026", this.manager.availableUpdate.version + " \u00b7 Build " + this.manager.availableUpdate.buildNumber);
                    this.manager.dialog.setProgress(0L, this.manager.availableUpdate.size);
                    // The "Later" button runs step 17, which records a decline.
                    this.manager.dialog.setActions("", null, "Later", new UpdateStepRunnable(this.manager, 17));
                    // The download runs on the worker executor, not on the handler thread.
                    this.manager.worker.execute(new UpdateStepRunnable(this.manager, 6));
                    break;
                } else {
                    this.manager.stopWaitingForIdle();
                    break;
                }
            case 3:
                // Step 3 is posted 30 s after the session commit; it changes the dialog only if
                // the state is then still 7, offering a button that runs step 11.
                if (!this.manager.destroyed && this.manager.state == 7) {
                    this.manager.dialog.setMessage("Waiting for Android", "If Android requests confirmation, finish the installation there.");
                    this.manager.dialog.setActions("", null, "Continue using GALTALIX", new UpdateStepRunnable(this.manager, 11));
                    break;
                }
                break;
            case 4:
                if (!this.manager.destroyed) {
                    this.manager.showFailure("Android could not install the update. You can retry from About.");
                    break;
                }
                break;
            case 5:
                if (!this.manager.cancelRequested.get() && !this.manager.destroyed) {
                    // The failure toast is shown only for checks the user started; the reset
                    // happens either way unless the check was cancelled or the manager destroyed.
                    if (this.manager.userInitiated) {
                        this.manager.activity.showToast("Could not check for updates. Try again later.");
                    }
                    this.manager.reset();
                    break;
                }
                break;
            case 6:
                AtomicBoolean cancelSignal = this.manager.cancelRequested;
                Handler h = this.manager.mainHandler;
                try {
                    File dir = new File(this.manager.activity.getFilesDir(), "updates");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException();
                    }
                    // The free space needed is twice the update size plus 8 MiB, so a 20 MiB
                    // update needs 48 MiB usable.
                    if (dir.getUsableSpace() < this.manager.availableUpdate.size * 2L + 8388608L) {
                        throw new IOException();
                    }
                    this.manager.downloadFile = new File(dir, "ExampleApp.apk.part");
                    // A leftover partial file from an earlier attempt is removed first; if it
                    // cannot be deleted, the step fails into step 10.
                    if (this.manager.downloadFile.exists() && !this.manager.downloadFile.delete()) {
                        throw new IOException();
                    }
                    this.manager.downloader.downloadToFile(this.manager.availableUpdate, this.manager.downloadFile, new OverlayCallback(20, this.manager), cancelSignal);
                    // After a cancel, no further step is posted.
                    if (!cancelSignal.get()) {
                        // Step 7 is posted before verification, so the dialog shows the verifying
                        // message while verifyUpdate runs on this thread; an exception from
                        // verifyUpdate skips step 9 and posts step 10.
                        h.post(new UpdateStepRunnable(this.manager, 7));
                        OtaUpdater otaUpdater2 = this.manager.environment;
                        File file = this.manager.downloadFile;
                        UpdateManifest update2 = this.manager.availableUpdate;
                        otaUpdater2.verifyUpdate(file, update2);
                        h.post(new UpdateStepRunnable(this.manager, 9));
                    }
                    break;
                } catch (Exception e) {
                    h.post(new UpdateStepRunnable(this.manager, 10));
                    break;
                }
            case 7:
                if (!this.manager.cancelRequested.get()) {
                    if (this.manager.dialog != null) {
                        // State 4 marks verifying, and the bar is set to full using the manifest
                        // size.
                        this.manager.state = 4;
                        UpdateDialog dialog = this.manager.dialog;
                        UpdateManifest manifest = this.manager.availableUpdate;
                        long size2 = manifest.size;
                        dialog.setProgress(size2, size2);
                        this.manager.dialog.setMessage("Verifying update\u2026", "Checking update files.");
                        break;
                    } else {
                        break;
                    }
                }
                break;
            case 8:
                this.manager.reset();
                break;
            case 9:
                if (!this.manager.cancelRequested.get() && !this.manager.destroyed) {
                    // Keeps the verifying message up for at least 1.5 s after dialogShownAt. If
                    // 400 ms have passed, step 12 runs after 1100 ms; after 2 s, it runs at once.
                    // The inner max turns a negative elapsed time into 0.
                    this.manager.mainHandler.postDelayed(new UpdateStepRunnable(this.manager, 12), Math.max(0L, 1500L - Math.max(0L, SystemClock.elapsedRealtime() - this.manager.dialogShownAt)));
                    break;
                }
                break;
            case 10:
                if (!this.manager.cancelRequested.get() && !this.manager.destroyed) {
                    this.manager.showFailure("The update could not be verified or downloaded. Your current app is unchanged.");
                    break;
                }
                break;
            case 11:
                this.manager.dismissDialog();
                WorkspaceAction runnable = this.manager.finishCallback;
                // finishCallback is cleared before it runs, so a given callback runs at most once.
                this.manager.finishCallback = null;
                if (runnable != null && !this.manager.destroyed) {
                    runnable.run();
                    break;
                }
                break;
            case 12:
                if (!this.manager.cancelRequested.get() && !this.manager.destroyed) {
                    // State 5 shows the verified message with a full bar, and step 13 prompts the
                    // install 600 ms later.
                    this.manager.state = 5;
                    this.manager.dialog.setMessage("Update verified", "Preparing installation\u2026");
                    this.manager.dialog.setProgress(1L, 1L);
                    this.manager.mainHandler.postDelayed(new UpdateStepRunnable(this.manager, 13), 600L);
                    break;
                }
                break;
            case 13:
                this.manager.promptInstall();
                break;
            case 14:
                // Step 14 resumes a deferred update only when every guard holds. The compareAndSet
                // on the static updateInProgress flag comes last, so the flag is claimed only
                // after the other checks pass, and only one caller can claim it.
                if (!this.manager.destroyed && this.manager.autoInstall && this.manager.pendingUpdate != null && this.manager.state == 1 && !this.manager.downloadQueue.isHeld() && !this.manager.downloadQueue.isStopping() && UpdateManager.updateInProgress.compareAndSet(false, true)) {
                    UpdateManifest manifest2 = this.manager.pendingUpdate;
                    UpdateStepRunnable runnable2 = this.manager.idleListener;
                    // Detaches the idle listener so further queue changes no longer rerun this
                    // step.
                    if (!(runnable2 == null || this.manager.downloadQueue == null)) {
                        this.manager.downloadQueue.listeners.remove(runnable2);
                        this.manager.idleListener = null;
                    }
                    this.manager.pendingUpdate = null;
                    this.manager.checking = true;
                    this.manager.cancelRequested.set(false);
                    this.manager.state = 2;
                    UpdateManager.activeUpdater = new WeakReference<>(this.manager);
                    this.manager.onManifestReceived(manifest2);
                    break;
                }
                break;
            case 15:
                this.manager.schedulePoll();
                break;
            case 16:
                // ready is set before opening the unknown-sources settings screen and cleared
                // again if the screen cannot be started.
                this.manager.ready = true;
                try {
                    this.manager.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + this.manager.activity.getPackageName())));
                    break;
                } catch (RuntimeException e) {
                    this.manager.ready = false;
                    this.manager.showFailure("Android could not open update permissions. Try again from Settings > About.");
                    break;
                }
            case 17:
                UpdateManager.recordDecline(this.manager);
                break;
            case 18:
                this.manager.startInstall();
                break;
            case 19:
                Handler handler3 = this.manager.mainHandler;
                // Step 19 does nothing unless the success state 9 is shown in a focused dialog on
                // a live, auto-installing manager.
                if (this.manager.state != 9 || !this.manager.autoInstall || this.manager.destroyed || this.manager.dialog == null || !this.manager.dialog.root.hasWindowFocus()) {
                    return;
                }
                // Until the dialog root is laid out, pollTask is posted again every 32 ms; after
                // that, dismissTask is scheduled after feedbackDelay.
                if (!this.manager.dialog.root.isLaidOut()) {
                    handler3.postDelayed(this.manager.pollTask, 32L);
                    return;
                }
                Log.i("EXAMPLEAPP_OTA", "Success notice visible");
                handler3.postDelayed(this.manager.dismissTask, this.manager.feedbackDelay);
                break;
            default:
                Handler handler4 = this.manager.mainHandler;
                OtaUpdater otaUpdater3 = this.manager.environment;
                // sessionId starts at -1, so the catch abandons only a session that stageUpdate
                // actually returned.
                int sessionId = -1;
                try {
                    sessionId = otaUpdater3.stageUpdate(this.manager.downloadFile, this.manager.availableUpdate);
                    // A cancel that lands during staging abandons the new session instead of
                    // committing it.
                    if (this.manager.cancelRequested.get()) {
                        otaUpdater3.abandonSessionQuietly(sessionId);
                    } else {
                        otaUpdater3.commitSession(sessionId, this.manager.availableUpdate);
                        handler4.postDelayed(new UpdateStepRunnable(this.manager, 3), 30000L);
                    }
                } catch (Exception e) {
                    if (sessionId >= 0) {
                        otaUpdater3.abandonSessionQuietly(sessionId);
                    }
                    // Any failure while staging or committing ends in step 4, the install failure
                    // message.
                    handler4.post(new UpdateStepRunnable(this.manager, 4));
                }
                break;
        }
    }

    /** As the download queue's listener (step 14), every queue change retries the deferred update. */
    @Override
    public final void onDownloadChanged() {
        run();
    }
}
