/*
 * Runs one deferred action on a library item through the CategoryRow held as the callback's target
 * and that row's host activity. Kind 0 toggles the item in the favorites store and shows a toast
 * saying whether it was added or removed; every other kind starts a download of the item.
 */
package app.ui;

import app.content.LibraryItem;

import app.callbacks.ResultsCallback;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final ResultsCallback owner;
    public final LibraryItem item;

    public DeferredAction(ResultsCallback resultsCallback, LibraryItem libraryItem, int kind) {
        this.kind = kind;
        this.owner = resultsCallback;
        this.item = libraryItem;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                // The cast requires the callback's target to be a CategoryRow; any other target
                // throws ClassCastException when the action runs.
                CategoryRow categoryRow = (CategoryRow) this.owner.target;
                boolean added = categoryRow.host.activity.favoritesStore.toggleFavorite(this.item);
                categoryRow.host.activity.showToast(added ? "Added to favorites" : "Removed from favorites");
                return;
            }
            default: {
                CategoryRow categoryRow = (CategoryRow) this.owner.target;
                categoryRow.host.activity.downloadItem(this.item);
                return;
            }
        }
    }
}
