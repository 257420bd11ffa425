/*
 * Applies a finished load result to a BrowseScreen on the UI thread. A result whose request id no
 * longer matches the screen's is dropped, and so is any result arriving when the screen is
 * inactive or destroyed. Otherwise it swaps the poster list and updates the count label, the
 * empty-state texts and the clear button. It keeps the selected item by id where it can, and
 * completes a pending focus restore.
 */
package app.ui;

import android.view.View;

import app.accessibility.GridKeyListener;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.List;

public final class ResultsUpdater implements Runnable {
        public final BrowseScreen screen;
        public final int requestId;
        public final List items;
        public final int rating;
        public final boolean resetFlag;
        public final String query;
        public final boolean selectFirst;
        public ResultsUpdater(BrowseScreen screen, int requestId, List items, int rating,
                       boolean resetFlag, String query, boolean selectFirst) {
            this.screen = screen;
            this.requestId = requestId;
            this.items = items;
            this.rating = rating;
            this.resetFlag = resetFlag;
            this.query = query;
            this.selectFirst = selectFirst;
        }
        @Override
        public final void run() {
            BrowseScreen screen = this.screen;
            WorkspaceActivity activity = screen.activity;
            // Guards against stale results: only the latest loadRequestId is applied.
            if (!screen.active || screen.destroyed || requestId != screen.loadRequestId) {
                return;
            }
            screen.pendingLoad = null;
            // The selection and its item id are captured before setItems replaces the list, so the
            // same item can be found again afterwards.
            int selectedPosition = screen.posterGrid.getSelectedPosition();
            // Long.MIN_VALUE marks the case where there is no valid selection to restore.
            long selectedId = selectedPosition >= 0 && selectedPosition < screen.posterAdapter.items.size()
                    ? screen.posterAdapter.getItemId(selectedPosition)
                    : Long.MIN_VALUE;
            boolean gridHadFocus = screen.posterGrid.hasFocus();
            // The label reads, for example, "12 items · Rating 7+", and the rating suffix appears
            // only on phone layout with a positive rating.
            screen.sortLabel.setText(UiStyle.pluralize(items.size(), "item", "items")
                    + (activity.isPhoneLayout() && rating > 0 ? " \u00b7 Rating " + rating + "+" : ""));
            // sameItems compares the old list with the new one before setItems overwrites it.
            // Movie lists that are unchanged are then fully rebound when a reset is requested.
            boolean chunkAppend = EpisodeListAdapter.sameItems(screen.posterAdapter.items, items);
            screen.posterAdapter.setItems(items);
            if (chunkAppend && resetFlag && screen.contentType == XtreamContentType.MOVIE) {
                screen.posterAdapter.notifyDataSetChanged();
            }
            if (resetFlag) screen.showAll = false;
            // The key listener is rebuilt on each result so it uses the current columnCount. Its
            // action 3 sends focus toward the category side.
            screen.posterGrid.setOnKeyInterceptListener(new GridKeyListener(
                    screen.posterGrid, screen.columnCount, new ScreenAction(screen, 3)));
            // Any search or rating filter gives "No results". Otherwise the text depends on the
            // special category keys that begin with a NUL character.
            screen.emptyTitleLabel.setText(query.isEmpty() && rating <= 0 ?
                    "\0favorites".equals(screen.selectedCategory) ? "No favorites yet"
                            : "\0recent".equals(screen.selectedCategory) ? "Nothing watched yet"
                            : "\0continue".equals(screen.selectedCategory) ? "Nothing to continue" : "No items" : "No results");
            screen.emptySubtitleLabel.setText(query.isEmpty() && rating <= 0 ?
                    "\0favorites".equals(screen.selectedCategory) ? "Add favorites from a title's options or details."
                            : "\0recent".equals(screen.selectedCategory) || "\0continue".equals(screen.selectedCategory)
                            ? "Play a title to see it here." : "Choose another category or refresh this section."
                    : "Clear the search or change Refine filters.");
            screen.clearFiltersButton.setVisibility(query.isEmpty() && rating <= 0 ? View.GONE : View.VISIBLE);
            screen.emptyStateView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            // selectFirst takes priority over restoring the old selection, and restoring happens
            // only if the grid had focus.
            if (selectFirst && !items.isEmpty()) {
                screen.posterGrid.setSelectedPosition(0);
            } else if (gridHadFocus && !items.isEmpty()) {
                // The fallback is the old position clamped to the new size: a selection of 10 with
                // 4 items becomes 3. A matching id found below overrides it.
                int restoredPosition = Math.max(0, Math.min(selectedPosition, items.size() - 1));
                for (int index = 0; index < items.size(); index++)
                    if (screen.posterAdapter.getItemId(index) == selectedId) {
                        restoredPosition = index;
                        break;
                    }
                screen.posterGrid.setSelectedPosition(restoredPosition);
            }
            if (screen.pendingFocusRestore) {
                screen.pendingFocusRestore = false;
                // The default focus is applied only if this screen is still current and focus has
                // not moved from savedFocus. savedFocus is cleared either way.
                if (activity.currentSection() == screen && activity.getCurrentFocus() == screen.savedFocus)
                    screen.focusDefault();
                screen.savedFocus = null;
            }
        }
    }
