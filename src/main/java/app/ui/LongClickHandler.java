/*
 * Handles long clicks on list item views, using the same kind codes as the key listener. Kind 0
 * returns the result of the favorites adapter's toggle, and kind 1 opens item options for the
 * bound episode. Any other kind returns false, so the long click is not consumed.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final RecyclerView.Adapter owner;
    public final RecyclerView.ViewHolder holder;

    public LongClickHandler(RecyclerView.Adapter adapter, RecyclerView.ViewHolder itemHolder, int kind) {
        this.kind = kind;
        this.owner = adapter;
        this.holder = itemHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                return ((FavoritesAdapter) this.owner).toggleFavoriteAt((FavoriteItemHolder) this.holder);
            case 1:
                EpisodeListAdapter episodeListAdapter = (EpisodeListAdapter) this.owner;
                int position = ((EpisodeCardHolder) this.holder).getAdapterPosition();
                // Returns false, leaving the long click unhandled, when neither button is shown or
                // the holder has no position (-1).
                if (!(episodeListAdapter.showMoreButton || episodeListAdapter.showRemoveButton) || position == -1) {
                    return false;
                }
                episodeListAdapter.listener.onItemOptions((LibraryItem) episodeListAdapter.items.get(position), position);
                return true;
            default:
                RowAdapter rowAdapter = (RowAdapter) this.owner;
                RecyclerView.ViewHolder sourceCard = (SourceCard) this.holder;
                rowAdapter.getClass();
                sourceCard.getAdapterPosition();
                return false;
        }
    }
}
