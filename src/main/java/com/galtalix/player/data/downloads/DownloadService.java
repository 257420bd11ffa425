/*
 * Keeps the shared download queue running inside a foreground service while jobs remain. Each
 * start command puts up a placeholder notification, fetches the queue once, registers the listener
 * and network monitor, marks the queue started and kicks the worker. After every queue change,
 * onQueueChanged takes a snapshot under the queue's lock and either redraws the progress
 * notification or ends the service. onDestroy clears the started flag and cancels the active call
 * so the worker can return its job. The queue object itself is the lock shared with the worker for
 * started, allowed and the job map.
 */
package com.galtalix.player.data.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Formatter;

import com.galtalix.player.R;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.accessibility.PlatformApi;
import app.content.NetworkListener;
import app.content.NetworkMonitor;
import app.download.DownloadInfo;
import app.download.DownloadQueue;
import app.download.NotificationHelper;
import app.util.AudioUtil;

/**
 * Foreground service that keeps the download queue running: it marks the queue started, starts
 * its worker, suspends it while offline, shows the progress notification and stops itself when
 * nothing is left to transfer. The transfer itself runs on the queue's own thread.
 */
public final class DownloadService extends Service implements NetworkListener {
    /**
     * Also passed to manager.notify, so each progress update replaces the same notification
     * instead of adding a new one.
     */
    public static final int NOTIFICATION_ID = 6101;

    public DownloadQueue queue;
    public NetworkMonitor networkMonitor;
    /**
     * Newest startId, kept so stopSelfResult fails when a start command arrived after the stop
     * decision.
     */
    public int lastStartId;
    /** Runs on the main thread after every queue change. */
    public final Runnable queueListener = this::onQueueChanged;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // Foreground first, on every start, so the startForegroundService deadline is always met.
        goForeground(buildNotification("Downloads", "Preparing downloads", -1L, 0L));
        // Only the first start fetches the queue and registers callbacks; later starts reuse them,
        // so the listener and monitor are never doubled.
        if (queue == null) {
            try {
                queue = DownloadQueue.getInstance(this);
            } catch (IllegalStateException unavailable) {
                // If no queue is available, the service ends at once, after the foreground call
                // already made above.
                stopSelf();
                return START_NOT_STICKY;
            }
            queue.listeners.addIfAbsent(queueListener);
            // Passing this as the listener routes connectivity changes to onStatusChanged.
            networkMonitor = AudioUtil.observeNetwork(this, this);
        }
        synchronized (queue) {
            // started first: setMode does nothing until the queue is started. allowed means
            // "suspended while offline".
            queue.started = true;
            queue.allowed = AudioUtil.networkState(this) == 1;
        }
        // notifyChanged runs even when startNext starts nothing, so onQueueChanged replaces the
        // placeholder text or stops the service.
        queue.startNext();
        queue.notifyChanged();
        // The system does not recreate the service after a kill; ensureService and fresh start
        // commands bring it back.
        return START_NOT_STICKY;
    }

    @Override
    public void onStatusChanged(int state) {
        // queue stays null when getInstance failed, so early network callbacks are ignored.
        if (queue != null) queue.setMode(state);
    }

    public void onQueueChanged() {
        // Read once so the whole method works on one instance even if the field changes.
        DownloadQueue queue = this.queue;
        if (queue == null) return;
        boolean stop;
        String title = "Downloads";
        String text;
        long done = -1L;
        long total = 0L;
        // Counting and the stop decision share one lock with the worker, so they agree on a single
        // state of the jobs.
        synchronized (queue) {
            // Nothing to transfer (or a hold during playback or an update) and no transfer still
            // stopping: the service ends; release() and enqueue start it again.
            stop = (!queue.hasRunnable() || queue.isHeld()) && !queue.isStopping();
            // Cleared under the lock so the check after stopSelfResult can tell whether a start
            // command set it again.
            if (stop) queue.started = false;
            int queued = 0;
            int failed = 0;
            // Removed jobs are left out of the queued count; failed jobs are counted whether or
            // not they were removed.
            for (DownloadInfo job : queue.jobs.values()) {
                if (!job.removed && job.state == DownloadQueue.STATE_QUEUED) queued++;
                if (job.state == DownloadQueue.STATE_FAILED) failed++;
            }
            DownloadInfo running = queue.stoppingId == null ? null : queue.jobs.get(queue.stoppingId);
            StringBuilder line = new StringBuilder();
            if (queue.canStart()) {
                line.append("Waiting for connection");
            } else if (running != null) {
                title = running.title;
                done = running.bytesDownloaded;
                total = running.totalBytes;
                line.append(Formatter.formatFileSize(this, done));
                // Example: 5 MB of 20 MB at 1 MB per second gives "5 MB / 20 MB · 1 MB/s"; an
                // unknown total leaves just the first size.
                if (total > 0L) line.append(" / ").append(Formatter.formatFileSize(this, total));
                if (running.progress > 0.0d) {
                    line.append(" · ").append(Formatter.formatFileSize(this, (long) running.progress)).append("/s");
                }
            } else if (queue.isHeld()) {
                line.append("Waiting until playback ends");
            }
            // The separator appears only between parts: with no running job, 3 queued and 1 failed
            // the text is "3 queued · 1 failed".
            if (queued > 0) line.append(line.length() > 0 ? " · " : "").append(queued).append(" queued");
            if (failed > 0) line.append(line.length() > 0 ? " · " : "").append(failed).append(" failed");
            text = line.toString();
        }
        if (stop) {
            // The notification goes first so none is left behind once the service ends.
            stopForegroundNow();
            // A start command sent after this decision keeps the service alive and marks the
            // queue started again. Otherwise a job added since the decision starts a new service.
            if (stopSelfResult(lastStartId)) {
                boolean restart;
                synchronized (queue) {
                    // Restart only if no new start command set started again and an unheld job is
                    // still runnable.
                    restart = !queue.started && queue.hasRunnable() && !queue.isHeld();
                }
                if (restart) queue.ensureService();
            }
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) manager.notify(NOTIFICATION_ID, buildNotification(title, text, done, total));
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // The system's time limit for data-sync services (API 35): stop now; the queue keeps the
        // jobs and the next start from the app continues them.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        DownloadQueue queue = this.queue;
        if (queue != null) {
            synchronized (queue) {
                // The worker sees !started (shouldAbort) and puts its job back in the queue.
                queue.started = false;
                // Cancelling the in-flight call lets a worker blocked in I/O notice the abort
                // quickly.
                if (queue.activeCall != null) queue.activeCall.cancel();
            }
            // Removed before notifying so this dying service does not run its own stop logic
            // again.
            queue.listeners.remove(queueListener);
            queue.notifyChanged();
        }
        if (networkMonitor != null) networkMonitor.close();
        stopForegroundNow();
        super.onDestroy();
    }

    public void goForeground(Notification notification) {
        // Before API 29 the plain call is used with NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT >= 29) PlatformApi.startDownloadForeground(this, notification);
        else startForeground(NOTIFICATION_ID, notification);
    }

    public void stopForegroundNow() {
        // Both forms remove the notification; the flag constant exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) stopForeground(Service.STOP_FOREGROUND_REMOVE);
        else stopForeground(true);
    }

    /** done -1 shows no bar; a total of 0 shows an indeterminate bar. */
    public Notification buildNotification(String title, String text, long done, long total) {
        Notification.Builder builder;
        // The channel is created on every build so it exists before the first notification;
        // re-creating an existing channel only updates it.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = NotificationHelper.createDownloadsChannel();
            NotificationHelper.setDownloadChannelDescription(channel);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) manager.createNotificationChannel(channel);
            builder = NotificationHelper.createDownloadsNotificationBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        // A tap opens the Downloads page of the workspace.
        Intent open = new Intent(this, WorkspaceActivity.class)
                .putExtra("galtalix_open_downloads", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is set because recent Android versions require an explicit mutability
        // flag on PendingIntents.
        builder.setSmallIcon(R.drawable.galtalix_ic_file_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (done >= 0L) {
            // Progress is scaled to 1000: 3 MB of 4 MB gives 3000/4 = 750; with no total the bar
            // is indeterminate at 0.
            builder.setProgress(1000, total > 0L ? (int) Math.min(1000L, done * 1000L / total) : 0, total <= 0L);
        }
        return builder.build();
    }
}
