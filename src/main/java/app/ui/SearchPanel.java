/*
 * Search tab over the whole loaded library. When shown, it registers as a library listener and
 * starts loading any content type not yet present. Each load or failure report, query change or
 * filter toggle calls refreshResults. refreshResults collects items from the enabled types,
 * optionally drops hidden sections, and for queries of 3 or more characters submits a SearchTask
 * to a single-thread executor. Every refresh increments requestId and cancels the previous future,
 * and each task receives the id current when it was submitted. onHide stops listening, and onPause
 * shuts everything down for good.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import app.accessibility.DispatchRunnable;
import app.accessibility.GridKeyListener;
import app.callbacks.ResultsCallback;
import app.content.LibrarySection;
import app.util.AudioUtil;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The Search page. Aggregates the loaded library across all content types, filterable by type. */
public final class SearchPanel extends BaseContentTab implements ContentListener {
    public final WorkspaceActivity workspace;
    /**
     * Starts with all three types TRUE. refreshResults skips any type whose value is not TRUE.
     */
    public final EnumMap typeEnabled = new EnumMap(XtreamContentType.class);
    public boolean active;
    public String query = "";
    public EpisodeListAdapter resultsAdapter;
    public VerticalGridView resultsGrid;
    public TextView titleText;
    public TextView hintText;
    public TextView emptyNote;
    public TextView errorText;
    public ViewGroup hintContainer;
    public int requestId;
    /**
     * Types reported through onTypeChanged. refreshResults treats them as failed and shows the
     * retry button. A later onItemsLoaded, or a reload started in onSearchCleared, removes them.
     */
    public final HashSet disabledTypes = new HashSet();
    /**
     * When true, items whose title is in the hidden sections for their type are left out.
     */
    public boolean filterHidden;
    /**
     * Runs at most one search at a time. It is shut down in onPause.
     */
    public final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    public Future searchTask;
    public boolean destroyed;

    public SearchPanel(WorkspaceActivity activity) {
        super(activity);
        this.workspace = activity;
        typeEnabled.put(XtreamContentType.LIVE, Boolean.TRUE);
        typeEnabled.put(XtreamContentType.MOVIE, Boolean.TRUE);
        typeEnabled.put(XtreamContentType.SERIES, Boolean.TRUE);
    }

    @Override
    public final SectionType getContent() {
        return SectionType.SEARCH;
    }

    @Override
    public final String getAppliedQuery() {
        return query;
    }

    @Override
    public final String getKey() {
        return "Search";
    }

    @Override
    public final String getSearchHint() {
        return "Search channels, movies and shows";
    }

    @Override
    public final View buildView() {
        int sidebarDp;
        WorkspaceActivity activity = this.workspace;
        ViewGroup linearLayout = UiStyle.verticalLayout(activity);
        FlowLayout flowLayout = new FlowLayout(activity);
        UiStyle.setPaddingDp(flowLayout, 20, 10, 20, 10);
        TextView titleView = UiStyle.createLabel(activity, "Search", 19.2f, 600, -656385);
        LinearLayout.LayoutParams layoutParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, layoutParams, 0, 0, 40, 0);
        flowLayout.addView(titleView, layoutParams);
        LinearLayout liveTab = createTypeTab("Live TV", XtreamContentType.LIVE);
        LinearLayout.LayoutParams liveParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, liveParams, 0, 0, 24, 0);
        flowLayout.addView(liveTab, liveParams);
        LinearLayout moviesTab = createTypeTab("Movies", XtreamContentType.MOVIE);
        LinearLayout.LayoutParams moviesParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, moviesParams, 0, 0, 24, 0);
        flowLayout.addView(moviesTab, moviesParams);
        LinearLayout showsTab = createTypeTab("TV shows", XtreamContentType.SERIES);
        LinearLayout.LayoutParams showsParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, showsParams, 0, 0, 24, 0);
        flowLayout.addView(showsTab, showsParams);
        emptyNote = UiStyle.createBadge(activity);
        emptyNote.setVisibility(View.GONE);
        flowLayout.addView(emptyNote);
        flowLayout.addView(createTypeTab("Visible categories only", null));
        linearLayout.addView(flowLayout, new LinearLayout.LayoutParams(-1, -2));
        errorText = this.activity.createSecondaryButton("Some sections could not load. Retry", new DispatchRunnable(19, this));
        AudioUtil.markFocusable(activity, errorText);
        errorText.setVisibility(View.GONE);
        LinearLayout.LayoutParams errorParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, errorParams, 20, 0, 20, 8);
        linearLayout.addView(errorText, errorParams);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setClipChildren(false);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        if (!this.activity.isPhoneLayout()) {
            sidebarDp = 196;
        } else {
            sidebarDp = 0;
        }
        // Example at 1920 px wide and density 2 on a non-phone layout: 1920 - 392 - 80 = 1448 px
        // for the grid.
        int width = Math.max(1, displayMetrics.widthPixels - UiStyle.dpToPxInt(activity, sidebarDp) - UiStyle.dpToPxInt(activity, 40));
        int gapPx = UiStyle.dpToPxInt(activity, 16);
        // Continuing the example: (1448 + 32) / (296 + 32) = 4 columns.
        int column = Math.max(1, (width + gapPx) / (UiStyle.dpToPxInt(activity, 148) + gapPx));
        // Each item then gets (1448 - 3 * 32) / 4 = 338 px, so four items plus three gaps fill the
        // row.
        EpisodeListAdapter episodeListAdapter = new EpisodeListAdapter(activity, 2, (width - ((column - 1) * gapPx)) / column, new ResultsCallback(4, this));
        resultsAdapter = episodeListAdapter;
        // Notifies the adapter only if the flag actually changed.
        if (!episodeListAdapter.showMoreButton) {
            episodeListAdapter.showMoreButton = true;
            episodeListAdapter.notifyDataSetChanged();
        }
        resultsGrid = AudioUtil.createGrid(activity, column, 16, 16);
        resultsGrid.setAdapter(resultsAdapter);
        UiStyle.setPaddingDp(resultsGrid, 20, 4, 20, 24);
        resultsGrid.setOnKeyInterceptListener(new GridKeyListener(resultsGrid, column, null));
        frameLayout.addView(resultsGrid, new FrameLayout.LayoutParams(-1, -1));
        ViewGroup emptyContainer = AudioUtil.emptyState(activity, "search", "Search for content", "Enter at least 3 characters to search across live TV, movies and series.");
        // Relies on emptyState putting the title at child index 1 and the hint at index 2.
        titleText = (TextView) emptyContainer.getChildAt(1);
        hintText = (TextView) emptyContainer.getChildAt(2);
        if (this.activity.isPhoneLayout()) {
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setFillViewport(true);
            scrollView.addView(emptyContainer, new FrameLayout.LayoutParams(-1, -2));
            // On phone the prompt fills the frame and can scroll. Otherwise it wraps its height
            // below a 100dp top margin.
            hintContainer = scrollView;
        } else {
            hintContainer = emptyContainer;
        }
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-1, this.activity.isPhoneLayout() ? -1 : -2, 48);
        hintParams.topMargin = this.activity.isPhoneLayout() ? 0 : UiStyle.dpToPxInt(activity, 100);
        frameLayout.addView(hintContainer, hintParams);
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        return linearLayout;
    }

    @Override
    public final void onSearchCleared() {
        if (destroyed) {
            return;
        }
        boolean wasActive = active;
        // Registers only once per show, so repeated onSearchCleared calls don't add duplicate listeners.
        // onHide removes it.
        if (!wasActive) {
            this.activity.libraryRepo.addListener(this);
        }
        active = true;
        // Start loading every content type the library doesn't have yet.
        for (XtreamContentType type : (Set<XtreamContentType>) typeEnabled.keySet()) {
            // Types already in itemsByType are not reloaded.
            if (!this.activity.libraryRepo.itemsByType.containsKey(type)) {
                // Clearing the mark first means a type that failed earlier counts as loading again
                // rather than failed.
                disabledTypes.remove(type);
                this.activity.libraryRepo.loadItems(type, false, this);
            }
        }
        refreshResults();
    }

    @Override
    public final void onHide() {
        active = false;
        this.activity.libraryRepo.removeListener(this);
        // Incrementing the id and cancelling the future mean no search submitted before hiding is
        // still current.
        requestId++;
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = null;
    }

    @Override
    public final void onPause() {
        // Pausing is final. After this, onSearchCleared and refreshResults return at once.
        destroyed = true;
        onHide();
        // shutdownNow interrupts a running search. Later submits would be rejected, but
        // refreshResults returns early once destroyed is set.
        searchExecutor.shutdownNow();
    }

    @Override
    public final void focusDefault() {
        // Focuses the results when there are any, otherwise the activity's search box.
        if (resultsAdapter != null && resultsAdapter.items.size() > 0) {
            resultsGrid.requestFocus();
        } else {
            activity.searchInput.requestFocus();
        }
    }

    @Override
    public final void applyQuery(String text) {
        String trimmed;
        // A null query becomes empty, so it counts as shorter than 3 characters.
        if (text == null) {
            trimmed = "";
        } else {
            trimmed = text.trim();
        }
        query = trimmed;
        refreshResults();
    }

    @Override
    public final void onTypeChanged(XtreamContentType type) {
        if (destroyed) {
            return;
        }
        // The failure is recorded even while the tab is hidden. The results are redrawn only while
        // it is active.
        disabledTypes.add(type);
        if (active) {
            refreshResults();
        }
    }

    @Override
    public final void onItemsLoaded(XtreamContentType type, List itemsCopy, boolean append) {
        if (destroyed) {
            return;
        }
        // The results are rebuilt from the repository rather than from itemsCopy, so append makes
        // no difference here.
        disabledTypes.remove(type);
        if (active) {
            refreshResults();
        }
    }

    public final LinearLayout createTypeTab(String tabName, XtreamContentType type) {
        WorkspaceActivity activity = this.workspace;
        LinearLayout linearLayout = UiStyle.horizontalRow(activity);
        UiStyle.setPaddingDp(linearLayout, 6, 6, 8, 6);
        UiStyle.makeFocusable(linearLayout, 8.0f);
        linearLayout.setBackground(UiStyle.stateSelector(new GradientDrawable(), UiStyle.solidRoundedDrawable(activity, 352321535, 8.0f)));
        AudioUtil.markFocusable(activity, linearLayout);
        linearLayout.setContentDescription(tabName);
        CheckIcon checkboxView = UiStyle.createIconView(activity, "check", this.activity.isPhoneLayout() ? 24.0f : 14.0f, -16313819);
        LinearLayout.LayoutParams checkboxParams = UiStyle.sizedLayoutParams(activity, this.activity.isPhoneLayout() ? 32 : 18, this.activity.isPhoneLayout() ? 32 : 18);
        UiStyle.setMarginsDp(activity, checkboxParams, 0, 0, 10, 0);
        linearLayout.addView(checkboxView, checkboxParams);
        linearLayout.addView(UiStyle.createLabel(activity, tabName, 14.0f, 400, -656385));
        OptionStateUpdater stateUpdater = new OptionStateUpdater(this, type, checkboxView, linearLayout, tabName);
        // Runs once to draw the initial checked state. The same updater is handed to the click
        // listener.
        stateUpdater.run();
        linearLayout.setOnClickListener(new SelectionClickListener(this, type, stateUpdater, 0));
        return linearLayout;
    }

    public final void refreshResults() {
        if (resultsAdapter == null || destroyed) {
            return;
        }
        // Incremented before anything else, so an earlier search no longer matches the current id
        // even when this call starts no new one.
        requestId++;
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = null;
        List items = new ArrayList();
        XtreamContentType[] typesToCheck = new XtreamContentType[]{XtreamContentType.LIVE, XtreamContentType.MOVIE, XtreamContentType.SERIES};
        Boolean stillLoading = false;
        boolean failed = false;
        boolean anyTypeActive = false;
        for (XtreamContentType type : typesToCheck) {
            if (!Boolean.TRUE.equals(typeEnabled.get(type))) {
                continue;
            }
            anyTypeActive = true;
            if (disabledTypes.contains(type)) {
                failed = true;
            }
            // A type counts as loading only if it has no items yet and has not been reported as
            // failed.
            if (!this.activity.libraryRepo.itemsByType.containsKey(type) && !disabledTypes.contains(type)) {
                stillLoading = true;
            }
            // itemsFor can return null, which adds nothing for that type.
            List libraryItems = this.activity.libraryRepo.itemsFor(type);
            if (libraryItems != null) {
                Set hiddenIds = filterHidden ? this.activity.appSettings.hiddenSections(type) : null;
                for (LibrarySection item : (List<LibrarySection>) libraryItems) {
                    if (hiddenIds == null || !hiddenIds.contains(item.title)) {
                        items.add(item);
                    }
                }
            }
        }
        errorText.setVisibility(failed ? View.VISIBLE : View.GONE);
        String queryTrimmed = query;
        // With fewer than 3 characters (after the trim in applyQuery), e.g. "ab", or no enabled
        // type, this clears the results and shows the prompt without searching.
        if (queryTrimmed.length() < 3 || !anyTypeActive) {
            resultsAdapter.setItems(Collections.EMPTY_LIST);
            emptyNote.setVisibility(View.GONE);
            titleText.setText(anyTypeActive ? "Search for content" : "Choose a content type");
            hintText.setText(anyTypeActive ? "Enter at least 3 characters to search across live TV, movies and series." : "Select Live TV, Movies or TV shows above.");
            hintContainer.setVisibility(View.VISIBLE);
        } else if (active) {
            int currentRequest = requestId;
            String queryLower = queryTrimmed.toLowerCase(Locale.ROOT);
            // The "Searching..." prompt appears only when the list is empty, so earlier results
            // stay visible during a new search.
            if (resultsAdapter.items.size() == 0) {
                titleText.setText("Searching...");
                hintText.setText("");
                hintContainer.setVisibility(View.VISIBLE);
            }
            final boolean finalStillLoading = stillLoading;
            final boolean finalFailed = failed;
            Runnable searchWork = new SearchTask(this, items, queryLower, currentRequest, finalStillLoading, finalFailed, 1);
            searchTask = searchExecutor.submit(searchWork);
        }
    }
}
