/*
 * Builds and runs one browse section for a single content type: a category list, a poster grid or,
 * for live content on non-phone layouts, a channel list beside an embedded player. Category lists
 * arrive through the ContentListener callbacks or from the repository's cache and go to
 * setCategories, which rebuilds the category facets and calls refreshContent. refreshContent
 * snapshots the current filters into a ListLoadTask on a single-thread executor, while
 * showChannelLayout filters channels synchronously with filterChannels. Every new load first goes
 * through cancelPendingLoad, which bumps loadRequestId and interrupts the previous task. The flags
 * active and destroyed gate all of this, and onSearchCleared, onHide and onPause switch them.
 */
package app.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.accessibility.PlayerController;
import app.accessibility.SortLabels;
import app.content.LibraryItem;
import app.content.LibrarySection;
import app.content.NetworkClient;
import app.content.WatchProgress;
import app.content.WatchStore;
import app.json.OneBasedConstants;
import app.playback.RenderOptions;
import app.playback.events.LoadPolicy;
import app.playback.events.PlaybackListener;
import app.playback.events.PlayerErrors;
import app.playback.events.PlayerLoadErrorPolicy;
import app.util.SortComparator;
import app.util.AudioUtil;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BrowseScreen extends BaseContentTab implements ContentListener {

    /**
     * Raw list of LibrarySection objects for this content type; null until the first load, and
     * compared by identity to detect a new source.
     */
    public List                 categories;
    /**
     * Either null (the "All" view), a category title, or one of the keys "\0favorites", "\0recent"
     * and "\0continue", which begin with a NUL character.
     */
    public String               selectedCategory;
    public String               query = "";
    public int                  minRating;
    /**
     * Category list ordering: 2 and 3 sort the real categories in rebuildCategories, and any other
     * value keeps source order.
     */
    public int                  sortMode = 1;
    /**
     * sourceLoaded becomes true on the first setCategories; active and destroyed decide whether
     * callbacks and loads do anything; sourceStale drives the "showing previous results" banner.
     */
    public boolean              sourceLoaded, active, destroyed, pendingFocusRestore, sourceStale;
    public View                 savedFocus;

    public final XtreamContentType       contentType;
    public String               categoryFilter = "";
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public Future               pendingLoad;
    /**
     * Incremented by every cancelPendingLoad, so an id captured by an earlier request no longer
     * equals the field.
     */
    public int                  loadRequestId;

    public boolean              showAll = true;
    /**
     * Movie progress keyed by item id, refilled from the progress store on each refreshContent for
     * movies.
     */
    public final HashMap<Integer, WatchProgress> posterMarks = new HashMap<Integer, WatchProgress>();
    /**
     * Overwritten by computeColumnWidth as a side effect, so it must be called before anything
     * that reads this count.
     */
    public int                  columnCount = 5;

    public FrameLayout          contentContainer;
    public LinearLayout         categoryPanel;
    public FrameLayout          categoryContainer;
    public VerticalGridView     categoryGrid;
    public FacetAdapter         categoryAdapter;
    public LinearLayout         categoryFilterBar;
    public TextView             categoryCountLabel, sortValueLabel, ratingChip;

    public TextView             allItemsLabel, sortLabel;
    public VerticalGridView     posterGrid;
    public EpisodeListAdapter    posterAdapter;

    public TextView             statusLabel;
    public TextView             emptyTitleLabel, emptySubtitleLabel, clearFiltersButton;

    public int                  sortOrder;

    public FrameLayout          contentWrapper;
    public LinearLayout         emptyStateView;
    public LinearLayout         channelPanelLayout;
    public LinearLayout         channelSidePanel;
    public FrameLayout          showPanelsButton;
    public FavoritesAdapter      channelAdapter;
    public VerticalGridView     channelGrid;
    public TextView             channelTitleLabel, channelCountLabel, channelEmptyLabel;
    public PlayerOverlay      playerView;
    public LibraryItem               selectedChannel;
    public boolean              panelsCollapsed;
    /**
     * The next three fields cache visibleCategoryItems: the categories list it was built from, a
     * copy of the hidden set, and the result.
     */
    public List lastSource;
    public HashSet visibleCategorySet;
    public ArrayList visibleCategories;
    public final WorkspaceActivity hostActivity;

    public BrowseScreen(WorkspaceActivity activity, XtreamContentType type) {
        super(activity);
        contentType = type;
        hostActivity = activity;
        // Live content starts with sort order 1 and every other type with 2; the values are passed
        // to SortLabels and filterChannels as they are.
        sortOrder = type != XtreamContentType.LIVE ? 2 : 1;
    }

    /**
     * Filters items on the calling thread and returns a new list. Duplicate ids keep only their
     * first occurrence, the query is a case-insensitive substring match on the title, and
     * minRating drops any item whose parsed rating is lower. For example, ids [3, 5, 3] with query
     * "news" keep only the first 3 and the 5, and only if their titles contain "news". skipSort
     * keeps the input order, as used for history-style lists.
     */
    public static List filterChannels(List items, String query, int minRating, int sortOrder,
            boolean skipSort) {
        ArrayList filtered = new ArrayList();
        HashSet seen = new HashSet();
        String search = query.toLowerCase(Locale.ROOT);
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            // Future.cancel(true) and shutdownNow interrupt the worker thread; when this method
            // runs there, the loop stops and returns an empty list instead of a partial one.
            if (Thread.currentThread().isInterrupted()) return Collections.emptyList();
            LibraryItem item = (LibraryItem) iterator.next();
            if (!seen.add(item.id)) continue;
            if (!search.isEmpty() && !item.title.toLowerCase(Locale.ROOT).contains(search)) continue;
            if (minRating > 0 && parseRating(item) < minRating) continue;
            filtered.add(item);
        }
        Comparator comparator;
        // The sort order is mapped through OneBasedConstants.ordinal to one of six comparators;
        // any other ordinal leaves the list unsorted.
        switch (OneBasedConstants.ordinal(sortOrder)) {
            case 1: comparator = new SortComparator(14); break;
            case 2: comparator = new SortComparator(15); break;
            case 3: comparator = new SortComparator(16); break;
            case 4: comparator = new SortComparator(17); break;
            case 5: comparator = new SortComparator(18); break;
            case 6: comparator = new SortComparator(19); break;
            default: comparator = null; break;
        }
        if (comparator != null && !skipSort) {
            Collections.sort(filtered, comparator);
        }
        return filtered;
    }

    /**
     * An empty or non-numeric rating counts as 0, so with minRating above 0 such items are always
     * filtered out.
     */
    public static double parseRating(LibraryItem item) {
        try {
            return item.rating.isEmpty() ? 0 : Double.parseDouble(item.rating);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Special keys take priority over the category argument; a null category outside those keys
     * reads as "All".
     */
    public final String categoryTitle(LibrarySection category) {
        if ("\0favorites".equals(selectedCategory)) return "Favorites";
        if ("\0recent".equals(selectedCategory)) return "Recent";
        if ("\0continue".equals(selectedCategory)) return "Continue Watching";
        return category == null ? "All" : category.title;
    }

    /**
     * Returns history entries of this type that have an in-progress WatchProgress, in history
     * order. For series, progress is stored per episode, so the id looked up is the resume episode
     * id saved in preferences under a key built from the connection host and the series id, not
     * the series id itself.
     */
    public final ArrayList continueWatchingItems() {
        ArrayList items = new ArrayList();
        WatchStore store   = activity.progressStore;
        XtreamContentType    wpt     = contentType == XtreamContentType.SERIES
                ? XtreamContentType.EPISODE : contentType;
        LinkedHashMap progressById = store.progressById(wpt);
        for (LibraryItem item : (List<LibraryItem>) activity.historyStore.readEntries(contentType)) {
            int id = item.id;
            if (contentType == XtreamContentType.SERIES) {
                try {
                    // A missing preference yields "-1" and a malformed one is caught below, so
                    // either way the lookup uses -1.
                    id = Integer.parseInt(activity.appPrefs.prefs.getString(
                            "series_resume_" + AudioUtil.hostKey(activity.connectionProfile) + "_" + item.id, "-1"));
                } catch (NumberFormatException e) {
                    id = -1;
                }
            }
            WatchProgress progress = (WatchProgress) progressById.get(id);
            if (progress != null && progress.isInProgress()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Resolves what the current selection shows: favorites or history entries straight from their
     * stores, the continue-watching subset, the matching category's items, or, when no category
     * matches, the combined visible items.
     */
    public final List currentItems() {
        LibrarySection category = findSelectedCategory();
        if ("\0favorites".equals(selectedCategory)) {
            return activity.favoritesStore.readEntries(contentType);
        }
        if ("\0recent".equals(selectedCategory)) {
            return activity.historyStore.readEntries(contentType);
        }
        if ("\0continue".equals(selectedCategory)) {
            return continueWatchingItems();
        }
        return category != null ? category.items : visibleCategoryItems();
    }

    /**
     * Undoes collapsePanels by showing the category panel's parent and the channel side panel
     * again, then hands focus back to the channel list.
     */
    public final void restorePanels() {
        panelsCollapsed = false;
        if (categoryPanel != null && categoryPanel.getParent() instanceof View) {
            ((View) categoryPanel.getParent()).setVisibility(View.VISIBLE);
        }
        if (channelSidePanel != null) channelSidePanel.setVisibility(View.VISIBLE);
        if (showPanelsButton != null) showPanelsButton.setVisibility(View.GONE);
        if (channelGrid != null) channelGrid.requestFocus();
    }

    /**
     * Gap between covers in dp: 12 for "small", 20 for "large" and 16 for "medium" or any other
     * stored value.
     */
    public final float coverScale() {
        String size = activity.appPrefs.prefs.getString("cover_size", "medium");
        if ("small".equals(size)) return 12;
        if ("large".equals(size)) return 20;
        return 16;
    }

    /**
     * Placeholder shown in the content area before the first category list arrives: a header of
     * skeleton bars and one rounded block per grid column.
     */
    public final LinearLayout buildLoadingView() {
        WorkspaceActivity      ctx = hostActivity;
        LinearLayout root = UiStyle.verticalLayout(ctx);
        LinearLayout title = UiStyle.verticalLayout(ctx);
        title.setBackgroundColor(0xFF13263A);
        UiStyle.setPaddingDp(title, 16, 10, 16, 12);
        title.addView(AudioUtil.skeletonBar(ctx, 90, 12));
        View sub = AudioUtil.skeletonBar(ctx, 60, 9);
        LinearLayout.LayoutParams subLp = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(ctx, subLp, 0, 10, 0, 0);
        title.addView(sub, subLp);
        root.addView(title, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout grid = UiStyle.horizontalRow(ctx);
        grid.setGravity(Gravity.TOP);
        UiStyle.setPaddingDp(grid, 20, 16, 20, 0);
        // computeColumnWidth also updates columnCount, which the loop below relies on, so it must
        // run first.
        int width = computeColumnWidth();
        // Live tiles use an 89:159 aspect, other covers 2:3; for a 162 px column that gives 91 px
        // and 243 px.
        int height = contentType == XtreamContentType.LIVE
                ? Math.round(width * 89f / 159f) : Math.round(width * 1.5f);
        for (int i = 0; i < columnCount; i++) {
            View h = new View(ctx);
            h.setBackground(UiStyle.solidRoundedDrawable(ctx, 0xFF13263A, 10));
            LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams(
                    width, height);
            columnLp.rightMargin = UiStyle.dpToPxInt(ctx, coverScale());
            grid.addView(h, columnLp);
        }
        root.addView(grid);
        return root;
    }

    public final TextView createSectionHeader(String text) {
        TextView v = UiStyle.createLabel(hostActivity, text.toUpperCase(Locale.ROOT), 11,
                600, 0xFF9BB3C8);
        v.setLetterSpacing(0.06f);
        UiStyle.setPaddingDp(v, 16, 10, 16, 6);
        return v;
    }

    /**
     * Starts playback of a channel in the side player. It marks the channel as selected and
     * playing, hides the idle hint and records the channel in history before resolving the stream
     * URL. The player is built only on the first call for this overlay; later calls reuse it and
     * only reset the URL, retry count and timing fields before starting again.
     */
    public final void playChannel(LibraryItem channel) {
        selectedChannel = channel;
        channelAdapter.setPlayingId(channel.id);
        View idle = channelPanelLayout.findViewWithTag("idle");
        if (idle != null) idle.setVisibility(View.GONE);
        WorkspaceActivity act = activity;
        act.historyStore.addToHistory(channel);
        PlayerOverlay v = playerView;
        String url = act.buildStreamUrl(channel);
        PlaybackControlsTask clock = v.clockAction;
        // Without a usable URL nothing is played, though the selection and history updates above
        // have already happened.
        if (url == null || url.isEmpty()) return;
        v.url = url;
        v.retryCount = 0;
        v.playing = true;
        v.playedMs = 0;
        v.startTime = 0;
        if (v.player == null) {
            XtreamContentType liveType = XtreamContentType.LIVE;
            String liveName = liveType.name();
            LoadPolicy policy;
            if (liveType.name().equals(liveName)) {
                policy = PlayerErrors.DEFAULT_POLICY;
            } else {
                policy = PlayerErrors.LONG_POLICY;
            }
            // Short live buffers: min / max / for playback / after a rebuffer, from the policy.
            DefaultLoadControl playerBufferConfig = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(policy.minBufferMs, policy.maxBufferMs, policy.bufferForPlaybackMs, policy.bufferForPlaybackAfterRebufferMs)
                    .build();
            // Network requests go through the shared NetworkClient OkHttp client, wrapped by
            // DefaultDataSource so non-HTTP URIs are still handled.
            OkHttpDataSource.Factory client = new OkHttpDataSource.Factory(
                    NetworkClient.getInstance(v.getContext()).client);
            client.setUserAgent("VLC/3.0.24 LibVLC/3.0.24");
            ExoPlayer.Builder builder = new ExoPlayer.Builder(v.getContext());
            builder.setLoadControl(playerBufferConfig);
            DefaultMediaSourceFactory src = new DefaultMediaSourceFactory(new DefaultDataSource.Factory(v.getContext(), client));
            src.setLoadErrorHandlingPolicy(new PlayerLoadErrorPolicy(1));
            builder.setMediaSourceFactory(src);
            (v.player = new PlayerController(builder)).exoPlayer.addAnalyticsListener(new RenderOptions(3));
            PlayerController player = v.player;
            // Pauses output when audio becomes noisy, as on headphone unplug, and applies the
            // overlay's mute state as the starting volume.
            player.exoPlayer.setHandleAudioBecomingNoisy(true);
            v.player.setVolume(v.muted ? 0f : 1f);
            PlayerController listenerTarget = v.player;
            PlaybackListener listener = new PlaybackListener(1, v);
            listenerTarget.addListener(listener);
            v.playerView.setPlayer(v.player);
        }
        v.startPlayback();
        v.showControls();
        // Removing first leaves exactly one pending clock update, however often channels are
        // switched.
        v.removeCallbacks(clock);
        v.post(clock);
    }

    /**
     * Rebuilds the category facet list: fixed entries first, with counts, then each unhidden
     * category that passes the category filter. The adapter is replaced and notified only when the
     * count, id or label of some entry differs, so repeated calls with unchanged data don't rebind
     * the grid.
     */
    public final void rebuildCategories() {
        if (categoryAdapter == null || categories == null) {
            return;
        }
        // Index 1 holds the loading skeleton added by createContentView after the grid at index 0,
        // so it is removed once real entries exist.
        if (categoryContainer != null && categoryContainer.getChildCount() > 1) {
            categoryContainer.removeViewAt(1);
        }
        ArrayList entries = new ArrayList();
        int allCount = visibleCategoryItems().size();
        // The "All" entry uses the empty id, matching the empty id passed to setSelectedId when
        // selectedCategory is null.
        entries.add(new FacetItem(allCount, "", "All"));
        WorkspaceActivity act = activity;
        int favoritesCount = act.favoritesStore.readEntries(contentType).size();
        entries.add(new FacetItem(favoritesCount, "\0favorites", "Favorites"));
        int recentCount = act.historyStore.readEntries(contentType).size();
        entries.add(new FacetItem(recentCount, "\0recent", "Recent"));
        // Live content has no continue-watching entry, which is why the fixed count below is 3 for
        // live and 4 otherwise.
        if (contentType != XtreamContentType.LIVE) {
            int continueCount = continueWatchingItems().size();
            entries.add(new FacetItem(continueCount, "\0continue", "Continue Watching"));
        }
        String filter = categoryFilter.toLowerCase(Locale.ROOT);
        for (LibrarySection category : (List<LibrarySection>) unhiddenCategories()) {
            if (!filter.isEmpty() && !category.title.toLowerCase(Locale.ROOT).contains(filter)) {
                continue;
            }
            // Category entries use the title as both id and label, so selection compares titles,
            // as findSelectedCategory does.
            entries.add(new FacetItem(category.items.size(), category.title, category.title));
        }
        // Only the real categories after the fixed entries are sorted
        int fixedCount = contentType == XtreamContentType.LIVE ? 3 : 4;
        if (sortMode == 2) {
            Collections.sort(entries.subList(fixedCount, entries.size()), new SortComparator(13));
        } else if (sortMode == 3) {
            Collections.sort(entries.subList(fixedCount, entries.size()), new SortComparator(20));
        }
        FacetAdapter adapter = categoryAdapter;
        ArrayList current = adapter.items;
        boolean same = current.size() == entries.size();
        for (int i = 0; same && i < current.size(); i++) {
            FacetItem old = (FacetItem) current.get(i);
            FacetItem entry = (FacetItem) entries.get(i);
            if (old.count != entry.count || !Objects.equals(old.id, entry.id)
                    || !Objects.equals(old.label, entry.label)) {
                same = false;
            }
        }
        if (!same) {
            current.clear();
            current.addAll(entries);
            adapter.notifyDataSetChanged();
        }
        categoryAdapter.setSelectedId(selectedCategory != null ? selectedCategory : "");
    }

    /**
     * Shows the current selection in the content area and starts a background load of its filtered
     * items. Non-phone live content with a selected category switches to the channel layout
     * instead. Otherwise any attached channel layout is torn down, the poster UI is built on first
     * use or reattached, header labels are refreshed, and only when active and not destroyed is a
     * ListLoadTask submitted with a snapshot of the filters.
     */
    public final void refreshContent(boolean initial) {
        // Cancelling first also bumps loadRequestId, so the requestId captured below belongs to
        // this request alone.
        cancelPendingLoad();
        if (contentContainer == null || categories == null) {
            return;
        }
        WorkspaceActivity act = activity;
        if (!act.isPhoneLayout() && contentType == XtreamContentType.LIVE
                && selectedCategory != null) {
            showChannelLayout();
            return;
        }
        // Leaving the channel layout: panels are restored, the player released and the idle hint
        // shown again, so returning later starts from a clean state.
        if (channelPanelLayout != null && channelPanelLayout.getParent() != null) {
            if (panelsCollapsed) restorePanels();
            if (playerView != null) playerView.release();
            selectedChannel = null;
            View idle = channelPanelLayout.findViewWithTag("idle");
            if (idle != null) idle.setVisibility(View.VISIBLE);
            contentContainer.removeView(channelPanelLayout);
        }
        if (posterGrid == null) {
            WorkspaceActivity ctx = hostActivity;
            contentWrapper = new FrameLayout(ctx);
            LinearLayout column = UiStyle.verticalLayout(ctx);

            boolean isLive = contentType == XtreamContentType.LIVE;

            // Header bar
            LinearLayout header = UiStyle.verticalLayout(ctx);
            header.setBackgroundColor(0xFF13263A);
            UiStyle.setPaddingDp(header, 16, 8, 16, 8);
            LinearLayout titleRow = UiStyle.horizontalRow(ctx);
            allItemsLabel = UiStyle.createSingleLineLabel(ctx, "All items", 15.2f,
                    600, 0xFFF5FBFF);
            titleRow.addView(allItemsLabel, new LinearLayout.LayoutParams(0,
                    -2, 1));
            if (isLive) {
                sortLabel = UiStyle.createBadge(ctx);
                LinearLayout.LayoutParams sortLp = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(ctx, sortLp, 10, 0, 0, 0);
                titleRow.addView(sortLabel, sortLp);
                header.setMinimumHeight(UiStyle.dpToPxInt(ctx, 52));
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.addView(titleRow);
            } else {
                header.addView(titleRow);
                sortLabel = UiStyle.createLabel(ctx, "", 12.48f,
                        500, 0xFF9BB3C8);
                LinearLayout.LayoutParams subLp = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(ctx, subLp, 0, 2, 0, 0);
                header.addView(sortLabel, subLp);
                LinearLayout ctrlRow = UiStyle.horizontalRow(ctx);
                LinearLayout sortPill = UiStyle.horizontalRow(ctx);
                sortPill.setBackground(UiStyle.stateSelector(
                        UiStyle.strokedRoundedDrawable(ctx, 0xFF13263A, 999, 1, 0x0FFFFFFF),
                        UiStyle.strokedRoundedDrawable(ctx, 0xFF1A3148, 999, 1, 0x1FFFFFFF)));
                UiStyle.setPaddingDp(sortPill, 10, 0, 12, 0);
                UiStyle.makeFocusable(sortPill, 999);
                CheckIcon sortIcon = UiStyle.createIconView(ctx, "sort", 18,
                        0xFF9BB3C8);
                LinearLayout.LayoutParams sortIconLp = UiStyle.sizedLayoutParams(ctx, 18, 18);
                UiStyle.setMarginsDp(ctx, sortIconLp, 0, 0, 6, 0);
                sortPill.addView(sortIcon, sortIconLp);
                sortValueLabel = UiStyle.createSingleLineLabel(ctx, SortLabels.labelFor(sortOrder), 12.48f, 600, 0xFF9BB3C8);
                sortPill.addView(sortValueLabel);
                sortPill.setOnClickListener(new ControlClickListener(this, 0));
                ctrlRow.addView(sortPill, UiStyle.sizedLayoutParams(ctx, -2, 34));
                ratingChip = UiStyle.createLabel(ctx, "", 12.48f, 600, 0xFF38E4DB);
                ratingChip.setGravity(Gravity.CENTER);
                ratingChip.setBackground(UiStyle.roundedStrokeDrawable(ctx, 999));
                UiStyle.setPaddingDp(ratingChip, 12, 0, 12, 0);
                UiStyle.makeFocusable(ratingChip, 999);
                ratingChip.setOnClickListener(new ControlClickListener(this, 1));
                ratingChip.setVisibility(View.GONE);
                LinearLayout.LayoutParams ratingLp = UiStyle.sizedLayoutParams(ctx, -2, 34);
                UiStyle.setMarginsDp(ctx, ratingLp, 8, 0, 0, 0);
                ctrlRow.addView(ratingChip, ratingLp);
                View spacer = UiStyle.spacerView(ctx);
                ctrlRow.addView(spacer);
                LinearLayout filterPill = UiStyle.horizontalRow(ctx);
                filterPill.setBackground(UiStyle.stateSelector(
                        UiStyle.strokedRoundedDrawable(ctx, 0, 999, 1, 0x14FFFFFF),
                        UiStyle.strokedRoundedDrawable(ctx, 0x14FFFFFF, 999, 1, 0x29FFFFFF)));
                UiStyle.setPaddingDp(filterPill, 13, 0, 16, 0);
                UiStyle.makeFocusable(filterPill, 999);
                CheckIcon filterIcon = UiStyle.createIconView(ctx, "tune", 18, 0xFFF5FBFF);
                LinearLayout.LayoutParams filterIconLp = UiStyle.sizedLayoutParams(ctx, 18, 18);
                UiStyle.setMarginsDp(ctx, filterIconLp, 0, 0, 8, 0);
                filterPill.addView(filterIcon, filterIconLp);
                filterPill.addView(UiStyle.createLabel(ctx, "Refine", 14, 500, 0xFFF5FBFF));
                filterPill.setOnClickListener(new ControlClickListener(this, 2));
                ctrlRow.addView(filterPill, UiStyle.sizedLayoutParams(ctx, -2, activity.isPhoneLayout() ? 64 : 40));
                // On phone layouts only the Refine pill stays visible; sort and rating are reached
                // through it.
                if (activity.isPhoneLayout()) {
                    sortPill.setVisibility(View.GONE);
                    ratingChip.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams ctrlLp = UiStyle.matchParentParams();
                UiStyle.setMarginsDp(ctx, ctrlLp, 0, 8, 0, 0);
                header.addView(ctrlRow, ctrlLp);
            }
            column.addView(header, new LinearLayout.LayoutParams(-1, -2));

            statusLabel = activity.createSecondaryButton(
                    "Could not refresh. Showing previous results. Retry",
                    new ScreenAction(this, 1));
            AudioUtil.markFocusable(ctx, statusLabel);
            statusLabel.setVisibility(View.GONE);
            LinearLayout.LayoutParams statusLp = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(ctx, statusLp, 16, 0, 16, 4);
            column.addView(statusLabel, statusLp);

            // Computed before createGrid so columnCount already reflects the current screen and
            // cover size.
            int itemWidth = computeColumnWidth();
            posterAdapter = new EpisodeListAdapter(ctx, 1, itemWidth,
                    new ItemActionHandler(this));
            if (!posterAdapter.showMoreButton) {
                posterAdapter.showMoreButton = true;
                posterAdapter.notifyDataSetChanged();
            }
            if (contentType == XtreamContentType.MOVIE) {
                posterAdapter.progressSource = new KeyHandler(this, 0);
            }
            posterGrid   = AudioUtil.createGrid(ctx,
                    columnCount, 16, coverScale());
            posterGrid.setAdapter(posterAdapter);
            int gridPadL = 20, gridPadR = 20;
            UiStyle.setPaddingDp(posterGrid, gridPadL, isLive ? 17 : 16, gridPadR, 24);
            FrameLayout gridWrapper = new FrameLayout(ctx);
            gridWrapper.setClipChildren(false);
            gridWrapper.addView(posterGrid, new FrameLayout.LayoutParams(-1, -1));
            emptyStateView = AudioUtil.emptyState(ctx, "search_off",
                    "No items", "Choose another category or refresh this section.");
            // Relies on the empty-state layout holding its title and subtitle as the second and
            // third children.
            emptyTitleLabel = (TextView) emptyStateView.getChildAt(1);
            emptySubtitleLabel = (TextView) emptyStateView.getChildAt(2);
            clearFiltersButton = activity.createSecondaryButton("Clear filters",
                    new ScreenAction(this, 2));
            AudioUtil.markFocusable(ctx, clearFiltersButton);
            LinearLayout.LayoutParams clearLp = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(ctx, clearLp, 0, 12, 0, 0);
            emptyStateView.addView(clearFiltersButton, clearLp);
            emptyStateView.setVisibility(View.GONE);
            gridWrapper.addView(emptyStateView, new FrameLayout.LayoutParams(-1, -1));
            column.addView(gridWrapper, new LinearLayout.LayoutParams(-1, 0, 1));
            contentWrapper.addView(column, new FrameLayout.LayoutParams(-1, -1));
            contentContainer.removeAllViews();
            contentContainer.addView(contentWrapper, new FrameLayout.LayoutParams(-1, -1));
        } else if (contentContainer.getChildCount() == 0
                || contentContainer.getChildAt(0) != contentWrapper) {
            contentContainer.removeAllViews();
            contentContainer.addView(contentWrapper, new FrameLayout.LayoutParams(-1, -1));
        }
        // A copy is passed so the task works on its own list rather than on a store or category
        // list.
        ArrayList source = new ArrayList(currentItems());
        String queryText = query;
        int minimumRating = minRating;
        int order = sortOrder;
        int requestId = loadRequestId;
        // History-based lists keep their stored order instead of being sorted.
        boolean skipSorting = "\0recent".equals(selectedCategory)
                || "\0continue".equals(selectedCategory);
        boolean unfiltered = showAll;
        LibrarySection sel = findSelectedCategory();
        allItemsLabel.setText(categoryTitle(sel));
        if (sortValueLabel != null) sortValueLabel.setText(SortLabels.labelFor(sortOrder));
        if (ratingChip != null) {
            ratingChip.setVisibility(!activity.isPhoneLayout() && minRating > 0 ? View.VISIBLE : View.GONE);
            // For example minRating 7 shows "7.0 and higher"; the chip is shown only on non-phone
            // layouts with a rating filter set.
            ratingChip.setText(minRating + ".0 and higher");
        }
        statusLabel.setVisibility(sourceStale ? View.VISIBLE : View.GONE);
        if (contentType == XtreamContentType.MOVIE) {
            posterMarks.clear();
            posterMarks.putAll(activity.progressStore.progressById(
                    XtreamContentType.MOVIE));
        }
        EpisodeListAdapter grid = posterAdapter;
        // Titles under covers follow the preference but are always shown while a search query is
        // active.
        boolean showTitles = activity.appPrefs.prefs.getBoolean(
                "show_cover_titles", true) || !query.isEmpty();
        if (grid.showHeader != showTitles) {
            grid.showHeader = showTitles;
            grid.notifyDataSetChanged();
        }
        // Labels and adapters are already up to date; an inactive or destroyed screen just skips
        // the background load.
        if (!active || destroyed) {
            return;
        }
        ListLoadTask task = new ListLoadTask(this, source, queryText,
                minimumRating, order, skipSorting, requestId, unfiltered, initial);
        pendingLoad = loadExecutor.submit(task);
    }

    /**
     * Builds the live TV layout once: a 330 dp channel list, a 9 dp divider and a player area with
     * the remaining width. On every call it attaches the layout if needed, filters the current
     * items synchronously and refreshes the header, empty message and adapter. The selected row is
     * carried across the refresh, and the playing channel is marked again.
     */
    public final void showChannelLayout() {
        cancelPendingLoad();
        WorkspaceActivity act = activity;
        if (channelPanelLayout == null) {
            WorkspaceActivity ctx = hostActivity;
            channelPanelLayout = UiStyle.horizontalRow(ctx);
            channelPanelLayout.setGravity(Gravity.TOP);

            channelSidePanel = UiStyle.verticalLayout(ctx);
            channelSidePanel.setBackgroundColor(0xFF1A1F2B);

            // --- Channel list header ---
            LinearLayout headerRow = UiStyle.horizontalRow(ctx);
            headerRow.setBackgroundColor(0xFF13263A);
            UiStyle.setPaddingDp(headerRow, 12, 0, 8, 0);

            channelTitleLabel = UiStyle.createSingleLineLabel(ctx, "", 15.04f,
                    600, 0xFFF5FBFF);
            headerRow.addView(channelTitleLabel, new LinearLayout.LayoutParams(0, -2, 1));

            channelCountLabel = UiStyle.createLabel(ctx, "", 11.52f,
                    500, 0xFF9BB3C8);
            channelCountLabel.setBackground(UiStyle.solidRoundedDrawable(ctx, 0xFF13263A, 999));
            UiStyle.setPaddingDp(channelCountLabel, 8, 2, 8, 2);
            LinearLayout.LayoutParams badgeLp = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(ctx, badgeLp, 8, 0, 8, 0);
            headerRow.addView(channelCountLabel, badgeLp);

            headerRow.addView(act.createIconButton("sort_by_alpha", 24, "Sort channels", new ControlClickListener(this, 3)),
                    UiStyle.sizedLayoutParams(ctx, 40, 40));

            headerRow.addView(act.createIconButton("chevron_left", 24, "Hide panels", new ControlClickListener(this, 4)),
                    UiStyle.sizedLayoutParams(ctx, 40, 40));
            channelSidePanel.addView(headerRow, new LinearLayout.LayoutParams(-1, UiStyle.dpToPxInt(ctx, 56)));

            // --- Channel list ---
            channelAdapter = new FavoritesAdapter(ctx,
                    act.favoritesStore.idsOf(XtreamContentType.LIVE), new ItemActionHandler(this));
            channelGrid    = AudioUtil.createGrid(ctx, 1, 1, 0);
            channelGrid.setAdapter(channelAdapter);
            UiStyle.setPaddingDp(channelGrid, 0, 1, 0, 12);
            channelGrid.setWindowAlignmentOffsetPercent(40);
            channelGrid.setOnKeyInterceptListener(new KeyHandler(this, 1));

            // Wrap the grid + empty state in a FrameLayout so the empty-state
            // TextView can be overlaid on the grid.
            FrameLayout listWrapper = new FrameLayout(ctx);
            listWrapper.addView(channelGrid, new FrameLayout.LayoutParams(-1, -1));
            channelEmptyLabel = UiStyle.createLabel(ctx, "", 14, 400, 0xFF9BB3C8);
            channelEmptyLabel.setGravity(Gravity.CENTER);
            UiStyle.setPaddingDp(channelEmptyLabel, 16, 24, 16, 24);
            channelEmptyLabel.setVisibility(View.GONE);
            listWrapper.addView(channelEmptyLabel, new FrameLayout.LayoutParams(-1, -1));
            channelSidePanel.addView(listWrapper, new LinearLayout.LayoutParams(-1, 0, 1));
            channelPanelLayout.addView(channelSidePanel, new LinearLayout.LayoutParams(
                    UiStyle.dpToPxInt(ctx, 330), -1));

            View divider = new View(ctx);
            divider.setBackgroundColor(0xFF0D1B2B);
            channelPanelLayout.addView(divider, new LinearLayout.LayoutParams(
                    UiStyle.dpToPxInt(ctx, 9), -1));

            FrameLayout playerWrapper = new FrameLayout(ctx);
            playerWrapper.addView(playerView = new PlayerOverlay(ctx),
                    new FrameLayout.LayoutParams(-1, -1));
            // Tagged "idle" so playChannel, refreshContent and onHide can find it by tag to hide
            // or show it.
            View idle = AudioUtil.emptyState(ctx, "live_tv", "Select a channel",
                    "Press OK on a channel to start watching. Press OK again for full screen.");
            idle.setTag("idle");
            playerWrapper.addView(idle, new FrameLayout.LayoutParams(-1, -1));
            // Starts hidden; collapsePanels shows it and gives it focus, and restorePanels hides
            // it again.
            showPanelsButton = act.createIconButton("chevron_right", 24,
                    "Show panels", new ControlClickListener(this, 5));
            showPanelsButton.setBackground(UiStyle.stateSelector(
                    UiStyle.circleDrawable(0x99000000), UiStyle.circleDrawable(0xCC000000)));
            FrameLayout.LayoutParams toggleLp = new FrameLayout.LayoutParams(
                    UiStyle.dpToPxInt(ctx, 40), UiStyle.dpToPxInt(ctx, 40),
                    Gravity.TOP | Gravity.START);
            toggleLp.setMargins(UiStyle.dpToPxInt(ctx, 12), UiStyle.dpToPxInt(ctx, 12), 0, 0);
            playerWrapper.addView(showPanelsButton, toggleLp);
            showPanelsButton.setVisibility(View.GONE);
            channelPanelLayout.addView(playerWrapper, new LinearLayout.LayoutParams(0, -1, 1));
        }
        if (channelPanelLayout.getParent() == null) {
            contentContainer.removeAllViews();
            contentContainer.addView(channelPanelLayout, new FrameLayout.LayoutParams(-1, -1));
        }
        LibrarySection layoutCat     = findSelectedCategory();
        List layoutItems   = filterChannels(currentItems(),
                query, minRating, sortOrder,
                "\0recent".equals(selectedCategory)
                || "\0continue".equals(selectedCategory));
        channelTitleLabel.setText(categoryTitle(layoutCat));
        channelCountLabel.setText(String.valueOf(layoutItems.size()));
        // The message depends only on whether a query is set; visibility depends on the filtered
        // result.
        channelEmptyLabel.setText(query.isEmpty()
                ? "No channels in this category."
                : "No channels match this search.");
        channelEmptyLabel.setVisibility(layoutItems.isEmpty()
                ? View.VISIBLE : View.GONE);
        // Remember the selected channel so the selection can follow it
        // after the list has been refreshed.
        int savedPos = channelGrid.getSelectedPosition();
        int savedId = (savedPos >= 0 && savedPos < channelAdapter.items.size())
                ? ((LibraryItem) channelAdapter.items.get(savedPos)).id : -1;
        boolean hadFocus = channelGrid.hasFocus();

        // Favorite ids are refreshed on every call so star markers follow changes made elsewhere.
        channelAdapter.setFavorites(
                act.favoritesStore.idsOf(XtreamContentType.LIVE));
        FavoritesAdapter adapter = channelAdapter;
        ArrayList copy    = adapter.items;
        // The adapter is refreshed only when the contents differ, avoiding a rebind that would
        // disturb scroll and focus.
        if (!EpisodeListAdapter.sameItems(copy, layoutItems)) {
            copy.clear();
            copy.addAll(layoutItems);
            adapter.refresh();
        }

        // Restore focus and scroll only when the grid already had focus.
        if (hadFocus && !layoutItems.isEmpty()) {
            int newPos = channelAdapter.indexOfId(savedId);
            // If the saved channel is gone, the old position is clamped into the new list: saved
            // position 12 with 5 remaining items selects index 4; a saved position of -1 ends as 0
            // through Math.max.
            if (newPos < 0) newPos = Math.min(savedPos, layoutItems.size() - 1);
            channelGrid.setSelectedPosition(Math.max(0, newPos));
        }
        if (selectedChannel != null) {
            channelAdapter.setPlayingId(selectedChannel.id);
        }
    }

    /**
     * Linear search by title; with duplicate titles the first category wins, and special keys
     * normally match none.
     */
    public final LibrarySection findSelectedCategory() {
        if (selectedCategory != null && categories != null) {
            for (LibrarySection category : (List<LibrarySection>) categories) {
                if (category.title.equals(selectedCategory)) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Popup with sort options, minus option 1, and fixed rating thresholds 0, 5, 6, 7 and 8. The
     * current values are shown as selected, and each row hands its value to a SettingsUpdateTask.
     */
    public final void showSortMenu(View anchor) {
        WorkspaceActivity act = activity;
        LinearLayout menu = act.createMenuContainer();
        menu.addView(createSectionHeader("Sort by"));
        for (int option : OneBasedConstants.sortOptions(7)) {
            if (option == 1) continue;
            act.addMenuRow(menu, SortLabels.labelFor(option), null, option == sortOrder,
                    new SettingsUpdateTask(this, option, 1));
        }
        menu.addView(createSectionHeader("Minimum rating"));
        int[] ratings = {0, 5, 6, 7, 8};
        for (int rating : ratings) {
            String label = rating == 0 ? "Any rating" : rating + ".0 and higher";
            act.addMenuRow(menu, label,
                    rating == 0 ? null : "star", rating == minRating,
                    new SettingsUpdateTask(this, rating, 2));
        }
        act.showAnchoredPopup(anchor, menu);
    }

    /**
     * Combined items of all unhidden categories, cached until the categories list object changes
     * or the hidden set differs from the copy kept here.
     */
    public final List visibleCategoryItems() {
        LinkedHashSet hidden = activity.appSettings.hiddenSections(contentType);
        if (lastSource != categories || visibleCategorySet == null || !visibleCategorySet.equals(hidden)) {
            lastSource = categories;
            // A copy is kept so the next comparison is against the hidden set as it was when the
            // cache was built.
            visibleCategorySet = new HashSet(hidden);
            visibleCategories = ContentCache.uniqueItems(unhiddenCategories());
        }
        return visibleCategories == null ? Collections.emptyList() : visibleCategories;
    }

    /**
     * Categories whose titles are not in the hidden set, in source order; empty before the first
     * load.
     */
    public final ArrayList unhiddenCategories() {
        ArrayList visible = new ArrayList();
        if (categories == null) return visible;
        Set hidden = activity.appSettings.hiddenSections(contentType);
        for (LibrarySection category : (List<LibrarySection>) categories) {
            if (!hidden.contains(category.title)) {
                visible.add(category);
            }
        }
        return visible;
    }

    /**
     * Called for this listener with a content type: any other type, or a destroyed screen, is
     * ignored. The source is marked stale first, so a later successful load clears the banner.
     * When data was loaded before, only the banner (and, for live TV, a toast) is shown and the
     * previous results stay. Before any load, the content area is replaced by an unavailable
     * message with settings, connection and retry buttons, and focus moves to retry.
     */
    @Override
    public final void onTypeChanged(XtreamContentType type) {
        if (type != contentType || destroyed) return;
        sourceStale = true;
        if (!active) return;
        if (sourceLoaded) {
            if (statusLabel != null) statusLabel.setVisibility(View.VISIBLE);
            if (channelPanelLayout != null && channelPanelLayout.getParent() != null) {
                activity.showToast("Could not refresh Live TV. Previous results are available.");
            }
            return;
        }
        if (contentContainer == null || !active || destroyed) return;
        contentContainer.removeAllViews();
        WorkspaceActivity ctx = hostActivity;
        LinearLayout e = AudioUtil.emptyState(ctx, "cloud_off",
                "Portal unavailable",
                "The portal could not be reached. Check the server URL or retry when the source is available again.");
        LinearLayout row = UiStyle.horizontalRow(ctx);
        row.setGravity(Gravity.CENTER);
        TextView settings = AudioUtil.createButton(ctx, "Settings",
                new ScreenAction(this, 6));
        LinearLayout.LayoutParams lp = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(ctx, lp, 0, 0, 8, 0);
        row.addView(settings, lp);
        row.addView(AudioUtil.createButton(ctx, "Connection",
                new ScreenAction(this, 7)));
        LinearLayout.LayoutParams rowLp = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(ctx, rowLp, 0, 22, 0, 0);
        e.addView(row, rowLp);
        View retry = activity.createPrimaryButton("Retry",
                new ScreenAction(this, 8));
        LinearLayout.LayoutParams retryLp = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(ctx, retryLp, 0, 26, 0, 0);
        e.addView(retry, retryLp);
        contentContainer.addView(e, new FrameLayout.LayoutParams(-1, -1));
        retry.requestFocus();
    }

    /**
     * Applies a loaded category list for this type while active. Staleness is cleared in any case,
     * but the same list object that is already shown is not reapplied.
     */
    @Override
    public final void onItemsLoaded(XtreamContentType loadedType,
                              List items, boolean fromCache) {
        if (loadedType != contentType || destroyed || !active)
            return;
        sourceStale = false;
        if (statusLabel != null) statusLabel.setVisibility(View.GONE);
        if (items == categories && sourceLoaded) return;
        setCategories(items);
    }

    /**
     * Creates the content container; until the first load it holds the skeleton, which
     * refreshContent and onTypeChanged later replace with removeAllViews.
     */
    @Override
    public final View buildView() {
        contentContainer = new FrameLayout(hostActivity);
        contentContainer.setClipChildren(false);
        if (!sourceLoaded) {
            contentContainer.addView(buildLoadingView(), new FrameLayout.LayoutParams(-1, -1));
        }
        return contentContainer;
    }

    /**
     * Builds the category panel: a header with search, sort and manage buttons, a filter bar that
     * starts hidden, and the category grid with a 16-row skeleton over it until data arrives.
     */
    @Override
    public final View createContentView() {
        WorkspaceActivity           ctx = hostActivity;
        categoryPanel = UiStyle.verticalLayout(ctx);
        LinearLayout headerLp = UiStyle.horizontalRow(ctx);
        UiStyle.setPaddingDp(headerLp, 6, 0, 0, 0);
        headerLp.addView(UiStyle.createSingleLineLabel(ctx, "Categories", 15.04f, 600, 0xFFF5FBFF),
                new LinearLayout.LayoutParams(0, -2, 1));

        WorkspaceActivity act = activity;
        boolean phone = act.isPhoneLayout();
        headerLp.addView(act.createIconButton("search", 18, "Search categories",
                new ControlClickListener(this, 6)), UiStyle.sizedLayoutParams(ctx, phone ? 64 : 30, phone ? 64 : 30));
        FrameLayout sortButton = act.createIconButton(SortLabels.iconFor(sortMode), 18,
                "Sort categories", new ControlClickListener(this, 7));
        // The sort button's first child is kept for later updates of its icon or text.
        categoryCountLabel = (TextView) sortButton.getChildAt(0);
        headerLp.addView(sortButton, UiStyle.sizedLayoutParams(ctx, phone ? 64 : 30, phone ? 64 : 30));
        headerLp.addView(act.createIconButton("tune", 18, "Manage categories",
                new ControlClickListener(this, 8)), UiStyle.sizedLayoutParams(ctx, phone ? 64 : 30, phone ? 64 : 30));
        // Hiding panels only makes sense next to the side player, so the button exists only for
        // live content on non-phone layouts.
        if (contentType == XtreamContentType.LIVE && !act.isPhoneLayout()) {
            headerLp.addView(act.createIconButton("chevron_left", 18,
                    "Hide panels", new ControlClickListener(this, 9)), UiStyle.sizedLayoutParams(ctx, 30, 30));
        }
        // Phone layouts move the title above the button row, leaving the row to the 64 dp touch
        // targets.
        if (act.isPhoneLayout()) {
            View title = headerLp.getChildAt(0);
            headerLp.removeView(title);
            LinearLayout.LayoutParams titleLp = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(ctx, titleLp, 6, 6, 0, 8);
            categoryPanel.addView(title, titleLp);
        }
        categoryPanel.addView(headerLp, new LinearLayout.LayoutParams(-1,
                UiStyle.dpToPxInt(ctx, act.isPhoneLayout() ? 64 : 36)));

        View divider = new View(ctx);
        divider.setBackgroundColor(0xFF31516A);
        LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(
                -1, Math.max(1, UiStyle.dpToPxInt(ctx, 1)));
        UiStyle.setMarginsDp(ctx, divLp, 0, 6, 0, 6);
        categoryPanel.addView(divider, divLp);
        categoryFilterBar = UiStyle.horizontalRow(ctx);
        categoryFilterBar.setBackground(UiStyle.strokedRoundedDrawable(ctx,
                0x0DFFFFFF, 10, 1, 0x17FFFFFF));
        UiStyle.setPaddingDp(categoryFilterBar, 10, 0, 10, 0);
        LinearLayout.LayoutParams searchIconLp = UiStyle.sizedLayoutParams(ctx, 16, 16);
        UiStyle.setMarginsDp(ctx, searchIconLp, 0, 0, 8, 0);
        categoryFilterBar.addView(
                UiStyle.createIconView(ctx, "search", 16, 0xFF9BB3C8),
                searchIconLp);
        EditText filterField = new EditText(ctx);
        filterField.setBackground(null);
        filterField.setPadding(0, 0, 0, 0);
        filterField.setSingleLine(true);
        filterField.setHint("Filter categories");
        filterField.setHintTextColor(0xFF9BB3C8);
        filterField.setTextColor(0xFFF5FBFF);
        filterField.setTypeface(UiStyle.typefaceForWeight(400));
        // Phones use 16 sp text, other layouts 13.5 dp.
        filterField.setTextSize(act.isPhoneLayout()
                ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP, act.isPhoneLayout() ? 16 : 13.5f);
        filterField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        filterField.setContentDescription("Filter categories");
        filterField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        filterField.setOnEditorActionListener(new SearchActionListener(this, filterField, 0));
        filterField.addTextChangedListener(new FieldTextWatcher(1, this));
        categoryFilterBar.addView(filterField,
                new LinearLayout.LayoutParams(0, -1, 1));
        categoryFilterBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams fbLp = new LinearLayout.LayoutParams(
                -1, UiStyle.dpToPxInt(ctx, act.isPhoneLayout() ? 64 : 34));
        UiStyle.setMarginsDp(ctx, fbLp, 8, 0, 8, 6);
        categoryPanel.addView(categoryFilterBar, fbLp);
        categoryContainer = new FrameLayout(ctx);
        categoryAdapter   = new FacetAdapter(ctx,
                new KeyHandler(this, 2));
        categoryGrid = AudioUtil.createGrid(ctx,
                1, 2, 0);
        UiStyle.setPaddingDp(categoryGrid, 8, 0, 8, 12);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnKeyInterceptListener(new KeyHandler(this, 3));
        categoryGrid.setWindowAlignmentOffsetPercent(40);
        categoryContainer.addView(categoryGrid,
                new FrameLayout.LayoutParams(-1, -1));
        if (!sourceLoaded) {
            LinearLayout skeleton = UiStyle.verticalLayout(ctx);
            UiStyle.setPaddingDp(skeleton, 8, 6, 8, 0);
            for (int i = 0; i < 16; i++) {
                LinearLayout r = UiStyle.horizontalRow(ctx);
                r.setBackground(UiStyle.solidRoundedDrawable(ctx,
                        UiStyle.blendAlpha(0.55f, 0xFF2A3360), 10));
                UiStyle.setPaddingDp(r, 10, 0, 10, 0);
                View dot = new View(ctx);
                dot.setBackground(UiStyle.circleDrawable(
                        UiStyle.blendAlpha(0.12f, 0xFFF5FBFF)));
                LinearLayout.LayoutParams dotLp = UiStyle.sizedLayoutParams(ctx, 8, 8);
                UiStyle.setMarginsDp(ctx, dotLp, 0, 0, 10, 0);
                r.addView(dot, dotLp);
                // Bar widths vary from 90 to 159 dp: row 0 gets 90, row 1 gets 127 and row 2 gets
                // 94, since 74 % 70 is 4.
                r.addView(AudioUtil.skeletonBar(ctx, 90 + (i * 37) % 70, 8));
                r.addView(UiStyle.spacerView(ctx));
                r.addView(AudioUtil.skeletonBar(ctx, 18, 8));
                LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(-1, UiStyle.dpToPxInt(ctx, 24));
                UiStyle.setMarginsDp(ctx, rLp, 0, 0, 0, 4);
                skeleton.addView(r, rLp);
            }
            categoryContainer.addView(skeleton, new FrameLayout.LayoutParams(-1, -1));
        }
        categoryPanel.addView(categoryContainer, new LinearLayout.LayoutParams(-1, 0, 1));
        // If data arrived before this panel was built, facets are filled at once.
        if (categories != null) {
            rebuildCategories();
        }
        return categoryPanel;
    }

    /**
     * Focuses the category list when its container is visible and holds entries; otherwise falls
     * back to focusDefault.
     */
    @Override
    public final void onEnter() {
        if (categoryGrid != null && categoryPanel != null
                && categoryPanel.getParent() instanceof View
                && ((View) categoryPanel.getParent()).getVisibility() == View.VISIBLE
                && categoryAdapter.items.size() > 0) {
            categoryGrid.requestFocus();
        } else {
            focusDefault();
        }
    }

    /**
     * Consumes Back on non-phone layouts by walking focus outward: collapsed panels are restored
     * first, then focus moves from the channel list or poster grid to the categories. Returning
     * false leaves Back to the caller, as it always does on phones.
     */
    @Override
    public final boolean canGoBack() {
        WorkspaceActivity act = activity;
        if (act.isPhoneLayout()) return false;
        if (panelsCollapsed) {
            restorePanels();
            return true;
        }
        if (contentType == XtreamContentType.LIVE && selectedCategory != null
                && channelGrid != null && channelGrid.hasFocus()) {
            categoryGrid.requestFocus();
            return true;
        }
        if (posterGrid != null && posterGrid.hasFocus() && categoryGrid != null) {
            categoryGrid.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * destroyed is set before anything else so callbacks arriving during teardown are ignored;
     * shutdownNow interrupts a running load and makes the executor refuse new ones.
     */
    @Override
    public final void onPause() {
        destroyed = true;
        onHide();
        loadExecutor.shutdownNow();
    }

    /**
     * Deactivates the screen: unregisters from the repository, cancels loads, releases the player
     * and resets the playing marker, idle hint and collapsed panels without moving focus, unlike
     * restorePanels.
     */
    @Override
    public final void onHide() {
        active = false;
        pendingFocusRestore = false;
        savedFocus = null;
        activity.libraryRepo.removeListener(this);
        cancelPendingLoad();
        if (playerView != null) {
            playerView.release();
        }
        selectedChannel = null;
        if (channelAdapter != null) channelAdapter.setPlayingId(-1);
        if (channelPanelLayout != null) {
            View idle = channelPanelLayout.findViewWithTag("idle");
            if (idle != null) idle.setVisibility(View.VISIBLE);
        }
        if (panelsCollapsed) {
            panelsCollapsed = false;
            if (channelSidePanel != null) {
                channelSidePanel.setVisibility(View.VISIBLE);
            }
            if (showPanelsButton != null) {
                showPanelsButton.setVisibility(View.GONE);
            }
            if (categoryPanel != null && categoryPanel.getParent() instanceof View) {
                ((View) categoryPanel.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While a channel is playing, CHANNEL_UP and CHANNEL_DOWN play the previous or next channel in
     * the list and move the selection there. For example, playing index 4 with CHANNEL_DOWN plays
     * index 5 if the list is long enough. At either end the key is still consumed but nothing
     * changes.
     */
    @Override
    public final boolean handleKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && selectedChannel != null && channelGrid != null) {
            int dir = event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP ? -1
                    : event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN ? 1 : 0;
            if (dir != 0) {
                int target = channelAdapter.indexOfId(selectedChannel.id) + dir;
                if (target >= 0 && target < channelAdapter.items.size()) {
                    playChannel((LibraryItem) channelAdapter.items.get(target));
                    channelGrid.setSelectedPosition(target);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Resets showAll and redraws when active; the playing marker is cleared even when inactive.
     */
    @Override
    public final void onClear() {
        showAll = true;
        if (active) {
            rebuildCategories();
            refreshContent(false);
        }
        selectedChannel = null;
        if (channelAdapter != null) channelAdapter.setPlayingId(-1);
    }

    /**
     * A null query becomes empty and surrounding whitespace is dropped before filtering.
     */
    @Override
    public final void applyQuery(String query) {
        this.query = query == null ? "" : query.trim();
        refreshContent(false);
    }

    /**
     * Activates the screen. The listener is added only on the inactive-to-active step, matching
     * the removal in onHide, so repeated calls don't register twice. Cached items are applied when
     * they are a new list, otherwise the current data is redrawn, and a load is requested while no
     * categories exist yet.
     */
    @Override
    public final void onSearchCleared() {
        if (destroyed) return;
        if (!active) activity.libraryRepo.addListener(this);
        active  = true;
        showAll = true;
        WorkspaceActivity      act = activity;
        ContentCache libraries    = act.libraryRepo;
        XtreamContentType   type = contentType;
        List cats = libraries
                .itemsFor(type);
        if (cats != null && cats != categories) {
            setCategories(cats);
        } else if (categories != null) {
            rebuildCategories();
            refreshContent(false);
        }
        if (categories == null)
            act.libraryRepo.loadItems(type, false, this);
    }

    /**
     * Before the first load focus goes to this section's sidebar entry; afterwards the channel
     * list, the poster grid with items, or the category list, in that order of preference.
     */
    @Override
    public final void focusDefault() {
        if (!sourceLoaded) {
            SectionType navId = getContent();
            View item = activity.sidebarItems.get(navId);
            if (item != null) item.requestFocus();
            return;
        }
        if (channelPanelLayout != null && channelPanelLayout.getParent() != null && channelGrid != null) {
            channelGrid.requestFocus();
        } else if (posterGrid != null && posterAdapter != null
                && posterAdapter.items.size() > 0) {
            posterGrid.requestFocus();
        } else if (categoryGrid != null) {
            categoryGrid.requestFocus();
        }
    }

    @Override
    public final String getAppliedQuery() {
        return query;
    }

    /**
     * Label such as "TV shows / Favorites" or "Live TV / All", built from the type and
     * categoryTitle.
     */
    @Override
    public final String getKey() {
        LibrarySection category = findSelectedCategory();
        return (contentType == XtreamContentType.LIVE ? "Live TV"
                : contentType == XtreamContentType.SERIES
                ? "TV shows" : "Movies")
                + " / " + categoryTitle(category);
    }

    @Override
    public final SectionType getContent() {
        return contentType == XtreamContentType.LIVE ? SectionType.LIVE
                : contentType == XtreamContentType.SERIES
                ? SectionType.SERIES : SectionType.VOD;
    }

    /**
     * Installs a new category list. A selected category title that no longer exists falls back to
     * "All", while special keys are kept. On the first load only, and only when this section is
     * current on a non-phone layout, the focused view is saved for a later restore. Facets are
     * rebuilt before content so counts and selection match.
     */
    public final void setCategories(List categories) {
        boolean initial = !sourceLoaded;
        this.categories = categories;
        if (selectedCategory != null
                && !"\0favorites".equals(selectedCategory)
                && !"\0recent".equals(selectedCategory)
                && !"\0continue".equals(selectedCategory)
                && findSelectedCategory() == null) {
            selectedCategory = null;
        }
        sourceLoaded = true;
        // The focused view is remembered only on the first load.
        if (initial) {
            WorkspaceActivity act2 = activity;
            if (act2.currentSection() == this && !act2.isPhoneLayout()) {
                pendingFocusRestore = true;
                savedFocus = act2.getCurrentFocus();
            }
        }
        rebuildCategories();
        refreshContent(initial);
    }

    /**
     * cancel(true) interrupts a running task; the bumped id also tells apart any earlier request
     * from the next one.
     */
    public final void cancelPendingLoad() {
        loadRequestId++;
        if (pendingLoad != null) {
            pendingLoad.cancel(true);
        }
        pendingLoad = null;
    }

    /**
     * Derives the column count and width from the screen width minus fixed side areas (196 dp and
     * 270 dp except on phones) and 40 dp of padding. At density 1, 1920 px wide, medium covers on
     * a non-phone: usable = 1414, gap 16, target 148, so columnCount = 1430 / 164 = 8 and width =
     * (1414 - 112) / 8 = 162.
     */
    public final int computeColumnWidth() {
        Context ctx = hostActivity;
        int screen = ctx.getResources().getDisplayMetrics().widthPixels;
        WorkspaceActivity act = activity;
        int usable = screen
                - UiStyle.dpToPxInt(ctx, act.isPhoneLayout() ? 0 : 196)
                - UiStyle.dpToPxInt(ctx, !act.isPhoneLayout() ? 270 : 0)
                - UiStyle.dpToPxInt(ctx, 40);
        int gap = UiStyle.dpToPxInt(ctx, coverScale());
        String size = act.appPrefs.prefs.getString("cover_size", "medium");
        int target = UiStyle.dpToPxInt(ctx, "small".equals(size) ? 120
                : "large".equals(size) ? 200 : 148);
        // At least one column, so a narrow screen can't divide by zero below.
        columnCount = Math.max(1, (usable + gap) / (target + gap));
        return (usable - gap * (columnCount - 1)) / columnCount;
    }

    /**
     * Gives the player the whole width by hiding the category and channel panels; only allowed
     * while the channel layout is attached. Focus goes to the show-panels button so the user can
     * bring them back.
     */
    public final void collapsePanels() {
        if (channelPanelLayout == null || channelPanelLayout.getParent() == null) {
            return;
        }
        panelsCollapsed = true;
        // Hide the container that holds the category panel so the player gets the room.
        if (categoryPanel != null && categoryPanel.getParent() instanceof View) {
            ((View) categoryPanel.getParent()).setVisibility(View.GONE);
        }
        channelSidePanel.setVisibility(View.GONE);
        showPanelsButton.setVisibility(View.VISIBLE);
        showPanelsButton.requestFocus();
        if (playerView != null) playerView.showControls();
    }
}
