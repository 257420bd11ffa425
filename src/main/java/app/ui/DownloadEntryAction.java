/*
 * Runs one of two actions for a download list item, chosen by action. Action 0 plays a finished
 * download, or pauses or resumes an unfinished one. Any other value asks for confirmation before
 * removal. Both read the holder's progressListener and do nothing when it is null.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import app.accessibility.TaskRunnable;

import app.download.DownloadInfo;
import app.download.DownloadQueue;

import com.galtalix.player.PlayerActivity;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.File;

public final class DownloadEntryAction implements Runnable {
    public final int action;
    public final DownloadItemHolder owner;

    public DownloadEntryAction(DownloadItemHolder downloadItemHolder, int i) {
        this.action = i;
        this.owner = downloadItemHolder;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DownloadItemHolder downloadItemHolder = this.owner;
                DownloadsPage downloadsPage = downloadItemHolder.host;
                DownloadQueue downloadQueue = downloadsPage.downloadManager;
                DownloadInfo downloadInfo = downloadItemHolder.progressListener;
                if (downloadInfo != null) {
                    if (downloadInfo.isComplete()) {
                        DownloadInfo downloadInfo2 = downloadItemHolder.progressListener;
                        WorkspaceActivity workspaceActivity = downloadsPage.activity;
                        // A complete entry still needs its file from the queue. A null file gives
                        // a toast instead of playback.
                        File completedFile = downloadQueue.getCompletedFile(downloadInfo2.id);
                        if (completedFile == null) {
                            workspaceActivity.showToast("The saved video is missing or incomplete. Remove this entry and download it again.");
                            break;
                        } else {
                            // The player gets a file Uri plus the download id and title. A
                            // filePath starting with episode: marks the media type as EPISODE, and
                            // anything else as MOVIE.
                            workspaceActivity.startActivity(new Intent(workspaceActivity, PlayerActivity.class).putExtra("com.galtalix.player.STREAM_URL", Uri.fromFile(completedFile).toString()).putExtra("com.galtalix.player.DOWNLOAD_ID", downloadInfo2.id).putExtra("com.galtalix.player.CHANNEL_NAME", downloadInfo2.title).putExtra("com.galtalix.player.MEDIA_TYPE", downloadInfo2.filePath.startsWith("episode:") ? "EPISODE" : "MOVIE"));
                            break;
                        }
                    } else {
                        DownloadInfo downloadInfo3 = downloadItemHolder.progressListener;
                        int i = downloadInfo3.state;
                        // State 1 or 2 pauses the download. Any other state unpauses it and then
                        // calls ensureService.
                        if (i == 2 || i == 1) {
                            downloadQueue.setPaused(downloadInfo3.id, true);
                            break;
                        } else {
                            downloadQueue.setPaused(downloadInfo3.id, false);
                            downloadQueue.ensureService();
                            break;
                        }
                    }
                }
                break;
            default:
                DownloadItemHolder downloadItemHolder2 = this.owner;
                DownloadInfo downloadInfo4 = downloadItemHolder2.progressListener;
                if (downloadInfo4 != null) {
                    boolean isComplete = downloadInfo4.isComplete();
                    // The title and message depend on completeness. For a complete entry the
                    // message says the video stays, and for an unfinished one that the partial
                    // file goes too. The TaskRunnable run by Remove receives the holder and this
                    // DownloadInfo.
                    downloadItemHolder2.host.showConfirmation(isComplete ? "Remove entry?" : "Remove download?", isComplete ? "Remove this entry? The completed video stays on this device." : "Remove this download and its unfinished partial file?", "Remove", new TaskRunnable(26, downloadItemHolder2, downloadInfo4));
                    break;
                }
                break;
        }
    }
}
