/*
 * Carries a sign-in result from the worker thread to the main thread: deliver stores it and posts
 * this task, and run reads it back. Credentials are saved before anything else is changed. Only if
 * that save works are the playlist name stored, the connection applied and the form closed. Every
 * failure goes through showError, which clears the connecting state so the form can be submitted
 * again.
 */
package app.connect;

import java.util.Locale;

import app.content.NetworkClient;
import app.content.StatusInfo;
import app.core.ContentTab;
import app.ui.SearchFormBuilder;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * The result of a sign-in check (RestoreTask 4). On the main thread: an active account is saved
 * to secure storage and applied, the dialog closes and the start section opens; anything else
 * puts the reason under the form and lets the user try again. A result that arrives after the
 * dialog closed is dropped.
 */
public final class ConnectCallback implements Runnable {
    public final SearchFormBuilder form;
    public final ContentTab credentials;
    /** The server address as typed (trimmed). */
    public final String serverText;
    /**
     * Volatile because deliver writes it on the worker thread and run reads it on the main thread.
     */
    public volatile Object result;

    /** flag is passed as false by the sign-in form, its only caller, and is not read. */
    public ConnectCallback(SearchFormBuilder form, ContentTab credentials, boolean flag, String serverText) {
        this.form = form;
        this.credentials = credentials;
        this.serverText = serverText;
    }

    /** Called on the worker thread with a StatusInfo or the exception of the attempt. */
    public void deliver(Object result) {
        this.result = result;
        form.activity.mainHandler.post(this);
    }

    @Override
    public void run() {
        WorkspaceActivity activity = form.activity;
        // Checked first so that nothing below touches the views of a closed dialog or a dead
        // activity.
        if (!form.ready || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Object outcome = result;
        String error;
        if (outcome instanceof StatusInfo && ((StatusInfo) outcome).enabled) {
            try {
                ContentTab store = activity.sessionStore;
                // The secure store is created on the first successful sign-in and kept on the
                // activity for later use.
                if (store == null) {
                    store = new ContentTab(activity);
                    activity.sessionStore = store;
                }
                store.saveCredentials(credentials);
            } catch (IllegalStateException storageFailure) {
                // A storage failure stops the sign-in before anything is applied and shows the
                // exception's message.
                showError(storageFailure.getMessage());
                return;
            }
            // The name is saved and the connection applied before the overlay is popped, so
            // openStartSection runs after applyConnection.
            activity.appPrefs.saveString("playlist_title", form.nameField.getText().toString().trim());
            activity.applyConnection(credentials);
            activity.popOverlay();
            activity.openStartSection();
            return;
        }
        if (outcome instanceof StatusInfo) {
            String status = ((StatusInfo) outcome).message.trim();
            // An empty status, or one reading "active" without enabled set, gets the generic
            // message. For example, "Banned" gives "Sign-in failed: this account is banned."
            error = status.isEmpty() || "active".equalsIgnoreCase(status)
                    ? "Sign-in failed. Check the username and password."
                    : "Sign-in failed: this account is " + status.toLowerCase(Locale.ROOT) + ".";
        } else if (outcome instanceof Exception) {
            error = NetworkClient.errorMessage((Exception) outcome);
        } else {
            // Anything that is neither a StatusInfo nor an Exception, such as null, falls back to
            // naming the typed server.
            error = "Could not connect to " + serverText + ". Try again.";
        }
        showError(error);
    }

    private void showError(String message) {
        // connecting is cleared before updateState, so the form's state reflects that no attempt
        // is in progress.
        form.connecting = false;
        form.updateState();
        form.errorText.setText(message);
        form.errorText.setTextColor(-38022);
    }
}
