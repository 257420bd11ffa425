/*
 * Adds a batch of movie and episode items to the download queue off the UI thread, then posts a
 * one-line summary back to the UI thread. Each item gets a stream URL and a "movie:" or "episode:"
 * key built from the shared tab binding. Items already queued under the session are counted and
 * skipped, and progress is posted after every 25 additions. The loop ends early when the thread is
 * interrupted, the connection profile changes, the queue's revision no longer equals the token, or
 * enqueuing fails.
 */
package app.ui;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;

import app.content.FetchTask;
import app.content.LibraryItem;
import app.core.StreamUrlBuilder;
import app.core.ContentTab;
import app.download.DownloadQueue;
import app.accessibility.SortLabels;
import app.accessibility.RestoreTask;

public final class DownloadEnqueueTask implements Runnable {
    public final WorkspaceActivity activity;
    public final ArrayList items;
    public final ContentTab options;
    public final DownloadQueue queue;
    public final long token;
    public final StreamUrlBuilder provider;
    public final String sessionKey;

    public DownloadEnqueueTask(WorkspaceActivity activity, ArrayList items, ContentTab options, DownloadQueue queue, long token, StreamUrlBuilder provider, String sessionKey) {
        this.activity = activity;
        this.items = items;
        this.options = options;
        this.queue = queue;
        this.token = token;
        this.provider = provider;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        long revision;
        WorkspaceActivity workspaceActivity = this.activity;
        ArrayList arrayList = this.items;
        ContentTab fetchBinding = this.options;
        DownloadQueue downloadQueue = this.queue;
        long j = this.token;
        StreamUrlBuilder action = this.provider;
        String sessionKey = this.sessionKey;
        // Dereferencing the activity makes a null one fail with NullPointerException before any
        // item is touched.
        workspaceActivity.getClass();
        int size = arrayList.size();
        int index = 0;
        int added = 0;
        int alreadyQueued = 0;
        boolean failed = false;
        boolean stopped = false;
        while (true) {
            if (index < size) {
                Object obj = arrayList.get(index);
                index++;
                LibraryItem item = (LibraryItem) obj;
                // Stop when the connection changed or the queue was reset meanwhile.
                if (Thread.currentThread().isInterrupted() || workspaceActivity.connectionProfile != fetchBinding) {
                    stopped = true;
                    break;
                }
                // The revision is read under the queue's lock. A value different from the token
                // the batch started with means the queue was reset, so the remaining items belong
                // to a stale batch.
                synchronized (downloadQueue) {
                    revision = downloadQueue.revision;
                }
                if (revision != j) {
                    stopped = true;
                    break;
                }
                String url = item.type == XtreamContentType.MOVIE ? action.movieUrl(item.id, (String) fetchBinding.secondary, (String) fetchBinding.tertiary, item.extension) : action.episodeUrl(item.id, (String) fetchBinding.secondary, (String) fetchBinding.tertiary, item.extension);
                // The prefix keeps a movie and an episode that share an id from colliding in the
                // queue's duplicate check.
                String downloadKey = (item.type == XtreamContentType.MOVIE ? "movie:" : "episode:") + item.id;
                String enqueue;
                try {
                    if (downloadQueue.contains(sessionKey, downloadKey)) {
                        alreadyQueued++;
                        // Duplicates do not raise the added count, so the progress post after
                        // every 25 reflects only new additions.
                        continue;
                    }
                    enqueue = downloadQueue.enqueue(url, item.title, sessionKey, downloadKey, item.extension, j);
                } catch (IllegalArgumentException | IllegalStateException e2) {
                    // Either exception ends the batch with the failure message. Items enqueued
                    // before it stay in the queue.
                    failed = true;
                    break;
                }
                // A null result from enqueue ends the batch with the stopped message, not the
                // failure message.
                if (enqueue == null) {
                    stopped = true;
                    break;
                }
                added++;
                if (added % 25 == 0) {
                    workspaceActivity.runOnUiThread(new FetchTask(workspaceActivity, fetchBinding, added, arrayList));
                }
            } else {
                break;
            }
        }
        // Failure takes precedence over stopping. Otherwise the count is pluralised: added 1 gives
        // "Added 1 download" and added 3 gives "Added 3 downloads". The already-queued note is
        // appended only when that count is nonzero.
        String message = failed ? "Could not save all downloads. Open Downloads to review the queue." : stopped ? "Stopped adding downloads" : "Added " + added + (added == 1 ? " download" : " downloads") + (alreadyQueued == 0 ? "" : SortLabels.join(alreadyQueued, ". ", " already in Downloads"));
        workspaceActivity.runOnUiThread(new RestoreTask(workspaceActivity, fetchBinding, message, 11));
    }

}
