/*
 * Shows the entries of either the favorites store (mode 1) or the history store (any other mode)
 * as a grid of cards, under a header with type filter tabs and a clear button. buildView creates
 * the views once. refreshItems rebuilds the list from the store each time the query, type filter
 * or stored entries change, then updates the empty-state texts, the clear button and focus. The
 * query and typeFilter fields are the state refreshItems reads, and applyQuery writes query.
 * refreshItems returns at once until buildView has created the adapter.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import app.accessibility.GridKeyListener;
import app.accessibility.TaskRunnable;
import app.content.LibraryItem;
import app.core.ClickRouter;
import app.callbacks.ResultsCallback;
import app.playback.events.FocusChangeListener;
import app.util.AudioUtil;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class FavoritesSection extends BaseContentTab {

    public EpisodeListAdapter adapter;
    public VerticalGridView gridView;
    public LinearLayout emptyView;

    public TextView emptyTitle;
    public TextView emptyMessage;
    public LinearLayout filterBar;
    public FrameLayout clearButton;
    public TextView clearFiltersButton;
    /**
     * 1 selects favorites; any other value selects recently viewed history, both for the store
     * that is read and for every label shown.
     */
    public final int mode;
    public final WorkspaceActivity hostActivity;

    /**
     * Kept trimmed and never null; empty means no text filter is applied.
     */
    public String query = "";
    /**
     * Null means all types are listed; otherwise only entries of this type.
     */
    public XtreamContentType typeFilter;

    public FavoritesSection(WorkspaceActivity activity, int mode) {
        super(activity);
        this.mode = mode;
        this.hostActivity = activity;
    }

    /**
     * Deletes the entry, keyed by the item's type and id, from the store that matches the
     * section's mode. It then refreshes, so the grid, empty state and clear button reflect the
     * removal.
     */
    public static void removeItem(FavoritesSection section, LibraryItem item) {
        WorkspaceActivity activity = section.activity;
        if(section.mode == 1) {
            activity.favoritesStore.removeEntry(item.type, item.id);
            activity.showToast("Removed from favorites");
        }
        else {
            activity.historyStore.removeEntry(item.type, item.id);
            activity.showToast("Removed from recently viewed");
        }
        section.refreshItems();
    }

    @Override  // app.ui.BaseContentTab
    public final View buildView() {
        WorkspaceActivity host = this.hostActivity;
        ViewGroup root = UiStyle.verticalLayout(host);
        WorkspaceActivity activity = this.activity;
        // Phones get a wrapping FlowLayout so header children can move to a new line; larger
        // screens use a single row with a spacer after the title.
        LinearLayout header = activity.isPhoneLayout() ? new FlowLayout(host) : UiStyle.horizontalRow(host);
        UiStyle.setPaddingDp(header, 16.0f, (activity.isPhoneLayout() ? 10.0f : 0.0f), 22.0f, (activity.isPhoneLayout() ? 10.0f : 0.0f));
        int mode = this.mode;
        header.addView(UiStyle.createLabel(host, (mode == 1 ? "Favorites" : "Recently viewed"), 15.04f, 600, -656385));
        if(!activity.isPhoneLayout()) {
            header.addView(UiStyle.spacerView(host));
        }
        this.filterBar = activity.isPhoneLayout() ? new FlowLayout(host) : UiStyle.horizontalRow(host);
        this.filterBar.addView(this.createTab("All", null));
        this.filterBar.addView(this.createTab("Live TV", XtreamContentType.LIVE));
        this.filterBar.addView(this.createTab("Movies", XtreamContentType.MOVIE));
        this.filterBar.addView(this.createTab("TV shows", XtreamContentType.SERIES));
        header.addView(this.filterBar, UiStyle.wrapContentParams());
        FrameLayout clearButton = activity.createIconButton("delete_sweep", 24.0f, (mode == 1 ? "Clear favorites" : "Clear history"), new ClickRouter(6, this));
        this.clearButton = clearButton;
        LinearLayout.LayoutParams clearParams = UiStyle.sizedLayoutParams(host, (activity.isPhoneLayout() ? 64.0f : 40.0f), (activity.isPhoneLayout() ? 64.0f : 40.0f));
        UiStyle.setMarginsDp(host, clearParams, 10.0f, 0.0f, 0.0f, 0.0f);
        header.addView(clearButton, clearParams);
        // On phones the header wraps its content height; otherwise it has a fixed height of 66dp.
        root.addView(header, new LinearLayout.LayoutParams(-1, (activity.isPhoneLayout() ? -2 : UiStyle.dpToPxInt(host, 66.0f))));
        ViewGroup content = new FrameLayout(host);
        content.setClipChildren(false);
        // Width left for cards is the screen width minus 196dp and 60dp on large screens (nothing
        // on phones) and minus 32dp, matching the grid's 16dp left and right padding. It is
        // clamped to at least 1 so the column math never sees zero or a negative width.
        int availableWidth = Math.max(1, host.getResources().getDisplayMetrics().widthPixels - UiStyle.dpToPxInt(host, (activity.isPhoneLayout() ? 0 : 196)) - UiStyle.dpToPxInt(host, (activity.isPhoneLayout() ? 0.0f : 60.0f)) - UiStyle.dpToPxInt(host, 32.0f));
        int spacing = UiStyle.dpToPxInt(host, 16.0f);
        // Columns fit 148dp cards with 16dp gaps; adding one spacing to the width accounts for the
        // last column having no gap after it. For example, at density 1 and 1280px width on a
        // large screen, available is 992 and columns = (992+16)/(148+16) = 6.
        int columns = Math.max(1, (availableWidth + spacing) / (UiStyle.dpToPxInt(host, 148.0f) + spacing));
        // Phones stretch cards to fill the row; other screens cap them at 156dp. In the example,
        // (992 - 16*5)/6 = 152, which is below 156, so cards are 152px wide. A 360px phone gives
        // available 328, 2 columns and cards of (328-16)/2 = 156.
        int cardWidth = activity.isPhoneLayout() ? (availableWidth - spacing * (columns - 1)) / columns : Math.min(UiStyle.dpToPxInt(host, 156.0f), (availableWidth - spacing * (columns - 1)) / columns);
        this.adapter = new EpisodeListAdapter(host, 2, cardWidth, new ResultsCallback(2, this));
        EpisodeListAdapter adapter = this.adapter;
        // Each flag is changed, and the adapter notified, only if it differs, so the cards show a
        // remove control and no dates.
        if(!adapter.showRemoveButton) {
            adapter.showRemoveButton = true;
            adapter.notifyDataSetChanged();
        }
        if(adapter.showDates) {
            adapter.showDates = false;
            adapter.notifyDataSetChanged();
        }
        this.gridView = AudioUtil.createGrid(host, columns, 16.0f, 16.0f);
        this.gridView.setAdapter(this.adapter);
        UiStyle.setPaddingDp(this.gridView, 16.0f, 4.0f, 16.0f, 24.0f);
        VerticalGridView grid = this.gridView;
        // The key interceptor receives the same column count that the grid was built with.
        grid.setOnKeyInterceptListener(new GridKeyListener(grid, columns, null));
        content.addView(this.gridView, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout emptyState = AudioUtil.emptyState(host, (mode == 1 ? "favorite_border" : "history"), (mode == 1 ? "No favorites yet" : "Nothing watched yet"), "Choose a title to get started.");
        // The casts rely on the empty-state layout holding the title and message as its second and
        // third children; refreshItems rewrites both texts later.
        this.emptyTitle = (TextView)emptyState.getChildAt(1);
        this.emptyMessage = (TextView)emptyState.getChildAt(2);
        this.clearFiltersButton = activity.createSecondaryButton("Clear filters", new CategoryLoader(this, 0));
        AudioUtil.markFocusable(host, this.clearFiltersButton);
        LinearLayout.LayoutParams clearFiltersParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(host, clearFiltersParams, 0.0f, 12.0f, 0.0f, 0.0f);
        emptyState.addView(this.clearFiltersButton, clearFiltersParams);
        this.emptyView = emptyState;
        // Hidden until refreshItems finds the list empty.
        emptyState.setVisibility(View.GONE);
        content.addView(this.emptyView, new FrameLayout.LayoutParams(-1, -1));
        // Weight 1 with zero height lets the grid area take all the height the header leaves.
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        return root;
    }

    @Override  // app.ui.BaseContentTab
    public final void onClear() {
        this.refreshItems();
    }

    @Override  // app.ui.BaseContentTab
    public final void applyQuery(String text) {
        // Null becomes empty and surrounding spaces are dropped, so a blank query turns the text
        // filter off.
        this.query = text == null ? "" : text.trim();
        this.refreshItems();
    }

    @Override  // app.ui.BaseContentTab
    public final void onSearchCleared() {
        this.refreshItems();
    }

    @Override  // app.ui.BaseContentTab
    public final void focusDefault() {
        // Focus goes to the grid when it has cards, else to the first tab ("All"). Before
        // buildView both fields are null and nothing is focused.
        if(this.adapter != null && this.adapter.items.size() > 0) {
            this.gridView.requestFocus();
            return;
        }
        if(this.filterBar != null) {
            this.filterBar.getChildAt(0).requestFocus();
        }
    }

    @Override  // app.ui.BaseContentTab
    public final String getSearchHint() {
        return "Filter this section...";
    }

    @Override  // app.ui.BaseContentTab
    public final String getAppliedQuery() {
        return this.query;
    }

    @Override  // app.ui.BaseContentTab
    public final String getKey() {
        return this.mode == 1 ? "Favorites" : "Recently viewed";
    }

    @Override  // app.ui.BaseContentTab
    public final SectionType getContent() {
        return this.mode == 1 ? SectionType.FAVORITES : SectionType.RECENT;
    }

    /**
     * Rebuilds the card list in store order per type (LIVE, then MOVIE, then SERIES) and keeps the
     * selected card under focus where possible.
     */
    public final void refreshItems() {
        if(this.adapter == null) {
            return;
        }
        // Safe only after the adapter check, because updateTabs needs filterBar, which buildView
        // creates together with the adapter.
        this.updateTabs();
        ArrayList items = new ArrayList();
        for(XtreamContentType contentType : new XtreamContentType[]{XtreamContentType.LIVE, XtreamContentType.MOVIE, XtreamContentType.SERIES}) {
            if(this.typeFilter == null || this.typeFilter == contentType) {
                items.addAll((this.mode == 1 ? this.activity.favoritesStore : this.activity.historyStore).readEntries(contentType));
            }
        }
        if(!this.query.isEmpty()) {
            ArrayList filteredItems = new ArrayList();
            // Case is folded with Locale.ROOT on both sides so matching does not depend on the
            // device language; for example, the query "news" matches the title "World NEWS".
            String needle = this.query.toLowerCase(Locale.ROOT);
            for(Object entry : items) {
                LibraryItem item = (LibraryItem)entry;
                if(item.title.toLowerCase(Locale.ROOT).contains(needle)) {
                    filteredItems.add(item);
                }
            }
            items = filteredItems;
        }
        // The selection is remembered by item id before the list changes, since positions shift
        // when entries are added or removed.
        int selected = this.gridView.getSelectedPosition();
        // Long.MIN_VALUE marks that there is no valid selection, for example position -1 when
        // nothing is selected.
        long selectedId = selected < 0 || selected >= this.adapter.items.size() ? Long.MIN_VALUE : this.adapter.getItemId(selected);
        boolean hadFocus = this.gridView.hasFocus();
        this.adapter.setItems(items);
        if(hadFocus && !items.isEmpty()) {
            // Fallback when the old id is gone: the old position clamped into the new range. For
            // example, selected 5 with a new list of 3 items and the id missing gives target 2;
            // selected -1 gives target 0.
            int target = Math.max(0, Math.min(selected, items.size() - 1));
            for(int index = 0; index < items.size(); ++index) {
                if(this.adapter.getItemId(index) == selectedId) {
                    target = index;
                    break;
                }
            }
            this.gridView.setSelectedPosition(target);
        }
        // Filtered means a text query or a type filter is active; it switches the empty texts to a
        // no-results message and shows Clear filters.
        boolean filtered = !this.query.isEmpty() || this.typeFilter != null;
        this.emptyTitle.setText((filtered ? "No results" : (this.mode == 1 ? "No favorites yet" : "Nothing watched yet")));
        this.emptyMessage.setText((filtered ? "Try another title or choose All." : (this.mode == 1 ? "Add favorites from a title's options or details." : "Items appear here when you play them.")));
        this.clearFiltersButton.setVisibility((filtered ? View.VISIBLE : View.GONE));
        XtreamContentType[] contentTypes = {XtreamContentType.LIVE, XtreamContentType.MOVIE, XtreamContentType.SERIES};
        // The clear button is only usable when the store holds entries of any type
        boolean hasEntries = false;
        // Scans the whole store, ignoring the query and type filter, and stops at the first
        // non-empty type.
        for(XtreamContentType contentType : contentTypes) {
            if(!(this.mode == 1 ? this.activity.favoritesStore : this.activity.historyStore).readEntries(contentType).isEmpty()) {
                hasEntries = true;
                break;
            }
        }
        this.clearButton.setEnabled(hasEntries);
        this.clearButton.setAlpha((hasEntries ? 1.0f : 0.4f));
        this.emptyView.setVisibility((items.isEmpty() ? View.VISIBLE : View.GONE));
        // When the last visible card disappears while the grid had focus, focus moves to Clear
        // filters if a filter caused the empty list, else to the first tab. Phone layouts skip
        // this.
        if(hadFocus && items.isEmpty() && !this.activity.isPhoneLayout()) {
            (filtered ? this.clearFiltersButton : this.filterBar.getChildAt(0)).requestFocus();
        }
    }

    /**
     * Restyles each filter tab by comparing its tag with typeFilter. The selected tab gets the
     * selected state, a stroked outline, accent text and a ", selected" suffix for screen readers;
     * an unselected tab gets a filled background only while focused.
     */
    public final void updateTabs() {
        String selectedTag = this.typeFilter == null ? "all" : this.typeFilter.name();
        for(int index = 0; index < this.filterBar.getChildCount(); ++index) {
            View tab = this.filterBar.getChildAt(index);
            boolean isSelected = selectedTag.equals(tab.getTag());
            tab.setSelected(isSelected);
            if(tab instanceof TextView) {
                tab.setContentDescription(((TextView)tab).getText() + (isSelected ? ", selected" : ""));
            }
            tab.setBackground((isSelected ? UiStyle.roundedStrokeDrawable(this.hostActivity, 8.0f) : (tab.isFocused() ? UiStyle.solidRoundedDrawable(this.hostActivity, 352321535, 8.0f) : null)));
            if(tab instanceof TextView) {
                ((TextView)tab).setTextColor((isSelected ? -13048613 : -656385));
            }
        }
    }

    /**
     * Tags match what updateTabs compares: "all" for a null type, otherwise the enum name.
     */
    public final TextView createTab(String label, XtreamContentType contentType) {
        TextView tab = this.activity.createSecondaryButton(label, new TaskRunnable(23, this, contentType));
        AudioUtil.markFocusable(this.hostActivity, tab);
        tab.setContentDescription(label);
        tab.setTag((contentType == null ? "all" : contentType.name()));
        tab.setOnFocusChangeListener(new FocusChangeListener(3, this));
        return tab;
    }
}
