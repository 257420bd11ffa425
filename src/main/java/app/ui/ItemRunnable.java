/*
 * Acts on one library item on behalf of a search panel: mode 0 toggles the item in favorites and
 * reports the result in a toast, and any other mode hands the item to the activity for download.
 */
package app.ui;

import app.content.LibraryItem;
import app.callbacks.ResultsCallback;

public final class ItemRunnable implements Runnable {

    public final int mode;
    public final ResultsCallback holder;
    public final LibraryItem item;

    public ItemRunnable(ResultsCallback callback, LibraryItem libraryItem, int mode) {
        this.mode = mode;
        this.holder = callback;
        this.item = libraryItem;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                SearchPanel searchPanel = (SearchPanel)this.holder.target;
                // True means the item was added, matching the toast text.
                boolean added = searchPanel.activity.favoritesStore.toggleFavorite(this.item);
                searchPanel.activity.showToast(added ? "Added to favorites" : "Removed from favorites");
                return;
            }
            default: {
                ((SearchPanel)this.holder.target).activity.downloadItem(this.item);
                return;
            }
        }
    }
}
