/*
 * Runs one of several unrelated background or main-thread steps, chosen by kind, with up to three
 * untyped arguments whose meaning depends on the kind. Background kinds catch their own failures
 * and pass a result or message on, to a callback, a holder, or a MessageTask posted to the UI
 * thread. UI kinds first check that the activity is still alive. Kind 9 schedules kind 12 to
 * remove the splash, and kinds with no case do nothing.
 */
package app.accessibility;

/**
 * Background and UI-thread steps selected by kind.
 */
public final class RestoreTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public RestoreTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                // Sign-in check on the API client's executor: the account status of the typed
                // credentials, or the failure, goes to the form's callback.
                app.core.ContentTab credentials = (app.core.ContentTab) second;
                Object result;
                try {
                    // The caught exception itself becomes the result, so the callback receives
                    // either the fetched value or the Exception and must tell them apart.
                    result = new app.dispatch.PayloadMapper(4).fetch(credentials);
                } catch (Exception e) {
                    result = e;
                }
                ((app.connect.ConnectCallback) third).deliver(result);
                break;
            }
            case 5: {
                // Account panel status on the API client's executor; null when it cannot be read.
                app.content.StatusInfo status;
                try {
                    status = (app.content.StatusInfo) new app.dispatch.PayloadMapper(4).fetch((app.core.ContentTab) third);
                } catch (Exception e) {
                    // Every exception type maps to the same null, so the holder gets no detail
                    // about what failed.
                    status = null;
                }
                ((app.update.SecretKeyHolder) second).deliver(status);
                break;
            }
            case 9: {
                // End of start-up on the UI thread: apply the stored login, report a secure storage
                // problem, drop the splash and open the first section.
                com.galtalix.player.workspace.WorkspaceActivity activity = (com.galtalix.player.workspace.WorkspaceActivity) first;
                app.core.ContentTab store = (app.core.ContentTab) second;
                app.core.ContentTab credentials = (app.core.ContentTab) third;
                // This step runs once start-up work has finished, so the activity may already be
                // closing; nothing is applied to an activity that is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    break;
                }
                activity.sessionStore = store;
                // If the stored credentials are incomplete, this step is skipped and the
                // connection stays unchanged.
                if (credentials.isComplete()) {
                    activity.applyConnection(credentials);
                }
                android.widget.FrameLayout splash = activity.splashOverlay;
                if (splash != null) {
                    // The field is cleared before fading, so a second run of this step finds null
                    // and starts no second fade or removal.
                    activity.splashOverlay = null;
                    if (app.ui.MotionUtils.animationsEnabled(activity)) {
                        // The view fades over 220 ms and kind 12 then detaches it; without
                        // animations it is detached at once.
                        splash.animate().alpha(0f).setDuration(220L).withEndAction(new RestoreTask(splash, null, null, 12)).start();
                    } else {
                        new RestoreTask(splash, null, null, 12).run();
                    }
                }
                // The section opens whether or not a storage error follows.
                activity.openStartSection();
                String storageError = (String) store.tertiary;
                // Both null and an empty string mean there is no storage problem.
                if (storageError != null && !storageError.isEmpty()) {
                    activity.showToast(storageError);
                }
                break;
            }
            case 10:
                // Closes the anchored popup: the same steps as an overlay's close task, with no
                // callback.
                new app.content.ContentTask(first, second, null, third, 4).run();
                break;
            case 13:
                // The account panel closed: a status that arrives later is not shown.
                ((app.player.AccountPanel) first).open = false;
                break;
            case 12: {
                // Removes a faded-out view from its parent.
                android.view.View view = (android.view.View) first;
                // A view that is already detached, or whose parent is not a ViewGroup, is left as
                // it is.
                if (view.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
                break;
            }
            case 7: {
                // Backup export on its own thread: the backup document goes to the picked file,
                // then the result is shown on the main thread.
                app.ui.SettingsPage page = (app.ui.SettingsPage) first;
                String message;
                // try-with-resources closes the stream on success and on failure. openOutputStream
                // may return null, which is turned into an IOException so it takes the failure
                // path.
                try (java.io.OutputStream stream = page.activity.getContentResolver().openOutputStream((android.net.Uri) second)) {
                    if (stream == null) {
                        throw new java.io.IOException("No destination");
                    }
                    // The backup text is written as UTF-8 bytes in a single write.
                    stream.write(((app.backup.SettingsBackup) third).exportBackup().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    message = "Backup saved";
                } catch (Exception e) {
                    message = "Could not save the backup";
                }
                // The result is posted to the main thread because this code runs on its own
                // thread. Export uses MessageTask kind 1 and import uses kind 2.
                page.activity.runOnUiThread(new app.ui.MessageTask(page, message, 1));
                break;
            }
            case 8: {
                // Backup import on its own thread, after the confirmation: the checked document
                // (third) replaces the library data and settings; the page reloads afterwards.
                app.ui.SettingsPage page = (app.ui.SettingsPage) first;
                String message;
                try {
                    ((app.backup.SettingsBackup) second).importBackup((String) third);
                    message = "Backup restored";
                } catch (IllegalStateException e) {
                    message = "The connection changed. Open Import again for this connection.";
                } catch (Exception e) {
                    message = "Could not restore this backup.";
                }
                page.activity.runOnUiThread(new app.ui.MessageTask(page, message, 2));
                break;
            }
            case 11: {
                // End of adding a batch of downloads, on the main thread: the summary, unless the
                // activity is gone or the connection changed meanwhile.
                com.galtalix.player.workspace.WorkspaceActivity activity = (com.galtalix.player.workspace.WorkspaceActivity) first;
                // The profiles are compared by identity, so a different profile object, even an
                // equal one, suppresses the summary.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.connectionProfile == second) {
                    activity.showToast((String) third);
                }
                break;
            }
            default:
                break;
        }
    }
}
