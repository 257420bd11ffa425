/*
 * Runs a deferred action on one library item for a favorites section. The three-argument
 * constructor builds a removal from the section, and the two-argument one opens the item in the
 * host activity.
 */
package app.ui;

import app.callbacks.ResultsCallback;
import app.content.LibraryItem;

public final class ItemDispatchTask implements Runnable {
    public final int kind;
    public final ResultsCallback owner;
    public final LibraryItem item;

    public ItemDispatchTask(ResultsCallback resultsCallback, LibraryItem libraryItem, int i) {
        this.kind = 0;
        this.owner = resultsCallback;
        this.item = libraryItem;
    }

    public ItemDispatchTask(ResultsCallback resultsCallback, LibraryItem libraryItem) {
        this.kind = 1;
        this.owner = resultsCallback;
        this.item = libraryItem;
    }

    @Override
    public final void run() {
        // Kind 1 opens the item, and kind 0 removes it.
        if (this.kind != 0) {
            ((FavoritesSection) this.owner.target).hostActivity.showItem(this.item);
            return;
        }
        FavoritesSection.removeItem((FavoritesSection) this.owner.target, this.item);
    }
}
