/*
 * Keeps a saved, ordered queue of video download jobs and transfers them one at a time into
 * app-specific external storage, resuming partial files with HTTP Range requests. Public methods
 * change job flags under the queue's monitor, save the whole job list to encrypted preferences,
 * roll the flags back if that save fails, then post change notifications and ask for the service
 * or a worker to run. Only one worker is submitted at a time, to a single-thread transfer
 * executor; the worker marks a job running, records its id in stoppingId and calls downloadJob,
 * which streams into a .part file and renames it when complete. Transfers check shouldAbort
 * between steps, and pausing, holds and mode changes cancel the active OkHttp call so that a
 * blocked read returns at once.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.galtalix.player.data.downloads.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.NetworkClient;

public final class DownloadQueue {
    /**
     * Job states saved with each job; only QUEUED and RUNNING jobs that are not flagged removed
     * count as runnable.
     */
    public static final int STATE_QUEUED = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * The one mode value setMode tests for; passing it sets allowed, which stops transfers rather
     * than starting them.
     */
    public static final int MODE_RUNNING = 1;

    private static final String KEY_JOBS = "jobs";
    private static final int IO_BUFFER_SIZE = 256 * 1024;
    /**
     * Free space that must remain after writing: a transfer is refused or stopped once usable
     * space would fall below 32 MiB.
     */
    private static final long RECLAIM_RESERVE_BYTES = 32L * 1024L * 1024L;

    /**
     * Process-wide queue built lazily by getInstance; the constructor is public, so a second
     * instance would keep its own state over the same preferences file.
     */
    public static DownloadQueue instance;

    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Jobs keyed by id in insertion order, which is the order the worker scans when picking the
     * next job. All reads and writes happen while holding this queue's monitor.
     */
    public final LinkedHashMap<String, DownloadInfo> jobs = new LinkedHashMap<>();
    /**
     * One thread, so worker loops and hold actions run strictly one after another.
     */
    public final ExecutorService transferExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService controlExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Hold owners compared by identity; while any entry exists no worker is scheduled and
     * shouldAbort stops the current transfer.
     */
    public final IdentityHashMap<Object, Object> holds = new IdentityHashMap<>();
    public boolean started;
    /**
     * True blocks transfers: startNext and the worker run only while it is false, and shouldAbort
     * returns true once it is set.
     */
    public boolean allowed;
    /**
     * Set when a worker has been submitted, so repeated startNext calls do not queue a second one;
     * the worker clears it when it finds nothing to run.
     */
    public boolean scheduled;
    /**
     * Bumped by pauseAll so that an enqueue carrying an older revision returns null instead of
     * adding a job.
     */
    public long revision;
    /**
     * Id of the job the worker is transferring, or null; enqueue and discardPartial treat that
     * job's files as in use.
     */
    public String stoppingId;
    public Call activeCall;
    public boolean pendingStop;

    /**
     * Synchronized on the class, so two threads cannot each build a queue; the application context
     * is kept so no activity is retained.
     */
    public static synchronized DownloadQueue getInstance(Context context) {
        if (instance == null) instance = new DownloadQueue(context.getApplicationContext());
        return instance;
    }

    public DownloadQueue(Context appContext) {
        context = appContext;
        try {
            // The AES-256-GCM master key and AES-256-SIV/GCM schemes encrypt both preference keys
            // and values; any failure while creating storage or reading the saved list becomes one
            // IllegalStateException.
            MasterKey.Builder key = new MasterKey.Builder(appContext);
            key.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            prefs = EncryptedSharedPreferences.create(appContext, "galtalix_download_queue_secure", key.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            // The saved JSON array (an empty array when nothing is stored) is parsed by
            // AppHelpers, and jobs are put back in saved order, preserving queue order.
            for (Object item : android.support.v4.media.session.AppHelpers.readDownloadQueue(prefs.getString(KEY_JOBS, "[]"))) {
                DownloadInfo info = (DownloadInfo) item;
                // A job saved while transferring is queued again: the worker only starts queued jobs.
                if (info.state == STATE_RUNNING) info.state = STATE_QUEUED;
                jobs.put(info.id, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Secure download storage is unavailable. Restart the app and try again.");
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters; masking with 0xff
     * keeps negative bytes positive, so byte -1 prints as ff rather than a sign-extended value.
     */
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(64);
            for (byte b : digest) out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Download identity is unavailable.");
        }
    }

    /**
     * Builds the same id that enqueue would, so it answers whether that identity and path are
     * already queued; an identity that is already 64 hex characters is used as is rather than
     * hashed again.
     */
    public synchronized boolean contains(String punctuationIdentity, String relativePath) {
        return punctuationIdentity != null && relativePath != null
                && jobs.containsKey(hash((punctuationIdentity.matches("[a-f0-9]{64}")
                ? punctuationIdentity : hash(punctuationIdentity)) + "\n" + relativePath));
    }

    /**
     * For a known completed job, returns the final file only if it is non-empty and matches
     * totalBytes, where 0 means the size was never learned. Otherwise a 64-hex id is looked up
     * directly in the download directory, returning the first non-empty file that
     * DownloadFileFilter accepts; any other id, or a storage error, gives null.
     */
    public synchronized File getCompletedFile(String id) {
        DownloadInfo job = jobs.get(id);
        try {
            if (job != null && job.isComplete()) {
                File file = getJobFile(job, false);
                return file.isFile() && file.length() > 0L
                        && (job.totalBytes == 0L || file.length() == job.totalBytes)
                        ? file : null;
            }
            if (!id.matches("[a-f0-9]{64}")) return null;
            File[] matches = getDownloadDir().listFiles(new DownloadFileFilter(id));
            if (matches != null && matches.length > 0 && matches[0].length() > 0L) return matches[0];
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes a .part file only once its job is no longer in the map and is not the one being
     * transferred; the worker calls this after clearing stoppingId, so a job dropped mid-transfer
     * loses its partial file there.
     */
    public synchronized void discardPartial(DownloadInfo job) {
        if (!jobs.containsKey(job.id) && !job.id.equals(stoppingId)) {
            try {
                File partial = getJobFile(job, true);
                if (partial.isFile()) {
                    partial.delete();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Only http and https addresses, a non-empty identity and a path of the form movie:123 or
     * episode:45 are accepted; everything else is rejected before any state changes.
     */
    public String enqueue(String streamUrl, String title, String punctuationIdentity,
                          String relativePath, String extension, long expectedRevision) {
        if (streamUrl == null || (!streamUrl.startsWith("https://")
                && !streamUrl.startsWith("http://")) || punctuationIdentity == null
                || punctuationIdentity.isEmpty()
                || relativePath == null || !relativePath.matches("(?:movie|episode):[0-9]+")) {
            throw new IllegalArgumentException("This item cannot be downloaded.");
        }
        String identity = punctuationIdentity.matches("[a-f0-9]{64}")
                ? punctuationIdentity : hash(punctuationIdentity);
        // The id joins the hashed identity and path with a newline and hashes again, so the same
        // item always maps to the same job and file name.
        String id = hash(identity + "\n" + relativePath);
        synchronized (this) {
            // A negative expectedRevision skips the check; any other value must equal revision, so
            // a request prepared before pauseAll is dropped.
            if (expectedRevision >= 0L && expectedRevision != revision) return null;
            // A duplicate request returns the existing id without touching that job.
            if (jobs.containsKey(id)) return id;
            if (id.equals(stoppingId)) throw new IllegalStateException("This download is stopping. Try adding it again in a moment.");
            DownloadInfo job = new DownloadInfo();
            job.id = id;
            // The fields store identity, path, stream address and extension in url, filePath,
            // description and thumbnailUrl respectively; the rest of this class reads them under
            // those names.
            job.url = identity;
            job.filePath = relativePath;
            job.description = streamUrl;
            job.title = title == null || title.trim().isEmpty() ? "Video"
                    : title.trim();
            String safeExtension = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
            // An extension of 1 to 5 lowercase letters or digits is kept, for example MKV becomes
            // mkv; anything else, including null, falls back to mp4, which keeps file names
            // predictable.
            job.thumbnailUrl = safeExtension.matches("[a-z0-9]{1,5}")
                    ? safeExtension : "mp4";
            try {
                // A leftover .part for this id would be appended to by a Range resume, so it must
                // be gone before the job is added.
                File staleFile = getJobFile(job, true);
                if (staleFile.exists() && !staleFile.delete()) throw new IOException();
            } catch (IOException e) {
                throw new IllegalStateException("The unfinished file could not be cleared. Check storage and try again.");
            }
            jobs.put(id, job);
            // The job is only kept if the save succeeds, so memory never holds a job the stored
            // list lacks.
            try {
                persist();
            } catch (IllegalStateException e) {
                jobs.remove(id);
                throw e;
            }
        }
        notifyChanged();
        ensureService();
        return id;
    }

    /**
     * Pausing always applies; resuming applies only to a paused (removed) or failed job, and a
     * resume of a queued or running job returns without notifying. Completed or unknown ids are
     * ignored.
     */
    public void setPaused(String id, boolean paused) {
        synchronized (this) {
            DownloadInfo job = jobs.get(id);
            if (job == null || job.isComplete()) return;
            if (paused || job.removed || job.state == STATE_FAILED) {
                String oldMessage = job.errorMessage;
                boolean oldHeld = job.removed;
                int oldState = job.state;
                job.removed = paused;
                job.state = paused ? STATE_PAUSED : STATE_QUEUED;
                job.errorMessage = "";
                // The three changed fields are saved first and restored on failure, so the stored
                // state and memory stay equal.
                try {
                    persist();
                } catch (IllegalStateException e) {
                    job.removed = oldHeld;
                    job.state = oldState;
                    job.errorMessage = oldMessage;
                    throw e;
                }
                // Cancelling the live call makes the blocked read fail, and shouldAbort then sees
                // the removed flag and stops the transfer.
                if (id.equals(stoppingId) && activeCall != null) activeCall.cancel();
            } else {
                return;
            }
        }
        notifyChanged();
    }

    public void resumeAll() {
        synchronized (this) {
            // Saves removed, state and errorMessage of every job so a failed save can put them
            // back.
            IdentityHashMap<DownloadInfo, DownloadInfo> oldState = snapshot();
            for (DownloadInfo job : jobs.values()) {
                // Only paused or failed unfinished jobs are re-queued; running and completed jobs
                // keep their state.
                if (!job.isComplete() && (job.removed || job.state == STATE_FAILED)) {
                    job.removed = false;
                    job.state = STATE_QUEUED;
                    job.errorMessage = "";
                }
            }
            try {
                persist();
            } catch (IllegalStateException e) {
                restoreJobs(oldState);
                throw e;
            }
        }
        notifyChanged();
        ensureService();
    }

    public void pauseAll() {
        synchronized (this) {
            IdentityHashMap<DownloadInfo, DownloadInfo> oldState = snapshot();
            for (DownloadInfo job : jobs.values()) {
                if (!job.isComplete()) {
                    job.removed = true;
                    job.state = STATE_PAUSED;
                    job.errorMessage = "";
                }
            }
            try {
                persist();
            } catch (IllegalStateException e) {
                restoreJobs(oldState);
                throw e;
            }
            // Revision rises only after a successful save, so enqueue calls bound to the old
            // revision are rejected from then on.
            revision++;
            // Cancelling the live call stops the current transfer promptly instead of at the next
            // buffer.
            if (activeCall != null) activeCall.cancel();
        }
        notifyChanged();
    }

    public void hold(Object owner, Runnable action) {
        Object token = new Object();
        synchronized (this) {
            // Owners are compared by identity. The action is queued on the single transfer thread,
            // so it runs only after the current worker has stopped and returned.
            // DownloadRunnable then runs it on the main thread; the hold lasts until release(owner).
            holds.put(owner, token);
            if (activeCall != null) activeCall.cancel();
        }
        // The token is passed along with the owner and phase 0 to DownloadRunnable.
        transferExecutor.execute(new DownloadRunnable(this, owner, token, action, 0));
        notifyChanged();
    }

    public void release(Object owner) {
        synchronized (this) {
            // Removing the last owner lifts the hold, and ensureService then restarts transfers if
            // any job is runnable.
            holds.remove(owner);
        }
        notifyChanged();
        ensureService();
    }

    public void setMode(int nextMode) {
        boolean changed;
        synchronized (this) {
            // Mode changes before the service has started are ignored.
            if (!started) return;
            // Mode 1 suspends transfers; any other mode lets queued jobs run again.
            boolean nextAllowed = nextMode == MODE_RUNNING;
            changed = allowed != nextAllowed;
            allowed = nextAllowed;
            // When transfers become blocked while one is in progress, the call is cancelled so the
            // worker leaves downloadJob through shouldAbort.
            if (allowed && stoppingId != null) {
                pendingStop = true;
                if (activeCall != null) activeCall.cancel();
            }
            // When transfers are unblocked, a worker is scheduled if queued work exists.
            if (!allowed) startNext();
        }
        if (changed) notifyChanged();
    }

    /**
     * Does nothing without runnable work or while held. Once started, it only schedules a worker;
     * otherwise it starts DownloadService, using the foreground path on API 26 and later.
     */
    public void ensureService() {
        synchronized (this) {
            if (!hasRunnable() || isHeld()) return;
            if (started) {
                startNext();
                return;
            }
        }
        try {
            Intent intent = new Intent(context, DownloadService.class);
            if (Build.VERSION.SDK_INT < 26) context.startService(intent);
            else NotificationHelper.startDownloadForegroundService(context, intent);
        } catch (RuntimeException e) {
            // If the service cannot start, queued jobs get a message telling the user to open
            // Downloads; this message is not saved.
            synchronized (this) {
                for (DownloadInfo job : jobs.values()) {
                    if (job.state == STATE_QUEUED) job.errorMessage = "Open Downloads to continue.";
                }
            }
            notifyChanged();
        }
    }

    /**
     * A job counts if it is not flagged removed and is queued or running; running is included
     * because jobs saved mid-transfer may still carry that state in memory.
     */
    public synchronized boolean hasRunnable() {
        for (DownloadInfo job : jobs.values()) {
            if (!job.removed && (job.state == STATE_QUEUED || job.state == STATE_RUNNING)) {
                return true;
            }
        }
        return false;
    }

    public void startNext() {
        synchronized (this) {
            // All five conditions must hold; scheduled then stays true until a worker finds no
            // job, so at most one worker is submitted at a time.
            if (!scheduled && started && !allowed && !isHeld() && hasRunnable()) {
                scheduled = true;
                transferExecutor.execute(new app.download.DownloadWorker(this, 0));
            }
        }
    }

    public synchronized boolean isHeld() {
        return !holds.isEmpty();
    }

    public synchronized boolean canStart() {
        return started && allowed && hasRunnable();
    }

    public synchronized boolean isStopping() {
        return stoppingId != null;
    }

    /**
     * True when the job was removed or replaced in the map (compared by reference), paused,
     * blocked by allowed, held, or the service has not started. Every transfer step checks it
     * while holding the monitor.
     */
    public synchronized boolean shouldAbort(DownloadInfo job) {
        return jobs.get(job.id) != job || job.removed || allowed || isHeld() || !started;
    }

    public void downloadJob(DownloadInfo job) throws IOException {
        File destination = getJobFile(job, false);
        File partial = getJobFile(job, true);
        // A non-empty final file means an earlier run finished; it is accepted only if it matches
        // the recorded size, and then marked complete without any network request.
        if (destination.isFile() && destination.length() > 0L) {
            synchronized (this) {
                if (shouldAbort(job)) throw new DownloadInterruptedException();
                if (job.totalBytes > 0L && destination.length() != job.totalBytes) {
                    throw new DownloadException("The saved video has changed. Remove it from storage before downloading again.");
                }
                job.bytesDownloaded = destination.length();
                job.totalBytes = job.bytesDownloaded;
                job.state = STATE_COMPLETED;
            }
            return;
        }
        // Bytes already in the .part file become the resume offset.
        long existing = partial.isFile() ? partial.length() : 0L;
        Request.Builder builder;
        try {
            builder = new Request.Builder();
            builder.url(job.description);
            // Asking for identity encoding keeps the body as stored bytes, so lengths and Range
            // offsets refer to file bytes.
            builder.header("Accept-Encoding", "identity");
        } catch (IllegalArgumentException e) {
            throw new DownloadException("The download address is invalid.");
        }
        if (existing > 0L) {
            builder.header("Range", "bytes=" + existing + "-");
            // If-Range prefers a strong ETag saved in name and falls back to the Last-Modified
            // value saved in type; a weak ETag starting with W/ is not sent.
            if (!job.name.isEmpty() && !job.name.startsWith("W/")) {
                builder.header("If-Range", job.name);
            } else if (!job.type.isEmpty()) {
                builder.header("If-Range", job.type);
            }
        }
        OkHttpClient client = NetworkClient.getInstance(context).client;
        Request request = builder.build();
        Call call = client.newCall(request);
        synchronized (this) {
            // The call is published before the abort check under one lock, so a pause either
            // happens first and is seen here, or happens after and can cancel this call.
            activeCall = call;
            if (shouldAbort(job)) {
                call.cancel();
                throw new DownloadInterruptedException();
            }
        }
        try {
            Response executed;
            try {
                executed = call.execute();
            } catch (IOException e) {
                // Network failures become interruptions; the worker marks the job failed only if
                // it was not deliberately stopped.
                throw new DownloadInterruptedException(e);
            }
            try (Response response = executed) {
                ResponseBody body = response.body();
                long contentLength = body != null ? body.contentLength() : -1L;
                RangeInfo range;
                String etag;
                String lastModified;
                try {
                    String contentRange = response.header("Content-Range");
                    // RangeInfo reports the offset this response starts at, the full size, and
                    // whether the file is already complete, based on the status code,
                    // Content-Range and length.
                    range = RangeInfo.parse(response.code(), existing, contentRange, contentLength);
                    String value = response.header("ETag");
                    etag = value != null ? value : "";
                    value = response.header("Last-Modified");
                    lastModified = value != null ? value : "";
                } catch (IOException e) {
                    throw new DownloadException(e.getMessage());
                }
                // When resuming, an ETag that differs from the saved one, or, without a strong
                // saved ETag, a differing Last-Modified value, means the remote file changed and
                // the partial bytes cannot be joined to it.
                if (range.start > 0L && ((!job.name.isEmpty() && !etag.isEmpty()
                        && !job.name.equals(etag))
                        || ((job.name.isEmpty() || job.name.startsWith("W/"))
                        && !job.type.isEmpty() && !lastModified.isEmpty()
                        && !job.type.equals(lastModified)))) {
                    throw new DownloadException("The provider changed this video. Remove the entry and add it again.");
                }
                if (range.complete) {
                    moveToFinal(job, partial, destination, existing, existing);
                    return;
                }
                if (body == null) throw new DownloadException("The provider sent an empty response.");
                String contentType = response.header("Content-Type");
                String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
                // Text, JSON or HLS playlist responses are error pages or manifests, not video
                // bytes, and would otherwise be saved as the file.
                if (type.startsWith("text/") || type.contains("json")
                        || type.contains("mpegurl")) {
                    throw new DownloadException("The provider sent a page or playlist instead of a video.");
                }
                // Bytes still to write: for a total of 100 MiB starting at 40 MiB this is 60 MiB,
                // so at least 92 MiB must be free; an unknown total counts as 0 and only the
                // reserve is checked.
                long expectedWrite = range.total > 0L
                        ? Math.max(0L, range.total - Math.max(0L, range.start)) : 0L;
                long probeUsable = destination.getParentFile().getUsableSpace();
                if (probeUsable < RECLAIM_RESERVE_BYTES
                        || expectedWrite > probeUsable - RECLAIM_RESERVE_BYTES) {
                    throw new DownloadException("Not enough space. Free storage, then retry.");
                }
                synchronized (this) {
                    if (shouldAbort(job)) throw new DownloadInterruptedException();
                }
                long transferred = range.start;
                long lastMeasuredBytes = transferred;
                long lastMeasuredAt = SystemClock.elapsedRealtime();
                long lastSavedAt = lastMeasuredAt;
                long lastSavedBytes = transferred;
                byte[] buffer = new byte[IO_BUFFER_SIZE];
                try (InputStream input = body.source().inputStream();
                     FileOutputStream output = new FileOutputStream(
                             partial, range.start > 0L)) {
                    synchronized (this) {
                        if (shouldAbort(job)) throw new DownloadInterruptedException();
                        job.bytesDownloaded = range.start;
                        job.totalBytes = range.total;
                        // A fresh download always replaces the saved validators, even with empty
                        // values; a resume keeps the old ones unless the server sent new ones.
                        if (range.start == 0L || !etag.isEmpty()) job.name = etag;
                        if (range.start == 0L || !lastModified.isEmpty()) {
                            job.type = lastModified;
                        }
                        // Saving size and validators before the first write lets a later run
                        // resume with the right If-Range.
                        persist();
                    }
                    while (true) {
                        int read;
                        try {
                            read = input.read(buffer);
                        } catch (IOException e) {
                            throw new DownloadInterruptedException(e);
                        }
                        if (read == -1) break;
                        synchronized (this) {
                            // Checked before each write of up to 256 KiB, so a pause or hold stops
                            // the transfer within one buffer.
                            if (shouldAbort(job)) throw new DownloadInterruptedException();
                        }
                        output.write(buffer, 0, read);
                        transferred += read;
                        long now = SystemClock.elapsedRealtime();
                        // Free space is rechecked at most once a second or every 4 MiB, whichever
                        // comes first.
                        if (now - lastMeasuredAt >= 1000L
                                || transferred - lastMeasuredBytes >= 4L * 1024L * 1024L) {
                            if (destination.getParentFile().getUsableSpace()
                                    < RECLAIM_RESERVE_BYTES) {
                                throw new DownloadException("Not enough space. Free storage, then retry.");
                            }
                            lastMeasuredAt = now;
                            lastMeasuredBytes = transferred;
                        }
                        if (now - lastSavedAt >= 500L) {
                            synchronized (this) {
                                job.bytesDownloaded = transferred;
                                long elapsedMs = now - lastSavedAt;
                                // Bytes per second since the last update: 1,048,576 bytes over 500
                                // ms gives 2,097,152.
                                job.progress = (transferred - lastSavedBytes) * 1000D
                                        / Math.max(1L, elapsedMs);
                            }
                            notifyChanged();
                            lastSavedAt = now;
                            lastSavedBytes = transferred;
                        }
                        // More bytes than the announced total cannot be a valid file, so the
                        // transfer fails and the partial file is kept.
                        if (range.total > 0L && transferred > range.total) {
                            throw new DownloadException("The provider sent more data than expected. Partial file kept.");
                        }
                    }
                    // Flushes data to storage before the rename, so a completed name never points
                    // at unwritten bytes.
                    output.getFD().sync();
                }
                try {
                    // An empty body, or a byte count that differs from a known total, leaves the
                    // .part in place for a later resume.
                    if (transferred <= 0L || (range.total > 0L
                            && transferred != range.total)) {
                        throw new IOException("The download ended before the complete video arrived. Retry to resume.");
                    }
                } catch (IOException e) {
                    throw new DownloadException(e.getMessage());
                }
                moveToFinal(job, partial, destination, transferred, range.total);
            }
        } finally {
            synchronized (this) {
                // On any exit short of completion, the shown progress is reset to what the partial
                // file actually holds.
                if (partial.isFile() && !job.isComplete()) {
                    job.bytesDownloaded = partial.length();
                }
            }
        }
    }

    /**
     * Renames the partial file to its final name under the lock, after a last abort check; an
     * existing final file or a failed rename fails the job rather than overwriting. An
     * expectedSize of 0 means the total was unknown, so the written size is used.
     */
    public void moveToFinal(DownloadInfo job, File partial, File destination,
                            long size, long expectedSize)
            throws DownloadException, DownloadInterruptedException {
        synchronized (this) {
            if (shouldAbort(job)) throw new DownloadInterruptedException();
            if (destination.exists() || !partial.renameTo(destination)) {
                throw new DownloadException("The completed video could not be saved. Retry to resume.");
            }
            job.bytesDownloaded = size;
            job.totalBytes = expectedSize > 0L ? expectedSize : size;
            job.state = STATE_COMPLETED;
            job.errorMessage = "";
        }
    }

    public File getDownloadDir() throws DownloadException {
        // App-specific external Movies directory; null means shared storage is not mounted.
        File root = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (root == null) {
            throw new DownloadException("Download storage is unavailable.");
        }
        File dir = new File(root, "GALTALIX");
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) throw new DownloadException("Download storage is unavailable.");
        }
        return dir;
    }

    /**
     * Names the file id.extension, plus .part for partial data. The canonical check rejects any
     * name that would leave the download directory, such as an extension loaded from saved data
     * containing a path separator.
     */
    public File getJobFile(DownloadInfo job, boolean partial) throws IOException {
        File dir = getDownloadDir();
        File destination = new File(dir, job.id + "." + job.thumbnailUrl
                + (partial ? ".part" : ""));
        if (!destination.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile())) {
            throw new IOException("Invalid file path.");
        }
        return destination;
    }

    public IdentityHashMap<DownloadInfo, DownloadInfo> snapshot() {
        IdentityHashMap<DownloadInfo, DownloadInfo> out = new IdentityHashMap<>();
        for (DownloadInfo job : jobs.values()) {
            out.put(job, new DownloadInfo(job));
        }
        return out;
    }

    /**
     * Only removed, state and errorMessage are put back, which are the fields the bulk pause and
     * resume change.
     */
    public static void restoreJobs(IdentityHashMap<DownloadInfo, DownloadInfo> state) {
        for (Map.Entry<DownloadInfo, DownloadInfo> entry : state.entrySet()) {
            DownloadInfo job = entry.getKey();
            DownloadInfo saved = entry.getValue();
            job.removed = saved.removed;
            job.state = saved.state;
            job.errorMessage = saved.errorMessage;
        }
    }

    /**
     * Writes the full job list with commit, which is synchronous and reports failure; every shown
     * caller except the constructor holds the monitor, so the list cannot change mid-write. Any
     * failure becomes IllegalStateException for callers to roll back.
     */
    public void persist() {
        try {
            if (!prefs.edit().putString(KEY_JOBS,
                    android.support.v4.media.session.AppHelpers.downloadQueueJson(jobs.values()))
                    .commit()) throw new IOException();
        } catch (Exception e) {
            throw new IllegalStateException("The download queue could not be saved. Free storage and try again.");
        }
    }

    /**
     * Listeners always run on the main thread; the copy-on-write list lets them be added or
     * removed while a notification is running.
     */
    public void notifyChanged() {
        mainHandler.post(() -> {
            for (Runnable listener : listeners) listener.run();
        });
    }

    public interface Listener {
        void onDownloadChanged();
    }

    /** A transfer loop that nothing starts: startNext runs app.download.DownloadWorker phase 0. */
    private static final class DownloadWorker implements Runnable {
        private final DownloadQueue queue;

        DownloadWorker(DownloadQueue queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // Each pass takes the first runnable job in queue order and repeats until none is left
            // or transfers are blocked or held.
            while (true) {
                DownloadInfo job = null;
                synchronized (queue) {
                    if (queue.started && !queue.allowed && !queue.isHeld()) {
                        for (DownloadInfo candidate : queue.jobs.values()) {
                            if (!candidate.removed
                                    && (candidate.state == STATE_QUEUED
                                    || candidate.state == STATE_RUNNING)) {
                                job = candidate;
                                break;
                            }
                        }
                    }
                    // Clearing scheduled in the same locked block as the empty check means
                    // startNext cannot see scheduled still true after this loop has already
                    // decided to exit.
                    if (job == null) {
                        queue.scheduled = false;
                        return;
                    }
                    job.state = STATE_RUNNING;
                    job.errorMessage = "";
                    // Recording the id marks this job as in transfer, which blocks enqueue of the
                    // same id and keeps discardPartial from deleting its file.
                    queue.stoppingId = job.id;
                }
                queue.notifyChanged();
                try {
                    queue.downloadJob(job);
                } catch (DownloadInterruptedException e) {
                    // The user paused or replaced the transfer. That is not a failure. Otherwise
                    // the network failed, and the job fails rather than being picked again at once.
                    synchronized (queue) {
                        if (!queue.shouldAbort(job)) {
                            job.state = STATE_FAILED;
                            job.errorMessage = "Download interrupted. Retry to resume the partial file.";
                        }
                    }
                } catch (DownloadException e) {
                    synchronized (queue) {
                        // The failure is recorded only if the same job object is still queued; a
                        // removed or replaced job is left alone.
                        if (queue.jobs.get(job.id) == job) {
                            job.state = STATE_FAILED;
                            job.errorMessage = e.getMessage();
                        }
                    }
                } catch (IOException | IllegalStateException e) {
                    // IllegalStateException is a failed save, which would otherwise end the worker
                    // with scheduled still set.
                    synchronized (queue) {
                        if (queue.jobs.get(job.id) == job) {
                            job.state = STATE_FAILED;
                            job.errorMessage = "The download did not finish. Free storage and retry.";
                        }
                    }
                } finally {
                    synchronized (queue) {
                        // The stop flags are cleared before discardPartial runs, so a job removed
                        // during its transfer now has its partial file deleted.
                        queue.activeCall = null;
                        queue.pendingStop = false;
                        queue.stoppingId = null;
                        try {
                            queue.persist();
                        } catch (IllegalStateException ignored) {
                            // The next successful save writes the current state.
                        }
                    }
                    queue.discardPartial(job);
                    queue.notifyChanged();
                }
            }
        }
    }
}
