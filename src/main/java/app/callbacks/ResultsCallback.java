/*
 * Routes item actions from three lists by kind: 2 is the favorites or recently viewed section, 3 a
 * recently added row and 4 the search results. Each branch casts target, so target must be the
 * matching FavoritesSection, CategoryRow or SearchPanel. Selecting an item plays or opens it. The
 * options popup builds rows whose tasks receive this callback, the item and an action index, and
 * onMore shares that popup. Any other kind does nothing in every method.
 */
package app.callbacks;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LibraryItem;
import app.ui.CategoryRow;
import app.ui.DeferredAction;
import app.ui.FavoritesSection;
import app.ui.ItemActionListener;
import app.ui.ItemDispatchTask;
import app.ui.ItemRunnable;
import app.ui.SearchPanel;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * Result callbacks selected by kind.
 */
public final class ResultsCallback implements ItemActionListener {
    /**
     * Selects the branch in every method, and also which task class the menu rows use.
     */
    public final int kind;
    public final Object target;

    public ResultsCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(LibraryItem item) {
        switch (kind) {
            // Kind 2 runs the dispatch task inline on this thread rather than posting it.
            case 2:
                // Favorites / Recently viewed: play or open the item.
                new ItemDispatchTask(this, item).run();
                break;
            case 3:
                // Recently added rows: play or open the item.
                ((CategoryRow) target).host.activity.showItem(item);
                break;
            case 4:
                // Search results: play or open the item.
                ((SearchPanel) target).activity.showItem(item);
                break;
        }
    }

    @Override
    public void onRemove(LibraryItem item, int position) {
        // Only the favorites section supports removal; the other kinds ignore it.
        switch (kind) {
            case 2:
                FavoritesSection.removeItem((FavoritesSection) target, item);
                break;
        }
    }

    @Override
    public void onMore(LibraryItem item, int position) {
        // The more button shows the same options popup as onItemOptions.
        onItemOptions(item, position);
    }

    @Override
    public void onItemOptions(LibraryItem item, int position) {
        switch (kind) {
            case 2: {
                // Open and Remove rows, anchored to the card when it is on screen.
                FavoritesSection section = (FavoritesSection) target;
                LinearLayout menu = section.hostActivity.createMenuContainer();
                // Live channels and episodes get a Play row; every other type gets Open details.
                boolean plays = item.type == XtreamContentType.LIVE || item.type == XtreamContentType.EPISODE;
                // The open row's task takes no index, while the removal row passes index 0.
                section.hostActivity.addMenuRow(menu, plays ? "Play" : "Open details", "play_arrow", false,
                        new ItemDispatchTask(this, item));
                // Mode 1 is labelled as favorites; any other mode is labelled as recently viewed.
                section.hostActivity.addMenuRow(menu, section.mode == 1 ? "Remove from favorites" : "Remove from recently viewed",
                        "close", false, new ItemDispatchTask(this, item, 0));
                // The holder is null when the card at position is scrolled off or not laid out. In
                // that case the popup anchors on the grid itself.
                RecyclerView.ViewHolder holder = section.gridView.findViewHolderForAdapterPosition(position);
                View anchor = holder != null ? holder.itemView : section.gridView;
                section.hostActivity.showAnchoredPopup(anchor, menu);
                break;
            }
            case 3:
            case 4: {
                // Recently added rows (DeferredAction) and search results (ItemRunnable): favorite
                // toggle and, for a movie, download.
                boolean row = kind == 3;
                // Both kinds share this layout; they differ only in where the activity and grid
                // come from and in the task type.
                WorkspaceActivity activity = row ? ((CategoryRow) target).host.activity : ((SearchPanel) target).activity;
                RecyclerView grid = row ? ((CategoryRow) target).gridView : ((SearchPanel) target).resultsGrid;
                LinearLayout menu = activity.createMenuContainer();
                // The label and icon follow whether the item is already a favorite, so the row
                // acts as a toggle. Index 0 marks this action and index 1 the download.
                boolean favorite = activity.favoritesStore.containsId(item.type, item.id);
                activity.addMenuRow(menu, favorite ? "Remove from favorites" : "Add to favorites",
                        favorite ? "favorite" : "favorite_border", false,
                        row ? new DeferredAction(this, item, 0) : new ItemRunnable(this, item, 0));
                // Only movies get a download row.
                if (item.type == XtreamContentType.MOVIE) {
                    activity.addMenuRow(menu, "Download", "file_download", false,
                            row ? new DeferredAction(this, item, 1) : new ItemRunnable(this, item, 1));
                }
                // Same fallback as the favorites menu: the popup anchors on the grid when the
                // card's holder is gone.
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
                activity.showAnchoredPopup(holder != null ? holder.itemView : grid, menu);
                break;
            }
        }
    }
}
