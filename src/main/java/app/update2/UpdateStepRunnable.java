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
     * Selects the step that run() performs. Steps chain by posting new instances with other
     * numbers, and any number not listed stages and commits the install.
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
                UpdateManager updateCheckWorker = this.manager;
                OtaUpdater otaUpdater = updateCheckWorker.environment;
                ServerPrefs config = updateCheckWorker.prefs;
                // Abandons the stored installer session, -1 when none was saved, then records the
                // decline.
                otaUpdater.abandonSessionQuietly(config.prefs.getInt("session", -1));
                config.declineUpdate(true);
                updateCheckWorker.reset();
                break;
            case 1:
                UpdateManager updateCheckWorker2 = this.manager;
                Handler handler = updateCheckWorker2.mainHandler;
                ServerPrefs config2 = updateCheckWorker2.prefs;
                AtomicBoolean atomicBoolean = updateCheckWorker2.cancelRequested;
                // Any failure in this block posts step 5 instead of propagating.
                try {
                    Response response = updateCheckWorker2.downloader.fetch(UpdateDownloader.manifestUrl(), 6, atomicBoolean);
                    byte[] body;
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // 262144 bytes (256 KiB) and the cancel flag are passed to the copier.
                        UpdateDownloader.copyResponse(response, out, 262144L, -1L, null, atomicBoolean);
                        body = out.toByteArray();
                    } catch (Throwable t) {
                        // Closes the response before rethrowing and keeps a close failure as
                        // suppressed, so the original error is the one reported.
                        try {
                            response.close();
                        } catch (Throwable suppressed) {
                            t.addSuppressed(suppressed);
                        }
                        throw t;
                    }
                    response.close();
                    // Receives the installed version code and the last stored sequence, which is 0
                    // when none was stored.
                    UpdateManifest update = UpdateManifest.parseAndVerify(
                            body,
                            updateCheckWorker2.publicKey,
                            updateCheckWorker2.environment.getInstalledVersionCode(),
                            config2.prefs.getInt("sequence", 0));
                    // A cancelled check neither stores the sequence nor posts the result.
                    if (!atomicBoolean.get()) {
                        SharedPreferences.Editor editor = config2.prefs.edit();
                        int sequence = update.count;
                        // The stored sequence only grows: a manifest with a lower count leaves the
                        // stored value unchanged.
                        int max = Math.max(sequence, config2.prefs.getInt("sequence", 0));
                        ServerPrefs.commitOrThrow(editor.putInt("sequence", max));
                        handler.post(new TaskRunnable(21, updateCheckWorker2, update.newer ? update : null));
                    }
                } catch (Exception e) {
                    handler.post(new UpdateStepRunnable(updateCheckWorker2, 5));
                }
                break;
            case 2:
                UpdateManager updateCheckWorker3 = this.manager;
                if (!updateCheckWorker3.destroyed && !updateCheckWorker3.cancelRequested.get() && updateCheckWorker3.autoInstall) {
                    updateCheckWorker3.showDialog();
                    // State 3 is the only state in which ProgressRunnable updates the dialog.
                    updateCheckWorker3.state = 3;
                    updateCheckWorker3.dialog.setMessage("Downloading update\u2026", updateCheckWorker3.availableUpdate.version + " \u00b7 Build " + updateCheckWorker3.availableUpdate.buildNumber);
                    updateCheckWorker3.dialog.setProgress(0L, updateCheckWorker3.availableUpdate.size);
                    updateCheckWorker3.dialog.setActions("", null, "Later", new UpdateStepRunnable(updateCheckWorker3, 17));
                    // The download runs as step 6 on the worker executor, off the main handler.
                    updateCheckWorker3.worker.execute(new UpdateStepRunnable(updateCheckWorker3, 6));
                    break;
                } else {
                    updateCheckWorker3.stopWaitingForIdle();
                    break;
                }
            case 3:
                UpdateManager updateCheckWorker4 = this.manager;
                // Does nothing once the state has moved on from 7.
                if (!updateCheckWorker4.destroyed && updateCheckWorker4.state == 7) {
                    updateCheckWorker4.dialog.setMessage("Waiting for Android", "If Android requests confirmation, finish the installation there.");
                    updateCheckWorker4.dialog.setActions("", null, "Continue using GALTALIX", new UpdateStepRunnable(updateCheckWorker4, 11));
                    break;
                }
                break;
            case 4:
                UpdateManager updateCheckWorker5 = this.manager;
                if (!updateCheckWorker5.destroyed) {
                    updateCheckWorker5.showFailure("Android could not install the update. You can retry from About.");
                    break;
                }
                break;
            case 5:
                UpdateManager updateCheckWorker6 = this.manager;
                if (!updateCheckWorker6.cancelRequested.get() && !updateCheckWorker6.destroyed) {
                    // Only user-initiated checks show a message; the manager is reset either way.
                    if (updateCheckWorker6.userInitiated) {
                        updateCheckWorker6.activity.showToast("Could not check for updates. Try again later.");
                    }
                    updateCheckWorker6.reset();
                    break;
                }
                break;
            case 6:
                UpdateManager updateCheckWorker7 = this.manager;
                AtomicBoolean cancelSignal = updateCheckWorker7.cancelRequested;
                Handler h = updateCheckWorker7.mainHandler;
                try {
                    File dir = new File(updateCheckWorker7.activity.getFilesDir(), "updates");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException();
                    }
                    // Needs twice the update size plus 8 MiB, so a 50,000,000-byte update needs
                    // 108,388,608 usable bytes.
                    if (dir.getUsableSpace() < updateCheckWorker7.availableUpdate.size * 2L + 8388608L) {
                        throw new IOException();
                    }
                    updateCheckWorker7.downloadFile = new File(dir, "ExampleApp.apk.part");
                    // A leftover partial file is removed first, so nothing earlier remains at this
                    // path.
                    if (updateCheckWorker7.downloadFile.exists() && !updateCheckWorker7.downloadFile.delete()) {
                        throw new IOException();
                    }
                    updateCheckWorker7.downloader.downloadToFile(updateCheckWorker7.availableUpdate, updateCheckWorker7.downloadFile, new OverlayCallback(20, updateCheckWorker7), cancelSignal);
                    // After a cancel, neither verification nor a failure step follows.
                    if (!cancelSignal.get()) {
                        // Step 7 is posted before verification so the dialog shows the verifying
                        // status while verifyUpdate runs.
                        h.post(new UpdateStepRunnable(updateCheckWorker7, 7));
                        OtaUpdater otaUpdater2 = updateCheckWorker7.environment;
                        File file = updateCheckWorker7.downloadFile;
                        UpdateManifest update2 = updateCheckWorker7.availableUpdate;
                        otaUpdater2.verifyUpdate(file, update2);
                        // Reached only if verifyUpdate returns without throwing; any exception
                        // posts step 10 instead.
                        h.post(new UpdateStepRunnable(updateCheckWorker7, 9));
                    }
                    break;
                } catch (Exception e) {
                    h.post(new UpdateStepRunnable(updateCheckWorker7, 10));
                    break;
                }
            case 7:
                UpdateManager updateCheckWorker8 = this.manager;
                if (!updateCheckWorker8.cancelRequested.get()) {
                    if (updateCheckWorker8.dialog != null) {
                        updateCheckWorker8.state = 4;
                        UpdateDialog dialog = updateCheckWorker8.dialog;
                        UpdateManifest manifest = updateCheckWorker8.availableUpdate;
                        long size2 = manifest.size;
                        // Shows the progress as full once the download has finished.
                        dialog.setProgress(size2, size2);
                        updateCheckWorker8.dialog.setMessage("Verifying update\u2026", "Checking update files.");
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
                UpdateManager updateCheckWorker9 = this.manager;
                if (!updateCheckWorker9.cancelRequested.get() && !updateCheckWorker9.destroyed) {
                    // Keeps the dialog up for at least 1500 ms after dialogShownAt. After 400 ms
                    // the delay is 1100 ms; past 1500 ms it is 0; a negative elapsed time counts
                    // as 0 and gives 1500 ms.
                    updateCheckWorker9.mainHandler.postDelayed(new UpdateStepRunnable(updateCheckWorker9, 12), Math.max(0L, 1500L - Math.max(0L, SystemClock.elapsedRealtime() - updateCheckWorker9.dialogShownAt)));
                    break;
                }
                break;
            case 10:
                UpdateManager updateCheckWorker10 = this.manager;
                if (!updateCheckWorker10.cancelRequested.get() && !updateCheckWorker10.destroyed) {
                    updateCheckWorker10.showFailure("The update could not be verified or downloaded. Your current app is unchanged.");
                    break;
                }
                break;
            case 11:
                UpdateManager updateCheckWorker11 = this.manager;
                updateCheckWorker11.dismissDialog();
                WorkspaceAction runnable = updateCheckWorker11.finishCallback;
                // Cleared before running so the callback runs at most once; it is dropped even
                // when the manager is destroyed.
                updateCheckWorker11.finishCallback = null;
                if (runnable != null && !updateCheckWorker11.destroyed) {
                    runnable.run();
                    break;
                }
                break;
            case 12:
                UpdateManager updateCheckWorker12 = this.manager;
                if (!updateCheckWorker12.cancelRequested.get() && !updateCheckWorker12.destroyed) {
                    updateCheckWorker12.state = 5;
                    updateCheckWorker12.dialog.setMessage("Update verified", "Preparing installation\u2026");
                    updateCheckWorker12.dialog.setProgress(1L, 1L);
                    // Step 13 prompts the install 600 ms later.
                    updateCheckWorker12.mainHandler.postDelayed(new UpdateStepRunnable(updateCheckWorker12, 13), 600L);
                    break;
                }
                break;
            case 13:
                this.manager.promptInstall();
                break;
            case 14:
                UpdateManager updateCheckWorker13 = this.manager;
                // compareAndSet comes last, so the shared flag is claimed only when every other
                // check passes, and only one manager can hold it.
                if (!updateCheckWorker13.destroyed && updateCheckWorker13.autoInstall && updateCheckWorker13.pendingUpdate != null && updateCheckWorker13.state == 1 && !updateCheckWorker13.downloadQueue.isHeld() && !updateCheckWorker13.downloadQueue.isStopping() && UpdateManager.updateInProgress.compareAndSet(false, true)) {
                    UpdateManifest manifest2 = updateCheckWorker13.pendingUpdate;
                    UpdateStepRunnable runnable2 = updateCheckWorker13.idleListener;
                    if (!(runnable2 == null || updateCheckWorker13.downloadQueue == null)) {
                        updateCheckWorker13.downloadQueue.listeners.remove(runnable2);
                        updateCheckWorker13.idleListener = null;
                    }
                    updateCheckWorker13.pendingUpdate = null;
                    updateCheckWorker13.checking = true;
                    // Clears any earlier cancel before the manifest is handed on.
                    updateCheckWorker13.cancelRequested.set(false);
                    updateCheckWorker13.state = 2;
                    UpdateManager.activeUpdater = new WeakReference<>(updateCheckWorker13);
                    updateCheckWorker13.onManifestReceived(manifest2);
                    break;
                }
                break;
            case 15:
                this.manager.schedulePoll();
                break;
            case 16:
                UpdateManager updateCheckWorker14 = this.manager;
                // Set before the settings screen opens and reverted if it cannot be started.
                updateCheckWorker14.ready = true;
                try {
                    updateCheckWorker14.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + updateCheckWorker14.activity.getPackageName())));
                    break;
                } catch (RuntimeException e) {
                    updateCheckWorker14.ready = false;
                    updateCheckWorker14.showFailure("Android could not open update permissions. Try again from Settings > About.");
                    break;
                }
            case 17:
                UpdateManager.recordDecline(this.manager);
                break;
            case 18:
                this.manager.startInstall();
                break;
            case 19:
                UpdateManager updateCheckWorker15 = this.manager;
                Handler handler3 = updateCheckWorker15.mainHandler;
                // Acts only in state 9 while the dialog has window focus.
                if (updateCheckWorker15.state != 9 || !updateCheckWorker15.autoInstall || updateCheckWorker15.destroyed || updateCheckWorker15.dialog == null || !updateCheckWorker15.dialog.root.hasWindowFocus()) {
                    return;
                }
                if (!updateCheckWorker15.dialog.root.isLaidOut()) {
                    // Not yet laid out, so pollTask retries after 32 ms.
                    handler3.postDelayed(updateCheckWorker15.pollTask, 32L);
                    return;
                }
                Log.i("EXAMPLEAPP_OTA", "Success notice visible");
                handler3.postDelayed(updateCheckWorker15.dismissTask, updateCheckWorker15.feedbackDelay);
                break;
            default:
                UpdateManager updateCheckWorker16 = this.manager;
                Handler handler4 = updateCheckWorker16.mainHandler;
                OtaUpdater otaUpdater3 = updateCheckWorker16.environment;
                // Stays -1 if stageUpdate throws, so a session is abandoned only if one was
                // created.
                int sessionId = -1;
                try {
                    sessionId = otaUpdater3.stageUpdate(updateCheckWorker16.downloadFile, updateCheckWorker16.availableUpdate);
                    // A cancel during staging abandons the session instead of committing it.
                    if (updateCheckWorker16.cancelRequested.get()) {
                        otaUpdater3.abandonSessionQuietly(sessionId);
                    } else {
                        otaUpdater3.commitSession(sessionId, updateCheckWorker16.availableUpdate);
                        // Thirty seconds later, step 3 shows a waiting notice if the state is
                        // still 7.
                        handler4.postDelayed(new UpdateStepRunnable(updateCheckWorker16, 3), 30000L);
                    }
                } catch (Exception e) {
                    if (sessionId >= 0) {
                        otaUpdater3.abandonSessionQuietly(sessionId);
                    }
                    handler4.post(new UpdateStepRunnable(updateCheckWorker16, 4));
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
