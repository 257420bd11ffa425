/*
 * Handles key presses on list item views for one of three adapter kinds, chosen by the kind code
 * given at construction. Only a first MENU key-down is acted on. Kind 0 asks the favorites adapter
 * to toggle the holder's favorite, and kind 1 opens item options for the episode at the holder's
 * position. Any other kind reads the card's position but takes no action. The return value tells
 * the view whether the key was consumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;

public final class ItemKeyListener implements View.OnKeyListener {
    public final int kind;
    public final RecyclerView.Adapter owner;
    public final RecyclerView.ViewHolder holder;

    public ItemKeyListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder itemHolder, int kind) {
        this.kind = kind;
        this.owner = adapter;
        this.holder = itemHolder;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                FavoritesAdapter favoritesAdapter = (FavoritesAdapter) this.owner;
                FavoriteItemHolder favoriteItemHolder = (FavoriteItemHolder) this.holder;
                favoritesAdapter.getClass();
                // A repeat count of 0 means holding the
                // key toggles only once. The toggle runs only after every check passes.
                return keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU && keyEvent.getRepeatCount() == 0 && favoritesAdapter.toggleFavoriteAt(favoriteItemHolder);
            case 1:
                EpisodeListAdapter episodeListAdapter = (EpisodeListAdapter) this.owner;
                RecyclerView.ViewHolder itemHolder = (EpisodeCardHolder) this.holder;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder is not bound to
                    // a current item, and the check below then skips the list lookup.
                    int position = itemHolder.getAdapterPosition();
                    // Options open only when the adapter shows a more or remove button. Without
                    // either button, the key passes through unconsumed.
                    if ((episodeListAdapter.showMoreButton || episodeListAdapter.showRemoveButton) && keyEvent.getRepeatCount() == 0 && position != -1) {
                        episodeListAdapter.listener.onItemOptions((LibraryItem) episodeListAdapter.items.get(position), position);
                        return true;
                    }
                }
                return false;
            default:
                RowAdapter rowAdapter = (RowAdapter) this.owner;
                RecyclerView.ViewHolder sourceCard = (SourceCard) this.holder;
                rowAdapter.getClass();
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_MENU) {
                    sourceCard.getAdapterPosition();
                }
                return false;
        }
    }
}
