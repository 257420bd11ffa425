/*
 * Performs one background action of the queue, chosen by phase: 0 runs the download loop, 1 calls
 * the listeners, 2 empties the queue, 3 calls ensureService, 4 calls pauseAll and any other value
 * calls resumeAll. The loop claims a queued job and saves under the queue's lock, downloads with
 * the lock released, then settles the job and saves again under the lock. The shared flags it uses
 * are read and written here only while the queue's monitor is held.
 */
package app.download;

import app.accessibility.TaskRunnable;

import okhttp3.Call;

import app.util.AudioUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class DownloadWorker implements Runnable {
    public final int phase;
    public final DownloadQueue manager;

    public DownloadWorker(DownloadQueue downloadQueue, int phase) {
        this.phase = phase;
        this.manager = downloadQueue;
    }

    /**
     * Snapshots the jobs, clears the map and saves, all under the lock. If saving throws
     * IllegalStateException, the snapshot is put back and the exception rethrown, so memory
     * matches what was saved. Only after a successful save does it bump revision and cancel any
     * active HTTP call. Outside the lock it passes the removed jobs to the control executor and
     * notifies.
     */
    private void flushQueue() {
        ArrayList removedJobs;
        DownloadQueue downloadQueue = this.manager;
        synchronized (downloadQueue) {
            LinkedHashMap downloadInfos = new LinkedHashMap(downloadQueue.jobs);
            removedJobs = new ArrayList(downloadQueue.jobs.values());
            downloadQueue.jobs.clear();
            try {
                downloadQueue.persist();
            } catch (IllegalStateException e) {
                downloadQueue.jobs.putAll(downloadInfos);
                throw e;
            }
            downloadQueue.revision++;
            Call httpCall = downloadQueue.activeCall;
            if (httpCall != null) {
                httpCall.cancel();
            }
        }
        downloadQueue.controlExecutor.execute(new TaskRunnable(17, downloadQueue, removedJobs));
        downloadQueue.notifyChanged();
    }

    public void run() {
        switch (this.phase) {
            case 0:
                DownloadQueue downloadQueue = this.manager;
                try {
                    // download queued jobs one after another until none is left or the queue stops
                    while (true) {
                        DownloadInfo job;
                        synchronized (downloadQueue) {
                            // Each pass checks these again, so the loop stops between jobs once
                            // the queue is not started, allowed is set or a hold exists.
                            if (!downloadQueue.started || downloadQueue.allowed || downloadQueue.isHeld()) {
                                break;
                            }
                            // Network state 1 sets allowed and ends the loop before any job is
                            // claimed, so no job changes state.
                            if (AudioUtil.networkState(downloadQueue.context) == 1) {
                                downloadQueue.allowed = true;
                                downloadQueue.notifyChanged();
                                break;
                            }
                            job = null;
                            // Claims the first entry in the map's iteration order that is not
                            // removed and is in state 1; with none, the loop ends.
                            Iterator it = downloadQueue.jobs.values().iterator();
                            while (it.hasNext()) {
                                DownloadInfo candidate = (DownloadInfo) it.next();
                                if (!candidate.removed && candidate.state == 1) {
                                    job = candidate;
                                    break;
                                }
                            }
                            if (job == null) {
                                break;
                            }
                            downloadQueue.stoppingId = job.id;
                            downloadQueue.pendingStop = false;
                            job.state = 2;
                            job.errorMessage = "";
                            // The job is saved as state 2 before any bytes move; if that save
                            // fails, the job becomes 4 with a storage message and the queue stops.
                            try {
                                downloadQueue.persist();
                            } catch (IllegalStateException e) {
                                job.state = 4;
                                job.errorMessage = "The queue could not be saved. Free storage, then retry.";
                                downloadQueue.stoppingId = null;
                                downloadQueue.started = false;
                                downloadQueue.notifyChanged();
                                break;
                            }
                        }
                        downloadQueue.notifyChanged();
                        try {
                            // The download runs without the queue's lock, so other threads can
                            // change flags, the job or activeCall meanwhile.
                            downloadQueue.downloadJob(job);
                        } catch (Exception e) {
                            boolean networkError = e instanceof DownloadInterruptedException;
                            boolean offline = networkError && AudioUtil.networkState(downloadQueue.context) == 1;
                            synchronized (downloadQueue) {
                                // Settles the job only if it is still the same object in the map
                                // and not complete. A removed job gets 3. A
                                // DownloadInterruptedException while held, stopped or already back
                                // at 1 leaves state 1 and its message. One while allowed,
                                // pendingStop or network state 1 requeues it with the message
                                // cleared, and network state 1 also sets allowed.
                                if (downloadQueue.jobs.get(job.id) == job && !job.isComplete()) {
                                    if (job.removed) {
                                        job.state = 3;
                                    } else if (networkError && (downloadQueue.isHeld() || !downloadQueue.started || job.state == 1)) {
                                        job.state = 1;
                                    } else if (networkError && (downloadQueue.allowed || downloadQueue.pendingStop || offline)) {
                                        if (offline) {
                                            downloadQueue.allowed = true;
                                        }
                                        job.state = 1;
                                        job.errorMessage = "";
                                    } else {
                                        // Any other failure gives state 4, with the message chosen
                                        // by exception type: a DownloadException's own text, the
                                        // queue-save text for IllegalStateException, the file-save
                                        // text for another IOException that is not an
                                        // interruption, and the resume hint otherwise.
                                        job.state = 4;
                                        job.errorMessage = e instanceof DownloadException ? e.getMessage() : e instanceof IllegalStateException ? "The queue could not be saved. Free storage, then retry." : (e instanceof IOException && !networkError) ? "The download file could not be saved. Check storage, then retry." : "Download interrupted. Retry to resume the partial file.";
                                    }
                                }
                            }
                        } finally {
                            // Clears the running-job markers and progress on every outcome. A job
                            // replaced in or taken out of the map during the download has its
                            // partial data discarded, and a failed save clears started so the next
                            // pass ends the loop.
                            synchronized (downloadQueue) {
                                downloadQueue.stoppingId = null;
                                downloadQueue.activeCall = null;
                                job.progress = 0.0d;
                                if (downloadQueue.jobs.get(job.id) != job) {
                                    downloadQueue.discardPartial(job);
                                }
                                try {
                                    downloadQueue.persist();
                                } catch (IllegalStateException e) {
                                    downloadQueue.started = false;
                                }
                            }
                            downloadQueue.notifyChanged();
                        }
                    }
                } finally {
                    synchronized (downloadQueue) {
                        // Runs on every exit, even by exception; scheduled is cleared and
                        // startNext called under one lock, so no other locked code sees the flag
                        // cleared before startNext runs.
                        downloadQueue.scheduled = false;
                        downloadQueue.startNext();
                    }
                    downloadQueue.notifyChanged();
                }
                return;
            case 1:
                for (Runnable run : this.manager.listeners) {
                    run.run();
                }
                return;
            case 2:
                flushQueue();
                return;
            case 3:
                this.manager.ensureService();
                return;
            case 4:
                this.manager.pauseAll();
                return;
            default:
                this.manager.resumeAll();
                return;
        }
    }
}
