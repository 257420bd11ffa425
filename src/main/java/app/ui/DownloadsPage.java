/*
 * Builds the downloads screen and keeps it current: queue actions, filter chips, a list of
 * download jobs and a free-space line, laid out differently on phones and on larger screens.
 * buildView creates the views and then calls refreshContent, which the queue listener, the filter
 * chips, the search hooks and onClear also call. refreshContent copies the queue's jobs under its
 * lock, counts them by state and filters them by chip and search text. It then updates the status
 * text and button states, compares the old rows with the new using a Myers-style two-way search,
 * and sends batched insert, remove, move and change events to the adapter. When the queue cannot
 * be obtained, the page shows only an error and a Back button, and refreshContent does nothing.
 */
package app.ui;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ListDiffCallback;
import app.download.DownloadInfo;
import app.download.DownloadQueue;
import app.recycler.BatchingCallback;
import app.recycler.SingleViewAdapter;
import app.recycler.DiffRange;
import app.recycler.DiffSegment;
import app.json.OneBasedConstants;
import app.recycler.DiffResult;
import app.recycler.PendingMove;
import app.recycler.SegmentOrder;
import app.recycler.Snake;
import app.util.AudioUtil;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Content tab for downloads; the view fields below stay null until buildView runs, and the flags
 * hold what the last refreshContent pass derived from the queue.
 */
public final class DownloadsPage extends BaseContentTab {
    /**
     * Null when the queue instance could not be obtained; the methods that use it check this first
     * or run only after buildView's non-null branch.
     */
    public final DownloadQueue downloadManager;
    public LinearLayout filterRow;
    public DownloadListAdapter downloadsAdapter;
    public TextView statusText;
    public TextView emptyText;
    public TextView storageText;
    public RecyclerView recyclerView;
    public TextView pauseAllButton;
    public TextView resumeAllButton;
    public TextView clearQueueButton;
    public TextView pauseAllCompactButton;
    public TextView moreActionsButton;
    public TextView defaultFocusView;
    /**
     * Must match a chip label; refreshContent's switch shows every job for "All" or any unmatched
     * value, and the empty text uses its lowercase form.
     */
    public String filter = "All";
    /**
     * Trimmed search text, never null; matched against titles case-insensitively with Locale.ROOT.
     */
    public String query = "";
    /**
     * elapsedRealtime of the last free-space read; 0 means it has never been read.
     */
    public long lastStorageUpdate;
    /**
     * Set by refreshContent when active plus queued is above zero; it also decides whether the
     * compact button pauses or resumes.
     */
    public boolean hasActiveDownloads;
    public boolean hasResumableDownloads;
    public boolean hasDownloads;
    /** The phone list's header, rows and footer keep their own stable ids. */
    public static final androidx.recyclerview.widget.ConcatAdapter.Config ISOLATED_IDS =
            new androidx.recyclerview.widget.ConcatAdapter.Config.Builder().setStableIdMode(
                    androidx.recyclerview.widget.ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS).build();
    /**
     * Kept in a field so the same object can be added to the queue's listener list and removed
     * from it again.
     */
    public final Runnable downloadsListener = this::refreshContent;

    public DownloadsPage(WorkspaceActivity activity) {
        super(activity);
        // getInstance may throw IllegalStateException, in which case the manager stays null.
        DownloadQueue manager = null;
        try {
            manager = DownloadQueue.getInstance(activity);
        } catch (IllegalStateException ignored) {
            // Downloads shows an error below when storage is unavailable.
        }
        downloadManager = manager;
    }

    /**
     * Runs the action and turns an IllegalArgumentException or IllegalStateException into a toast
     * with its message, returning false; other exceptions propagate.
     */
    public final boolean runSafely(Runnable action) {
        try {
            action.run();
            return true;
        } catch (IllegalArgumentException | IllegalStateException error) {
            activity.showToast(error.getMessage());
            return false;
        }
    }

    @Override
    public final SectionType getContent() { return SectionType.DOWNLOADS; }

    @Override
    public final View buildView() {
        // Padding is tighter on phones (14/10 dp) than on larger screens (24/18 dp).
        LinearLayout page = UiStyle.verticalLayout(activity);
        UiStyle.setPaddingDp(page, activity.isPhoneLayout() ? 14 : 24, activity.isPhoneLayout() ? 10 : 18,
                activity.isPhoneLayout() ? 14 : 24, 12);
        page.addView(UiStyle.createLabel(activity, "Downloads", 28, 600, -656385));
        statusText = UiStyle.createLabel(activity, "", 18, 400, -6573112);
        if (activity.isPhoneLayout()) {
            statusText.setMaxLines(2);
            statusText.setEllipsize(TextUtils.TruncateAt.END);
        }
        LinearLayout.LayoutParams statusParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, statusParams, 0, 6, 0, 8);
        page.addView(statusText, statusParams);
        // Without a queue the page stops here with the heading, the error and a Back button, which
        // also becomes the default focus.
        if (downloadManager == null) {
            statusText.setText("Secure download storage is unavailable. Restart the app and try again.");
            defaultFocusView = activity.createPrimaryButton("Back", activity::onBackPressed);
            page.addView(defaultFocusView);
            return page;
        }

        // Clearing always goes through a confirmation. Completed videos stay on this device.
        Runnable confirmClear = new ActionRunnable(this, 6);
        LinearLayout queueActions = UiStyle.horizontalRow(activity);
        if (activity.isPhoneLayout()) {
            // One button toggles: with active or queued jobs it pauses all, otherwise it resumes
            // all; refreshContent relabels it to match.
            pauseAllCompactButton = createActionButton("Pause all", "queue-primary", () -> {
                if (hasActiveDownloads) downloadManager.pauseAll();
                else downloadManager.resumeAll();
            });
            pauseAllCompactButton.setSingleLine(true);
            LinearLayout.LayoutParams primaryParams = new LinearLayout.LayoutParams(0,
                    UiStyle.dpToPxInt(activity, 64), 1);
            UiStyle.setMarginsDp(activity, primaryParams, 0, 0, 8, 0);
            queueActions.addView(pauseAllCompactButton, primaryParams);
            // refreshContent disables More while there are no downloads.
            moreActionsButton = activity.createSecondaryButton("More", new ActionRunnable(this, 5));
            AudioUtil.markFocusable(activity, moreActionsButton);
            moreActionsButton.setSingleLine(true);
            moreActionsButton.setContentDescription("More download actions");
            moreActionsButton.setTag("queue-more");
            queueActions.addView(moreActionsButton, UiStyle.sizedLayoutParams(activity,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 64));
        } else {
            // Larger screens get three separate buttons; createActionButton wraps each action in
            // runSafely.
            pauseAllButton = createActionButton("Pause all", "pause-all", downloadManager::pauseAll);
            resumeAllButton = createActionButton("Resume all", "resume-all", downloadManager::resumeAll);
            clearQueueButton = createActionButton("Clear queue", "clear-queue", confirmClear);
            for (TextView button : new TextView[]{pauseAllButton, resumeAllButton, clearQueueButton}) {
                addToRow(queueActions, button);
            }
        }
        LinearLayout.LayoutParams actionParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, actionParams, 0, 0, 0, activity.isPhoneLayout() ? 6 : 8);
        page.addView(queueActions, actionParams);

        // Each chip's tag is "filter-" plus its label, which updateFilterChips compares with
        // filter to mark the selected chip.
        filterRow = UiStyle.horizontalRow(activity);
        for (String label : new String[]{"All", "Active", "Queued", "Paused", "Completed", "Failed"}) {
            // The lambda captures its own label, sets it as the filter, restyles the chips and
            // rebuilds the list.
            TextView chip = activity.createSecondaryButton(label, () -> {
                filter = label;
                updateFilterChips();
                refreshContent();
            });
            AudioUtil.markFocusable(activity, chip);
            chip.setTag("filter-" + label);
            chip.setSingleLine(true);
            LinearLayout.LayoutParams chipParams = UiStyle.sizedLayoutParams(activity,
                    LinearLayout.LayoutParams.WRAP_CONTENT, activity.isPhoneLayout() ? 64 : 44);
            UiStyle.setMarginsDp(activity, chipParams, 0, 0, 8, 0);
            filterRow.addView(chip, chipParams);
            // The first chip, All, becomes the default focus.
            if (defaultFocusView == null) defaultFocusView = chip;
        }
        // On phones the chips scroll sideways in a fixed 64 dp strip instead of sharing one row's
        // width.
        if (activity.isPhoneLayout()) {
            HorizontalScrollView filterScroller = new HorizontalScrollView(activity);
            filterScroller.setHorizontalScrollBarEnabled(false);
            filterScroller.setFillViewport(false);
            filterScroller.addView(filterRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams scrollerParams = UiStyle.sizedLayoutParams(activity,
                    LinearLayout.LayoutParams.MATCH_PARENT, 64);
            UiStyle.setMarginsDp(activity, scrollerParams, 0, 0, 0, 8);
            page.addView(filterScroller, scrollerParams);
        } else {
            LinearLayout.LayoutParams filterParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity, filterParams, 0, 0, 0, 10);
            page.addView(filterRow, filterParams);
        }
        // Styling the chips here marks the initial filter as selected before any tap.
        updateFilterChips();

        emptyText = UiStyle.createLabel(activity, "", 20, 400, -6573112);
        emptyText.setGravity(Gravity.CENTER);
        storageText = UiStyle.createLabel(activity, "", 18, 400, -6573112);
        downloadsAdapter = new DownloadListAdapter(this);
        // On phones the page built so far becomes the first item of a single recycler list, and
        // the recycler itself is returned as the root view.
        if (activity.isPhoneLayout()) {
            recyclerView = new RecyclerView(activity, null);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // With no item animator, diff events apply without animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(false);
            LinearLayout.LayoutParams emptyParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity, emptyParams, 0, 12, 0, 12);
            page.addView(emptyText, emptyParams);
            LinearLayout storageFooter = UiStyle.verticalLayout(activity);
            UiStyle.setPaddingDp(storageFooter, 14, 8, 14, 12);
            storageFooter.addView(storageText);
            // The header, the download rows and the storage footer scroll as one list.
            recyclerView.setAdapter(new androidx.recyclerview.widget.ConcatAdapter(ISOLATED_IDS, new RecyclerView.Adapter[]{
                    new SingleViewAdapter(page), downloadsAdapter, new SingleViewAdapter(storageFooter)}));
            // The adapter and views must exist before this call, because refreshContent returns
            // early while the adapter is null.
            refreshContent();
            return recyclerView;
        }
        // On larger screens the list and the empty text share one frame that takes the remaining
        // height (weight 1), with the storage line below it.
        FrameLayout content = new FrameLayout(activity);
        recyclerView = AudioUtil.createList(activity, LinearLayoutManager.VERTICAL, 12, 0);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(downloadsAdapter);
        content.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(emptyText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        page.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout.LayoutParams storageParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, storageParams, 0, 8, 0, 0);
        page.addView(storageText, storageParams);
        refreshContent();
        return page;
    }

    @Override public final String getKey() { return "Downloads"; }

    @Override
    public final String getAppliedQuery() { return query; }

    @Override
    public final void applyQuery(String queryText) {
        // Null becomes empty and whitespace is trimmed, so a blank search shows all rows.
        query = queryText == null ? "" : queryText.trim();
        refreshContent();
    }

    @Override
    public final void onQueryChanged(String queryText) {
        applyQuery(queryText);
        // Focus moves into the list only when it has rows to focus.
        if (downloadsAdapter != null && downloadsAdapter.items.size() > 0) recyclerView.requestFocus();
    }

    @Override
    public final void onSearchCleared() {
        if (downloadManager == null) return;
        // addIfAbsent stops the listener from being added twice when this runs again; onHide
        // removes it.
        downloadManager.listeners.addIfAbsent(downloadsListener);
        refreshContent();
        // A failure from ensureService is shown as a toast instead of being thrown.
        runSafely(downloadManager::ensureService);
    }

    @Override public final String getSearchHint() { return "Search downloads by title..."; }

    @Override public final void focusDefault() {
        if (defaultFocusView != null) defaultFocusView.requestFocus();
    }

    @Override public final void onHide() {
        // onPause uses the same removal, so the queue stops calling refreshContent while the page
        // is hidden or paused.
        if (downloadManager != null) downloadManager.listeners.remove(downloadsListener);
    }

    @Override public final void onPause() { onHide(); }

    @Override public final void onClear() { refreshContent(); }

    public final TextView createActionButton(String text, String tag, Runnable action) {
        // Every action button runs through runSafely, so a rejected action shows a toast instead
        // of propagating.
        TextView button = activity.createPrimaryButton(text, () -> runSafely(action));
        AudioUtil.markFocusable(activity, button);
        button.setTag(tag);
        return button;
    }

    /**
     * Buttons get a 10 dp right and 8 dp bottom margin, with taller targets on phones (64 dp
     * against 44 dp).
     */
    public final void addToRow(LinearLayout row, TextView button) {
        LinearLayout.LayoutParams params = UiStyle.sizedLayoutParams(activity, LinearLayout.LayoutParams.WRAP_CONTENT,
                activity.isPhoneLayout() ? 64 : 44);
        UiStyle.setMarginsDp(activity, params, 0, 0, 10, 8);
        row.addView(button, params);
    }

    /**
     * Needs filterRow to exist, so it is called only after buildView has built the chips.
     */
    public final void updateFilterChips() {
        for (int index = 0; index < filterRow.getChildCount(); index++) {
            View chip = filterRow.getChildAt(index);
            boolean selected = ("filter-" + filter).equals(chip.getTag());
            chip.setSelected(selected);
            chip.setBackground(UiStyle.stateSelector(
                    UiStyle.solidRoundedDrawable(activity, selected ? UiStyle.alphaLow : 0, 999),
                    UiStyle.solidRoundedDrawable(activity, UiStyle.alphaMid, 999)));
            // A selected chip announces ", selected" after its label.
            chip.setContentDescription(((TextView) chip).getText() + (selected ? ", selected" : ""));
        }
    }

    /**
     * Accepts null because phones and larger screens create different sets of buttons.
     */
    public final void setActionEnabled(TextView button, boolean enabled) {
        if (button == null) return;
        boolean restoreFocus = button.hasFocus();
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.45f);
        // Disabling a focused, visible button would leave focus on a dead control, so focus is
        // handed to the default view.
        if (!enabled && restoreFocus && defaultFocusView != null && button.isShown()) {
            defaultFocusView.requestFocus();
        }
    }

    public final void showConfirmation(String title, String message, String confirmLabel, Runnable action) {
        View focused = activity.getCurrentFocus();
        // The tag is kept alongside the view so focus can be found again if a refresh rebuilds
        // that view.
        Object focusTag = focused == null ? null : focused.getTag();
        LinearLayout dialog = UiStyle.verticalLayout(activity);
        UiStyle.setPaddingDp(dialog, 24, 24, 24, 24);
        dialog.setBackground(UiStyle.solidRoundedDrawable(activity, -15522246, 16));
        dialog.addView(UiStyle.createLabel(activity, title, 24, 600, -656385));
        TextView messageView = UiStyle.createLabel(activity, message, 18, 400, -6573112);
        LinearLayout.LayoutParams messageParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, messageParams, 0, 14, 0, 20);
        dialog.addView(messageView, messageParams);
        // Phones use FlowLayout so Cancel and the confirm button can wrap.
        LinearLayout actions = activity.isPhoneLayout() ? new FlowLayout(activity)
                : UiStyle.horizontalRow(activity);
        TextView cancel = activity.createSecondaryButton("Cancel", activity::popOverlay);
        AudioUtil.markFocusable(activity, cancel);
        addToRow(actions, cancel);
        // The overlay is closed before the action runs, so a failing action's toast appears over
        // the page.
        TextView confirm = activity.createPrimaryButton(confirmLabel, () -> {
            activity.popOverlay();
            runSafely(action);
        });
        AudioUtil.markFocusable(activity, confirm);
        addToRow(actions, confirm);
        dialog.addView(actions);
        // When the overlay closes, focus returns to the view that had it before.
        activity.showOverlay(dialog, 540, () -> {
            View target = focusTag == null ? null
                    : activity.getWindow().getDecorView().findViewWithTag(focusTag);
            if (target == null) target = focused;
            if (target != null) target.requestFocus();
        });
        // Cancel gets the initial focus, so pressing the focused button dismisses instead of
        // confirming.
        cancel.requestFocus();
    }

    /**
     * Rebuilds counts, status, button states, rows and storage text from the queue; it returns at
     * once before buildView has created the adapter or when the queue is missing.
     */
    public final void refreshContent() {
        if (downloadsAdapter == null || downloadManager == null) return;
        // Read before the rows change, so focus can be moved elsewhere if the list empties.
        boolean recyclerFocused = recyclerView.hasFocus();
        ArrayList<DownloadInfo> jobs;
        // Jobs are copied while holding the queue's monitor, building a new DownloadInfo from
        // each, so the rest of the method runs without the lock.
        synchronized (downloadManager) {
            jobs = new ArrayList<>();
            for (DownloadInfo info : downloadManager.jobs.values()) {
                jobs.add(new DownloadInfo(info));
            }
        }
        ArrayList<DownloadInfo> visible = new ArrayList<>();
        int active = 0;
        int queued = 0;
        int paused = 0;
        int completed = 0;
        int failed = 0;
        for (DownloadInfo info : jobs) {
            // Counts use the state's ordinal (0 queued, 1 active, 2 paused, 3 failed, 4 completed)
            // and include every job, whatever the search or filter.
            switch (OneBasedConstants.ordinal(info.state)) {
                case 0: queued++; break;
                case 1: active++; break;
                case 2: paused++; break;
                case 3: failed++; break;
                case 4: completed++; break;
            }
            // Case-insensitive substring match on the title; an empty query matches every job.
            boolean matchesQuery = query.isEmpty() || info.title.toLowerCase(Locale.ROOT)
                    .contains(query.toLowerCase(Locale.ROOT));
            boolean matchesFilter;
            // The filter compares raw state values (1 queued, 2 active, 3 paused, 4 failed);
            // Completed asks isComplete(), and any other value shows every job.
            switch (filter) {
                case "Active":
                    matchesFilter = info.state == 2;
                    break;
                case "Queued":
                    matchesFilter = info.state == 1;
                    break;
                case "Paused":
                    matchesFilter = info.state == 3;
                    break;
                case "Completed":
                    matchesFilter = info.isComplete();
                    break;
                case "Failed":
                    matchesFilter = info.state == 4;
                    break;
                default:
                    matchesFilter = true;
            }
            if (matchesQuery && matchesFilter) visible.add(info);
        }
        boolean connected = downloadManager.canStart();
        if (activity.isPhoneLayout()) {
            // The phone status lists only nonzero counts, so 2 active and 1 failed give "2 active
            // · 1 failed".
            ArrayList<String> parts = new ArrayList<>();
            if (active > 0) parts.add(active + " active");
            if (queued > 0) parts.add(queued + " queued");
            if (paused > 0) parts.add(paused + " paused");
            if (failed > 0) parts.add(failed + " failed");
            if (completed > 0) parts.add(completed + " saved");
            statusText.setText(jobs.isEmpty() ? "No downloads"
                    : (connected ? "Waiting for connection\n" : "")
                    + TextUtils.join(" · ", parts)
                    + (!connected && downloadManager.isHeld() && queued > 0
                    ? "\nWaiting until playback ends" : ""));
        } else {
            // Larger screens list all five counts, including zeros.
            statusText.setText(jobs.isEmpty() ? "No downloads"
                    : active + " active · " + queued + " queued · "
                    + paused + " paused · " + completed + " completed · " + failed + " failed"
                    + (connected ? "\nWaiting for connection"
                    : downloadManager.isHeld() && queued > 0
                    ? "\nQueued downloads wait until playback ends." : ""));
        }
        // These flags drive the button states below and the compact button's toggle.
        hasActiveDownloads = active + queued > 0;
        hasResumableDownloads = paused + failed > 0;
        hasDownloads = !jobs.isEmpty();
        // Only phones have the compact button; its label and action both follow
        // hasActiveDownloads.
        if (pauseAllCompactButton != null) {
            pauseAllCompactButton.setText(hasActiveDownloads ? "Pause all" : "Resume all");
            pauseAllCompactButton.setContentDescription(pauseAllCompactButton.getText());
            setActionEnabled(pauseAllCompactButton, hasActiveDownloads || hasResumableDownloads);
            setActionEnabled(moreActionsButton, hasDownloads);
        }
        setActionEnabled(pauseAllButton, hasActiveDownloads);
        setActionEnabled(resumeAllButton, hasResumableDownloads);
        setActionEnabled(clearQueueButton, hasDownloads);

        // Compare the shown rows with the new ones and collect the matching runs.
        DownloadListAdapter adapter = downloadsAdapter;
        // The adapter's current list holds the old rows; the diff maps their positions onto the
        // rows in visible.
        ArrayList<DownloadInfo> oldItems = adapter.items;
        ListDiffCallback callback = new ListDiffCallback(23, oldItems, visible);
        int oldSize = oldItems.size();
        int newSize = visible.size();
        ArrayList<DiffSegment> segments = new ArrayList<>();
        ArrayList<DiffRange> pending = new ArrayList<>();
        DiffRange initial = new DiffRange();
        initial.oldStart = 0;
        initial.oldEnd = oldSize;
        initial.newStart = 0;
        initial.newEnd = newSize;
        pending.add(initial);
        // Both search arrays are indexed by diagonal k plus mid. For example, oldSize 3 and
        // newSize 4 give (3+4+1)/2*2+1 = 9 slots with mid 4, which covers k from -4 to 4.
        int arraySize = (oldSize + newSize + 1) / 2 * 2 + 1;
        int[] forward = new int[arraySize];
        int mid = arraySize / 2;
        int[] backward = new int[arraySize];
        ArrayList<DiffRange> recycled = new ArrayList<>();
        // Ranges are handled as a stack: a found snake splits a range into the parts before and
        // after it, and both are pushed back, until no range has anything left to match.
        while (!pending.isEmpty()) {
            DiffRange range = pending.remove(pending.size() - 1);
            Snake snake;
            search: {
                // A range with an empty side has no diagonal to follow, so it falls through to a
                // null snake.
                if (range.oldSize() >= 1 && range.newSize() >= 1) {
                    int oldRangeSize = range.oldSize();
                    // Half of the combined size is enough steps for the forward and backward paths
                    // to meet; sizes 3 and 4 give (4+3+1)/2 = 4 steps.
                    int maxSteps = (range.newSize() + oldRangeSize + 1) / 2;
                    int oldStart = range.oldStart;
                    // Seeding diagonal 1 lets step 0 at k = 0 take forward[k+1] as its start, so
                    // the first path begins at oldStart; backward is seeded with oldEnd the same
                    // way.
                    int startIndex = 1 + mid;
                    forward[startIndex] = oldStart;
                    backward[startIndex] = range.oldEnd;
                    for (int step = 0; step < maxSteps; step++) {
                        // With an odd size difference the paths can meet only in the forward pass,
                        // and with an even one only in the backward pass, so each pass tests
                        // overlap under its own parity flag.
                        boolean checkForward = Math.abs(range.oldSize() - range.newSize()) % 2 == 1;
                        int delta = range.oldSize() - range.newSize();
                        int lower = -step;
                        int k = lower;
                        while (true) {
                            if (k > step) {
                                snake = null;
                                break;
                            }
                            int startX;
                            int x;
                            // Pick the predecessor: at the upper edge, or when k-1 has reached
                            // further, step right from k-1 (one old item removed); otherwise step
                            // down from k+1 (one new item inserted), keeping x.
                            if (k != lower && (k == step || forward[k + 1 + mid] <= forward[k - 1 + mid])) {
                                startX = forward[k - 1 + mid];
                                x = startX + 1;
                            } else {
                                startX = forward[k + 1 + mid];
                                x = startX;
                            }
                            int newStart = range.newStart;
                            // Diagonal k equals (x - oldStart) - (y - newStart), so y follows from
                            // x; oldStart 0, newStart 0, x 3 and k 1 give y 2.
                            int y = x - range.oldStart + newStart - k;
                            int startY;
                            // A downward step leaves x unchanged, so the snake starts one row
                            // above y; step 0 has no step at all.
                            if (step != 0 && x == startX) {
                                startY = y - 1;
                            } else {
                                startY = y;
                            }
                            // Follow the diagonal while the callback reports that the items at x
                            // and y are the same item.
                            for (; x < range.oldEnd && y < range.newEnd && callback.areItemsTheSame(x, y); x++, y++) {
                            }
                            forward[k + mid] = x;
                            if (checkForward) {
                                int backwardK = delta - k;
                                // Here the backward path on diagonal delta - k has already reached
                                // at or before x, so the paths overlap and this stretch is the
                                // middle snake.
                                if (backwardK >= lower + 1 && backwardK <= step - 1 && backward[backwardK + mid] <= x) {
                                    snake = new Snake();
                                    snake.startX = startX;
                                    snake.startY = startY;
                                    snake.endX = x;
                                    snake.endY = y;
                                    snake.reverse = false;
                                    break;
                                }
                            }
                            k += 2;
                        }
                        if (snake != null) {
                            break search;
                        }
                        boolean checkBackward = (range.oldSize() - range.newSize()) % 2 == 0;
                        int backwardDelta = range.oldSize() - range.newSize();
                        int backK = lower;
                        while (true) {
                            if (backK > step) {
                                snake = null;
                                break;
                            }
                            int endX;
                            int x;
                            // This mirrors the forward choice: the backward path continues from
                            // whichever neighbouring diagonal has reached the smaller x, stepping
                            // left from k-1 or up from k+1.
                            if (backK != lower && (backK == step || backward[backK + 1 + mid] >= backward[backK - 1 + mid])) {
                                endX = backward[backK - 1 + mid];
                                x = endX - 1;
                            } else {
                                endX = backward[backK + 1 + mid];
                                x = endX;
                            }
                            // Backward diagonals are measured from the end corner: (oldEnd - x) -
                            // (newEnd - y) equals backK.
                            int y = range.newEnd - (range.oldEnd - x - backK);
                            int endY = step != 0 && x == endX ? y + 1 : y;
                            // Follow the diagonal backward while the items just before x and y are
                            // the same item.
                            for (; x > range.oldStart && y > range.newStart && callback.areItemsTheSame(x - 1, y - 1); x--, y--) {
                            }
                            backward[backK + mid] = x;
                            if (checkBackward) {
                                int forwardK = backwardDelta - backK;
                                // Here the forward path on diagonal backwardDelta - backK has
                                // reached at or past x; this step's forward values already exist,
                                // so the bounds include step itself.
                                if (forwardK >= lower && forwardK <= step && forward[forwardK + mid] >= x) {
                                    snake = new Snake();
                                    snake.startX = x;
                                    snake.startY = y;
                                    snake.endX = endX;
                                    snake.endY = endY;
                                    snake.reverse = true;
                                    break;
                                }
                            }
                            backK += 2;
                        }
                        if (snake != null) {
                            break search;
                        }
                    }
                }
                // Reached when either side of the range is empty or the step loop ends without a
                // snake.
                snake = null;
            }
            if (snake != null) {
                // A snake with no diagonal adds no segment but still splits the range.
                if (snake.diagonalSize() > 0) {
                    int endY = snake.endY;
                    int startY = snake.startY;
                    int yDiff = endY - startY;
                    int endX = snake.endX;
                    int startX = snake.startX;
                    int xDiff = endX - startX;
                    // When the x and y spans differ, the snake holds one insert or removal besides
                    // its diagonal. A reverse snake has that step at its end, so the diagonal
                    // starts at the snake's start; a forward snake has it first, so the diagonal
                    // begins one row lower or one column right. For example, start (2,2) and end
                    // (4,5) give yDiff 3, xDiff 2 and a segment at (2,3).
                    segments.add(yDiff != xDiff
                            ? snake.reverse ? new DiffSegment(startX, startY, snake.diagonalSize())
                            : yDiff > xDiff ? new DiffSegment(startX, ++startY, snake.diagonalSize())
                            : new DiffSegment(++startX, startY, snake.diagonalSize())
                            : new DiffSegment(startX, startY, xDiff));
                }
                // Reuses a range object left by a finished range instead of allocating a new one.
                DiffRange left;
                if (recycled.isEmpty()) {
                    left = new DiffRange();
                } else {
                    left = recycled.remove(recycled.size() - 1);
                }
                // The left part runs from the range start to the snake's start; the current range
                // object is reused as the right part, from the snake's end to the range end.
                left.oldStart = range.oldStart;
                left.newStart = range.newStart;
                left.oldEnd = snake.startX;
                left.newEnd = snake.startY;
                pending.add(left);
                range.oldEnd = range.oldEnd;
                range.newEnd = range.newEnd;
                range.oldStart = snake.endX;
                range.newStart = snake.endY;
                pending.add(range);
            } else {
                // A range without a snake has nothing left to match, so its object is kept for
                // reuse.
                recycled.add(range);
            }
        }
        // Segments come out in stack order, and the dispatch below walks them from the last index
        // down, so they are sorted with SegmentOrder.COMPARATOR first.
        Collections.sort(segments, SegmentOrder.COMPARATOR);
        DiffResult diff = new DiffResult(callback, segments, forward, backward);
        // The new rows are installed before the events below are sent to the adapter.
        adapter.items = visible;

        // Send the inserts, removals, moves and changes to the adapter in batches.
        AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(adapter);
        // currentSize tracks the list length as each event is applied, starting from the old size,
        // so positions in later events stay correct.
        int currentSize = diff.oldSize;
        BatchingCallback batching = new BatchingCallback(updateCallback);
        // A move needs both of its ends: one side waits here until the walk reaches the matching
        // position on the other side.
        ArrayDeque<PendingMove> postponed = new ArrayDeque<>();
        int newPos = diff.newSize;
        int segmentIndex = segments.size() - 1;
        int oldPos = currentSize;
        // Segments are walked from the end of both lists toward the start, so every event touches
        // positions at or after oldPos and earlier rows keep their old indices.
        while (segmentIndex >= 0) {
            DiffSegment segment = segments.get(segmentIndex);
            int start = segment.x;
            int size = segment.size;
            int segmentEndX = start + size;
            int segmentEndY = segment.y + size;
            // Old items between this segment's end and oldPos are either removed or held as one
            // end of a move.
            while (oldPos > segmentEndX) {
                oldPos--;
                int status = forward[oldPos];
                // Bits 0xc mark the item as moved, and status >> 4 is the key findPendingMove
                // looks for among postponed moves; bit value 4 also reports a change.
                if ((status & 0xc) != 0) {
                    PendingMove move = DiffResult.findPendingMove(postponed, status >> 4, false);
                    if (move != null) {
                        // Pending positions are stored as distances from the end of the list,
                        // which later updates at lower indices do not shift; this converts one
                        // back into an index.
                        int target = currentSize - move.currentPosition - 1;
                        batching.onMoved(oldPos, target);
                        if ((status & 4) != 0) {
                            batching.onChanged(target, 1);
                        }
                    } else {
                        // The position is stored as currentSize - oldPos - 1; for example, oldPos
                        // 3 in a list of 10 is stored as 6.
                        postponed.add(new PendingMove(oldPos, currentSize - oldPos - 1, true));
                    }
                } else {
                    int lastPosition;
                    // Removals merge when this position equals the last removal's position or lies
                    // one below it, so removing 5 and then 4 becomes one removal of two rows at 4.
                    if (batching.lastEventType == 2 && (lastPosition = batching.lastEventPosition) >= oldPos
                            && lastPosition <= oldPos + 1) {
                        batching.lastEventCount++;
                        batching.lastEventPosition = oldPos;
                    } else {
                        batching.dispatchLastEvent();
                        batching.lastEventPosition = oldPos;
                        batching.lastEventCount = 1;
                        batching.lastEventType = 2;
                    }
                    currentSize--;
                }
            }
            // New items between this segment's end and newPos become inserts at oldPos or the
            // other end of a move.
            while (newPos > segmentEndY) {
                newPos--;
                int status = ((int[]) diff.newStatuses)[newPos];
                if ((status & 0xc) != 0) {
                    PendingMove move = DiffResult.findPendingMove(postponed, status >> 4, true);
                    if (move == null) {
                        // A move whose old end comes later is saved with its new position and its
                        // distance from the end, for the old-side loop to complete.
                        postponed.add(new PendingMove(newPos, currentSize - oldPos, false));
                        continue;
                    }
                    // The stored old position is converted back from its distance from the end and
                    // moved to oldPos.
                    batching.onMoved(currentSize - move.currentPosition - 1, oldPos);
                    if ((status & 4) != 0) {
                        batching.onChanged(oldPos, 1);
                    }
                    continue;
                }
                insert: {
                    // Inserts merge when oldPos lies within or just after the last insert range;
                    // for example, a last insert at 4 with count 2 absorbs an oldPos from 4 to 6.
                    if (batching.lastEventType == 1) {
                        int lastPosition = batching.lastEventPosition;
                        if (oldPos >= lastPosition) {
                            int lastCount = batching.lastEventCount;
                            if (oldPos <= lastPosition + lastCount) {
                                lastCount++;
                                batching.lastEventCount = lastCount;
                                batching.lastEventPosition = Math.min(oldPos, lastPosition);
                                break insert;
                            }
                        }
                    }
                    batching.dispatchLastEvent();
                    batching.lastEventPosition = oldPos;
                    batching.lastEventCount = 1;
                    batching.lastEventType = 1;
                }
                // Each insert grows the list by one, whether it was merged or dispatched.
                currentSize++;
            }
            int position = start;
            // Items inside a matched run stay in place; low four bits equal to 2 mark one whose
            // content changed.
            for (int offset = 0; offset < segment.size; offset++) {
                if ((forward[position] & 0xf) == 2) {
                    batching.onChanged(position, 1);
                }
                position++;
            }
            // The walk continues from the segment's start on both sides.
            newPos = segment.y;
            segmentIndex--;
            oldPos = start;
        }
        // Flushes the last merged insert or removal.
        batching.dispatchLastEvent();

        // The empty text has three cases: no jobs at all, a search with no hits, or an empty
        // filter; filter Paused gives "No paused downloads.".
        emptyText.setText(jobs.isEmpty()
                ? "Use Download on a movie or episode to add it here."
                : !query.isEmpty()
                ? "No downloads match your search."
                : "No " + filter.toLowerCase(Locale.ROOT) + " downloads.");
        emptyText.setVisibility(visible.isEmpty() ? View.VISIBLE : View.GONE);
        // On larger screens the list is hidden so the empty text in the same frame shows; on
        // phones the list also holds the header and footer, so it stays visible.
        recyclerView.setVisibility(!activity.isPhoneLayout() && visible.isEmpty() ? View.GONE : View.VISIBLE);
        // If the list had focus and is now empty, focus moves to the default view so it is not
        // lost.
        if (visible.isEmpty() && recyclerFocused && defaultFocusView != null) {
            defaultFocusView.requestFocus();
        }
        // Free space is read at most once every 5 seconds, and a zero lastStorageUpdate forces the
        // first read; a refresh 3000 ms after the last read keeps the old text.
        if (storageText != null && (lastStorageUpdate == 0
                || SystemClock.elapsedRealtime() - lastStorageUpdate > 5000)) {
            File dir = downloadManager.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // A null files directory becomes -1 and is shown as unavailable.
            long freeBytes = dir == null ? -1 : dir.getUsableSpace();
            storageText.setText(freeBytes < 0 ? "Storage unavailable"
                    : Formatter.formatFileSize(activity, freeBytes) + " free on this device");
            lastStorageUpdate = SystemClock.elapsedRealtime();
        }
    }
}
