/*
 * Applies one load result to the recently added screen. For each content type it swaps that row's
 * list into its adapter, keeps the selection where possible, updates the count title and hides
 * empty rows; it then sets the status text. The generation number ties the result to one request,
 * so a refresher from an older request does nothing. The screen's rowGrid ends as the grid of the
 * first non-empty row, or null when every row is empty.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.galtalix.player.data.XtreamContentType;

import java.util.EnumMap;
import java.util.List;

public final class SectionsRefresher implements Runnable {
    public final RecentlyAddedSection screen;
    public final int generation;
    public final EnumMap listsByType;
    public final boolean loading;
    public final boolean failed;

    public SectionsRefresher(RecentlyAddedSection recentlyAddedSection, int generation, EnumMap listsByType, boolean loading, boolean failed) {
        this.screen = recentlyAddedSection;
        this.generation = generation;
        this.listsByType = listsByType;
        this.loading = loading;
        this.failed = failed;
    }

    @Override
    public void run() {
        RecentlyAddedSection recentlyAddedSection = this.screen;
        if (recentlyAddedSection.attached && !recentlyAddedSection.destroyed && this.generation == recentlyAddedSection.generation) {
            recentlyAddedSection.rowGrid = null;
            int length = RecentlyAddedSection.CONTENT_TYPES.length;
            int index = 0;
            boolean anyHasFocus = false;
            int total = 0;
            while (true) {
                XtreamContentType type;
                List list;
                if (index < length) {
                    type = RecentlyAddedSection.CONTENT_TYPES[index];
                    CategoryRow categoryRow = recentlyAddedSection.loadedRows.get(type);
                    // listsByType must hold a list, and loadedRows a row, for every content type;
                    // a missing entry throws here.
                    list = (List) this.listsByType.get(type);
                    total += list.size();
                    HorizontalGridView horizontalGridView = categoryRow.gridView;
                    EpisodeListAdapter episodeListAdapter = categoryRow.adapter;
                    // Long.MIN_VALUE stands for no prior selection when the grid's selected
                    // position is outside the old items.
                    long selectedId = Long.MIN_VALUE;
                    int selectedPosition = horizontalGridView.getSelectedPosition();
                    if (selectedPosition >= 0 && selectedPosition < episodeListAdapter.items.size()) {
                        selectedId = episodeListAdapter.getItemId(selectedPosition);
                    }
                    // Focus and selection are read before setItems replaces the items, because
                    // they describe the old list.
                    boolean hasFocus = horizontalGridView.hasFocus();
                    episodeListAdapter.setItems(list);
                    if (hasFocus && !list.isEmpty()) {
                        // The fallback is the old position clamped to the new size, so position 5
                        // with 3 new items selects 2 and -1 selects 0. A matching id found by the
                        // loop overrides it.
                        int min = Math.max(0, Math.min(selectedPosition, list.size() - 1));
                        // Keep the previously selected item selected if it is still in the list
                        for (selectedPosition = 0; selectedPosition < episodeListAdapter.items.size(); selectedPosition++) {
                            if (episodeListAdapter.getItemId(selectedPosition) == selectedId) {
                                min = selectedPosition;
                                break;
                            }
                        }
                        horizontalGridView.setSelectedPosition(min);
                    }
                    // A focused row that is now empty gets hidden below, so focus has to be moved
                    // elsewhere after the loop.
                    if (hasFocus && list.isEmpty()) {
                        anyHasFocus = true;
                    }
                    categoryRow.titleView.setText(UiStyle.pluralize(list.size(), "item", "items"));
                    categoryRow.rowLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                    selectedPosition = index + 1;
                    if (!(list.isEmpty() || recentlyAddedSection.rowGrid != null)) {
                        recentlyAddedSection.rowGrid = horizontalGridView;
                    }
                    index = selectedPosition;
                } else {
                    recentlyAddedSection.statusView.setText(this.loading ? "Loading library..." : this.failed ? "Some sections could not load." : total == 0 ? recentlyAddedSection.query.isEmpty() ? "No titles available." : "No titles match this filter." : "");
                    TextView textView = recentlyAddedSection.statusView;
                    if (this.loading || this.failed || total == 0) {
                        // index is reused as the visibility value: 0 is View.VISIBLE and 8 is
                        // View.GONE. The status therefore shows while loading, after a failure, or
                        // when there are no items.
                        index = 0;
                    } else {
                        index = 8;
                    }
                    textView.setVisibility(index);
                    // Default focus is restored only outside phone layout, and only when a focused
                    // row was emptied.
                    if (!anyHasFocus || recentlyAddedSection.activity.isPhoneLayout()) {
                        return;
                    }
                    recentlyAddedSection.focusDefault();
                    return;
                }
            }
        }
    }
}
