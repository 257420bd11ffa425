/*
 * Feeds DiffUtil two lists of download rows. Items match by id, and their contents match only when
 * state, byte counts, progress, the removal flag, the error message and the title all agree.
 */
package app.common;

import androidx.recyclerview.widget.DiffUtil;

import app.download.DownloadInfo;

import java.util.List;

/**
 * Compares the old and the new download rows for a list diff (kind 23): the same item by id, the
 * same contents when every shown field is equal (the rows are copies, so identity says nothing).
 */
public final class ListDiffCallback extends DiffUtil.Callback {
    public final int kind;
    public final List oldItems;
    public final List newItems;

    public ListDiffCallback(int kind, List oldItems, List newItems) {
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    /**
     * Both lists must hold DownloadInfo rows with non-null ids. Only rows that match here are then
     * passed to areContentsTheSame.
     */
    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return ((DownloadInfo) oldItems.get(oldPosition)).id.equals(((DownloadInfo) newItems.get(newPosition)).id);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        DownloadInfo before = (DownloadInfo) oldItems.get(oldPosition);
        DownloadInfo after = (DownloadInfo) newItems.get(newPosition);
        // Any single difference returns false and DiffUtil reports a change for that row; for
        // example, bytesDownloaded going from 500 to 600. errorMessage and title must be non-null
        // on the old row.
        return before.state == after.state && before.bytesDownloaded == after.bytesDownloaded
                && before.totalBytes == after.totalBytes && before.progress == after.progress
                && before.removed == after.removed && before.errorMessage.equals(after.errorMessage)
                && before.title.equals(after.title);
    }
}
