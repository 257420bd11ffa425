/*
 * Handles clicks on a favorites row. Kind 0 plays the row's item through the browse screen that
 * owns the adapter; any other kind asks the adapter to toggle the item's favorite state.
 */
package app.ui;

import app.content.LibraryItem;

import java.util.ArrayList;

/** Click handlers for a favorites row: play the item, or toggle its favorite state. */
public final class RowClickListener implements android.view.View.OnClickListener {
    public final FavoritesAdapter screen;
    public final FavoriteItemHolder row;
    public final int kind;

    public RowClickListener(FavoritesAdapter screen, FavoriteItemHolder row, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.row = row;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind){
            case 0:
                {
                ArrayList items = screen.items;
                int position = row.getBindingAdapterPosition();
                // The holder may be unbound (-1) or out of date after list changes, so the
                // position is checked against the current list.
                if (position != -1 && position < items.size()) {
                    ItemActionHandler handler = screen.screen;
                    LibraryItem item = (LibraryItem) items.get(position);
                    BrowseScreen host = handler.host;
                    LibraryItem selected = host.selectedChannel;
                    // Clicking the channel that is already selected releases the inline player and
                    // launches the full player with the channel list; any other channel is handed
                    // to playChannel.
                    if (selected != null && selected.id == item.id) {
                        host.playerView.release();
                        host.activity.launchPlayer(item, host.channelAdapter.items, false);
                    } else {
                        host.playChannel(item);
                    }
                }
                break;
                }
            default:
                screen.toggleFavoriteAt(row);
                break;
        }
    }
}
