/*
 * Adapts a list of LibraryItem channels to FavoriteItemHolder rows, with the channel id as the
 * stable id. Each bind derives the star from favoriteIds and the playing mark from playingId. It
 * also attaches click, star-click, long-press and key listeners that carry this adapter and the
 * holder. setPlayingId and setFavorites change that shared state and request rebinds.
 * toggleFavoriteAt runs the favorite menu action, then reads the live favorite ids back from the
 * activity's store.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;
import app.image.ImageLoader;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import common.Checks;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The live channel list beside the preview player (BrowseScreen.showChannelLayout): one
 * FavoriteItemHolder per channel, with the favorite star and the mark of the playing channel.
 */
public final class FavoritesAdapter extends RecyclerView.Adapter {
    public final WorkspaceActivity activity;
    /** Handles the channel events; its host is the BrowseScreen. */
    public final ItemActionHandler screen;
    /**
     * Holds LibraryItem objects. The adapter only reads this list, so whoever changes it must call
     * refresh or another notify method afterwards.
     */
    public final ArrayList items = new ArrayList();
    public HashSet favoriteIds;
    /** The id of the playing channel, -1 for none. */
    public int playingId = -1;

    public FavoritesAdapter(WorkspaceActivity activity, HashSet favoriteIds, ItemActionHandler screen) {
        this.activity = activity;
        this.favoriteIds = favoriteIds;
        this.screen = screen;
        // Stable ids come from getItemId, so channel ids must be unique within items for
        // RecyclerView to match rows correctly.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The channel's int id widens to the long RecyclerView expects.
        return ((LibraryItem) items.get(position)).id;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavoriteItemHolder holder = new FavoriteItemHolder(activity);
        // The layout manager turns the plain params into its own LayoutParams type; the row fills
        // the width and wraps its height.
        holder.itemView.setLayoutParams(((RecyclerView) parent).getLayoutManager().generateLayoutParams(
                new ViewGroup.LayoutParams(-1, -2)));
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FavoriteItemHolder holder = (FavoriteItemHolder) viewHolder;
        LibraryItem item = (LibraryItem) items.get(position);
        boolean favorite = favoriteIds.contains(item.id);
        holder.playing = item.id == playingId;
        holder.nameView.setText(item.title);
        ImageLoader.load(Checks.isUsable(item.imageUrl) ? item.imageUrl : "", holder.logo);
        UiStyle.setTextOrIcon(holder.starButton, favorite ? "star" : "star_outline");
        holder.starButton.setTextColor(favorite ? 0xFFFFC857 : 0xFF9BB3C8);
        holder.starButton.setContentDescription(favorite ? "Remove from favorites" : "Add to favorites");
        holder.playingIcon.setVisibility(holder.playing ? View.VISIBLE : View.GONE);
        holder.itemView.setContentDescription(item.title + (holder.playing ? ", playing" : "")
                + (favorite ? ", favorite" : ""));
        // A row can be rebound while it has focus, so its look is recomputed from the current
        // focus instead of assumed plain.
        holder.applyFocusState(holder.itemView.isFocused());
        // New listeners are created on every bind so each one holds the holder it was bound with.
        holder.itemView.setOnClickListener(new RowClickListener(this, holder, 0));
        holder.starButton.setOnClickListener(new RowClickListener(this, holder, 1));
        holder.itemView.setOnLongClickListener(new LongClickHandler(this, holder, 0));
        holder.itemView.setOnKeyListener(new ItemKeyListener(this, holder, 0));
    }

    /**
     * Clearing the bitmap on recycle keeps a reused row from showing the previous channel's logo
     * until the new one loads.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ((FavoriteItemHolder) viewHolder).logo.setImageBitmap(null);
    }

    /** The position of the channel with this id, or -1. */
    public final int indexOfId(int id) {
        // A linear scan on each call. An id of -1 finds nothing unless some channel really has id
        // -1.
        for (int i = 0; i < items.size(); i++) {
            if (((LibraryItem) items.get(i)).id == id) return i;
        }
        return -1;
    }

    /** Marks the channel with this id as playing (-1 for none); only the two changed rows rebind. */
    public final void setPlayingId(int id) {
        if (id == playingId) return;
        // The old row is looked up before playingId changes. Example: going from id 7 at row 2 to
        // id 9 at row 5 rebinds rows 2 and 5 only.
        int before = indexOfId(playingId);
        playingId = id;
        int now = indexOfId(id);
        if (before >= 0) notifyItemChanged(before);
        if (now >= 0) notifyItemChanged(now);
    }

    /** Takes the current favorite ids; the stars rebind only when they changed. */
    public final void setFavorites(HashSet ids) {
        // HashSet.equals compares contents, so a new set holding the same ids causes no rebind;
        // ids must not be null.
        if (ids.equals(favoriteIds)) return;
        favoriteIds = ids;
        // A real change rebinds every row, since any star may differ.
        notifyDataSetChanged();
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the row's channel as the poster menu does (MenuActionRunnable 0: store, toast,
     * category counts), then updates the stars.
     */
    public final boolean toggleFavoriteAt(FavoriteItemHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION means the holder is not bound right now; a position past the end means the
        // list shrank before the holder caught up.
        if (position == RecyclerView.NO_POSITION || position >= items.size()) return false;
        new MenuActionRunnable(screen, (LibraryItem) items.get(position), 0).run();
        // The ids are read back from the store after the action, so the stars show what was
        // actually stored.
        setFavorites(activity.favoritesStore.idsOf(XtreamContentType.LIVE));
        return true;
    }
}
