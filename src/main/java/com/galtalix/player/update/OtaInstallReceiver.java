/*
 * Turns the broadcast the package installer sends for a committed self-update session into cleanup
 * and a notice for the user. A result counts only when its action is this app's own and its
 * session id matches the one stored in the update preferences. A failed status then abandons the
 * session and records the decline before anything is shown. UpdateManager gets the first chance to
 * present the result. Only when it declines does the receiver post a notification, for a pending
 * confirmation or a success.
 */
package com.galtalix.player.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import app.content.ServerPrefs;
import app.download.NotificationHelper;
import app.update2.UpdateManager;

import com.galtalix.player.R;
import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * Receives the result of the self-update installer session that OtaUpdater.commitSession
 * committed. A running update manager shows it first; otherwise a notification (id 1101 on the
 * galtalix_updates channel) asks for Android's confirmation or tells that the app was updated. A
 * failed install drops the session and records the failure for the next start.
 */
public final class OtaInstallReceiver extends BroadcastReceiver {

    /**
     * One fixed id for every notice posted here, so a success notice replaces an earlier
     * confirmation notice instead of appearing beside it.
     */
    public static final int NOTIFICATION_ID = 1101;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The expected action is the package name plus a suffix, so each application id listens
        // only for its own action; any other broadcast is ignored.
        if (!(context.getPackageName() + ".OTA_INSTALL_RESULT").equals(intent.getAction())) {
            return;
        }
        ServerPrefs prefs = new ServerPrefs(context, 1);
        // A missing extra gives -1, which the negative check below rejects before it could match
        // the stored id, which also defaults to -1.
        int sessionId = intent.getIntExtra("ota_session", -1);
        // Only the result of the session this app committed last is taken.
        if (sessionId < 0 || sessionId != prefs.prefs.getInt("session", -1)) {
            return;
        }
        // A missing status defaults to STATUS_FAILURE, so a malformed result takes the failure
        // path: the session is abandoned and the decline recorded.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        // The installer supplies this intent when the user must confirm; for other statuses it is
        // normally null.
        Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);

        // Pending user action is not a failure: the session has to stay open so the confirmation
        // intent can still complete it.
        if (status != PackageInstaller.STATUS_SUCCESS && status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            try {
                context.getPackageManager().getPackageInstaller().abandonSession(sessionId);
            } catch (RuntimeException ignored) {
                // The session is usually gone already after a failed install.
            }
            try {
                // This sits in its own try, so an exception from abandonSession cannot skip
                // recording the failure, and the reverse; both run before UpdateManager sees the
                // result.
                prefs.declineUpdate(false);
            } catch (RuntimeException ignored) {
            }
        }

        // True when a running update manager presented the result itself; the failure cleanup
        // above has already happened in either case.
        if (UpdateManager.onInstallResult(status, confirmation)) {
            return;
        }

        PendingIntent open;
        String title;
        String text;
        // A pending status without a confirmation intent falls through to the final else and shows
        // nothing.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION && confirmation != null) {
            // Using the session id as the request code keeps PendingIntents of different sessions
            // apart, and FLAG_UPDATE_CURRENT makes a repeat for the same session carry the newest
            // confirmation intent.
            open = PendingIntent.getActivity(context, sessionId, confirmation,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            title = "Update ready to install";
            text = "Android needs your confirmation to install the GALTALIX update.";
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            // NEW_TASK is needed because the activity is started from a notification rather than
            // from an activity; SINGLE_TOP reuses an instance already on top.
            Intent launch = new Intent(context, WorkspaceActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            open = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            title = "GALTALIX was updated";
            text = "Open GALTALIX to continue.";
        } else {
            // A failure is told on the next start ("The update was not installed").
            return;
        }

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service the result is dropped silently; the cleanup has already
        // run.
        if (notifications == null) {
            return;
        }
        Notification.Builder builder;
        // From API 26 a notification is not shown unless its channel exists, so the channel is
        // created before each post; creating an existing channel again leaves it in place.
        if (Build.VERSION.SDK_INT >= 26) {
            notifications.createNotificationChannel(NotificationHelper.createUpdatesChannel());
            builder = NotificationHelper.createUpdatesNotificationBuilder(context);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.galtalix_ic_refresh)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(open);
        notifications.notify(NOTIFICATION_ID, builder.build());
    }
}
