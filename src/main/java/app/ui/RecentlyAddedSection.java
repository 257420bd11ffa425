/*
 * Runs the Recently added section's lifecycle. buildView makes one CategoryRow per content type.
 * onSearchCleared subscribes to the library repository and requests any type not yet in memory.
 * Every later event (a load, a failure, a new query, a clear) ends in refreshRows, which snapshots
 * the sections per type, raises generation, cancels the previous task and submits a new one.
 * onHide stops listening and invalidates pending results; onPause also shuts the executor down for
 * good.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import app.content.LibrarySection;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The Recently added section: one row per content type with its 30 newest titles (SearchTask kind
 * 0 on a background thread, applied by SectionsRefresher). The top-bar query filters the titles.
 */
public final class RecentlyAddedSection extends BaseContentTab implements ContentListener {
    /** One row per type, in this order. */
    public static final XtreamContentType[] CONTENT_TYPES = {
            XtreamContentType.MOVIE, XtreamContentType.SERIES, XtreamContentType.LIVE};

    /** The activity the views are built with. */
    public final WorkspaceActivity activity2;
    /**
     * Filled once by buildView. refreshRows does nothing while it is empty, so no load starts
     * before the views exist.
     */
    public final EnumMap<XtreamContentType, CategoryRow> loadedRows = new EnumMap<>(XtreamContentType.class);
    /** Types whose last load failed (onTypeChanged), until items arrive. */
    public final HashSet<XtreamContentType> failedTypes = new HashSet<>();
    /** One thread, so loads apply in order. onPause shuts it down for good. */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * The last task submitted. cancel(true) interrupts it if it is still running; the generation
     * check covers one that has already finished.
     */
    public Future pendingLoad;
    /**
     * attached is true between onSearchCleared and onHide; destroyed is set by onPause and never
     * cleared.
     */
    public boolean attached, destroyed;
    /** Bumped by every load and on hide; SectionsRefresher drops results of an older value. */
    public int generation;
    /** The grid of the first row with titles: the focus target. */
    public HorizontalGridView rowGrid;
    public TextView statusView;
    /**
     * Always trimmed and never null; it is lower-cased only when handed to the task.
     */
    public String query = "";

    public RecentlyAddedSection(WorkspaceActivity activity) {
        super(activity);
        activity2 = activity;
    }

    @Override
    public final View buildView() {
        ScrollView scroll = new ScrollView(activity2);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setClipChildren(false);
        LinearLayout column = UiStyle.verticalLayout(activity2);
        column.setClipChildren(false);
        UiStyle.setPaddingDp(column, 28, 20, 28, 32);
        column.addView(UiStyle.createLabel(activity2, "Recently added", 24, 700, 0xFFF5FBFF));
        statusView = UiStyle.createLabel(activity2, "Loading library...", 14, 400, 0xFF9BB3C8);
        LinearLayout.LayoutParams statusParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity2, statusParams, 0, 8, 0, 16);
        column.addView(statusView, statusParams);
        for (XtreamContentType type : CONTENT_TYPES) {
            CategoryRow row = new CategoryRow(this, type);
            loadedRows.put(type, row);
            LinearLayout.LayoutParams rowParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity2, rowParams, 0, 8, 0, 16);
            column.addView(row.rowLayout, rowParams);
        }
        scroll.addView(column, new FrameLayout.LayoutParams(-1, -2));
        return scroll;
    }

    /** Shown: listens for library loads, loads the types not yet loaded and lists the titles. */
    @Override
    public final void onSearchCleared() {
        if (destroyed) return;
        // The attached flag keeps a second show from registering this listener twice.
        if (!attached) activity.libraryRepo.addListener(this);
        attached = true;
        for (XtreamContentType type : CONTENT_TYPES) {
            // Only types missing from itemsByType are requested; a new request also clears the
            // type's failed mark so it counts as loading again.
            if (!activity.libraryRepo.itemsByType.containsKey(type)) {
                failedTypes.remove(type);
                activity.libraryRepo.loadItems(type, false, this);
            }
        }
        refreshRows();
    }

    /** Starts a background pass over the loaded library; SectionsRefresher applies it. */
    public final void refreshRows() {
        // Stops when the section is hidden, paused for good, or has no rows built yet.
        if (!attached || destroyed || loadedRows.isEmpty()) return;
        // The generation is raised before submitting, so the new task carries the new value and
        // every earlier result becomes stale.
        generation++;
        if (pendingLoad != null) pendingLoad.cancel(true);
        EnumMap<XtreamContentType, List<LibrarySection>> data = new EnumMap<>(XtreamContentType.class);
        boolean loading = false;
        for (XtreamContentType type : CONTENT_TYPES) {
            List<LibrarySection> sections = activity.libraryRepo.itemsFor(type);
            // A type with no sections counts as loading unless it failed. Example: movies loaded,
            // series null and not failed, live failed gives loading true and failed true.
            if (sections == null && !failedTypes.contains(type)) loading = true;
            // Missing types become empty lists, so the task always receives all three types.
            data.put(type, sections != null ? sections : Collections.<LibrarySection>emptyList());
        }
        // The query is lower-cased once here with Locale.ROOT, so matching does not depend on the
        // device's language settings.
        pendingLoad = loadExecutor.submit(new SearchTask(this, data, query.toLowerCase(Locale.ROOT), generation,
                loading, !failedTypes.isEmpty(), 0));
    }

    @Override
    public final void onItemsLoaded(XtreamContentType type, List items, boolean fromNetwork) {
        if (destroyed) return;
        // A successful load clears any earlier failure of that type.
        failedTypes.remove(type);
        refreshRows();
    }

    @Override
    public final void onTypeChanged(XtreamContentType type) {
        if (destroyed) return;
        // Marking the type failed stops refreshRows from reporting it as still loading.
        failedTypes.add(type);
        refreshRows();
    }

    @Override
    public final void applyQuery(String text) {
        query = text == null ? "" : text.trim();
        refreshRows();
    }

    @Override
    public final void onClear() {
        refreshRows();
    }

    @Override
    public final void onHide() {
        // attached is cleared before the listener is removed, so a callback arriving in between
        // cannot start a new load.
        attached = false;
        // The increment also invalidates a result whose task has finished but whose
        // SectionsRefresher has not run yet.
        generation++;
        activity.libraryRepo.removeListener(this);
        if (pendingLoad != null) pendingLoad.cancel(true);
        pendingLoad = null;
    }

    @Override
    public final void onPause() {
        destroyed = true;
        // destroyed is set before onHide so no later callback can restart loading; shutdownNow
        // then interrupts any running task.
        onHide();
        loadExecutor.shutdownNow();
    }

    @Override
    public final void focusDefault() {
        // With no row grid, focus falls back to this section's sidebar item; if that is missing
        // too, nothing is focused.
        if (rowGrid != null) {
            rowGrid.requestFocus();
            return;
        }
        View item = activity.sidebarItems.get(SectionType.RECENTLY_ADDED);
        if (item != null) item.requestFocus();
    }

    @Override
    public final String getKey() {
        return "Recently added";
    }

    @Override
    public final SectionType getContent() {
        return SectionType.RECENTLY_ADDED;
    }

    @Override
    public final String getSearchHint() {
        return "Filter recently added...";
    }

    @Override
    public final String getAppliedQuery() {
        return query;
    }
}
