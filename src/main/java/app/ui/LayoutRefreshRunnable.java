/*
 * Deferred call that opens the episode menu of a ContentDetailPage for the stored item, anchored
 * to the stored layout. Every actionId value makes the same call.
 */
package app.ui;

import android.widget.LinearLayout;

import app.content.LibraryItem;

public final class LayoutRefreshRunnable implements Runnable {
    public final int actionId;

    public final ContentDetailPage owner;

    public final LinearLayout layout;

    public final LibraryItem item;

    public LayoutRefreshRunnable(ContentDetailPage owner, LinearLayout layout, LibraryItem item, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.layout = layout;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                owner.showEpisodeMenu(layout, item);
                return;
            default:
                owner.showEpisodeMenu(layout, item);
                return;
        }
    }
}
