/*
 * Runs the main browsing screen. It builds its view tree in code: a phone layout with a
 * drawer-style left pane and a bottom rail, or a TV/tablet layout with a sidebar. It shows one
 * content section at a time. Sections sit on sectionStack; openSection, navigateTo, pushSection,
 * popSection and showRootSection change that stack and then call displaySection to rebind the
 * panes, search bar and nav highlight. Dialogs and popups go on overlayLayer, and each adds a
 * close action to overlayStackItems that back handling pops. The signed-in profile gates search,
 * downloads and playback, and the lifecycle callbacks pause sections, searches and background
 * work.
 */
package com.galtalix.player.workspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.XtreamClient;

import app.backup.SettingsBackup;
import common.Checks;
import compat.BackCallbackHelper;
import app.download.DownloadQueue;
import app.playback.events.BackInvokeRunnable;
import app.playback.events.FocusChangeListener;
import app.playback.events.RunnableClickListener;
import app.image.ImageLoader;
import app.install.OtaUpdater;
import app.overlay.OverlayCallback;
import app.accessibility.TaskRunnable;
import app.accessibility.RestoreTask;
import app.accessibility.DispatchRunnable;
import runtime.WindowHelper;
import store.AppEnvironment;
import app.content.ContentTask;
import app.content.LibraryCache;
import app.content.HiddenSectionStore;
import app.content.KeyedItem;
import app.content.LibraryItem;
import app.content.LiveStreams;
import app.content.NetworkMonitor;
import app.content.SectionList;
import app.content.ServerPrefs;
import app.content.WatchStore;
import app.accessibility.PlatformApi;
import ui.BackupReadTask;
import app.ui.BrowseScreen;
import app.ui.SearchFormBuilder;
import app.ui.ConnectionPage;
import app.ui.ContentCache;
import app.ui.ContentDetailPage;
import ui.DialogAction;
import app.ui.DigitBoxKeyListener;
import app.ui.DownloadEnqueueTask;
import app.ui.DownloadsPage;
import app.ui.EditorActionListener;
import app.ui.FavoritesSection;
import app.ui.FieldTextWatcher;
import app.ui.FlowLayout;
import app.ui.CheckIcon;
import app.ui.LibraryLoadCallback;
import app.ui.MotionUtils;
import app.ui.MultiClickListener;
import ui.NavFocusListener;
import app.ui.NavItemClickListener;
import app.ui.SearchViewPair;
import app.ui.NavItemView;
import app.ui.RecentlyAddedSection;
import app.ui.SearchPanel;
import app.ui.FocusDispatcher;
import app.ui.MenuTask;
import app.ui.SectionType;
import app.ui.SettingsPage;
import app.ui.UiStyle;
import app.ui.WindowInsetsPadder;
import app.ui.WorkspaceAction;
import app.ui.WorkspaceClickListener;
import app.ui.WorkspaceKeyListener;
import app.ui.BaseContentTab;
import app.ui.XtreamHomePage;
import app.update2.UpdateStepRunnable;
import app.update2.UpdateManager;
import app.util.AudioUtil;
import app.core.ClickRouter;
import app.core.StreamUrlBuilder;
import app.core.ContentTab;

import com.galtalix.player.PlayerActivity;
import com.galtalix.player.data.XtreamContentType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The view tree is built once in onCreate: rootLayout holds contentLayout, then overlayLayer, then
 * an optional splash and the toast added on first use, so later children draw above earlier ones.
 * On phone layouts contentLayout stacks the main column over the bottom rail frame; otherwise it
 * places the sidebar left of the main column. The main column holds the top bar, statusBanner,
 * loadingPanel and the two panes. Every method here touches views, so each must run on the main
 * thread; work from other threads comes back through mainHandler.
 */
public final class WorkspaceActivity extends Activity {
    public static final int defaultIndex;
    /**
     * Starts hidden; applyConnection writes the offline text into it only when connectionState is
     * 1.
     */
    public TextView statusBanner;
    /**
     * Opened in onStart with a callback into this activity, then closed and cleared in onStop, so
     * network changes are only observed while the screen is started.
     */
    public NetworkMonitor connectionWatcher;
    public FrameLayout rootLayout;
    public LinearLayout contentLayout;
    /**
     * On phone layouts this field and sidebarLayout are the same bottom rail row; otherwise it is
     * the column of the five main nav items inside sidebarLayout. onBackPressed compares the
     * ancestors of the focused view against both to tell whether focus is already in the menu.
     */
    public LinearLayout sidebarSections;
    public LinearLayout sidebarLayout;
    public View settingsNavItem;
    public FrameLayout backButton;
    public FrameLayout menuButton;
    public TextView connectionLabel;
    public LinearLayout connectionRow;
    public LinearLayout searchBar;
    /**
     * Built only on phone layouts, where it is the search row under the top menu; it stays null
     * otherwise, which is why updateBottomBarVisibility checks for null.
     */
    public LinearLayout bottomBar;
    /**
     * Phone-only frame around the bottom rail; repositionToast lifts the toast above it while it
     * is visible.
     */
    public FrameLayout railFrame;
    public TextView sectionTitle;
    public EditText searchInput;
    public FrameLayout clearSearchButton;
    public FrameLayout leftPane;
    public FrameLayout contentPane;
    public FrameLayout overlayLayer;
    /**
     * Raised around every programmatic setText on searchInput, in displaySection and
     * clearSearchFor, and lowered right after, so the attached text watcher can tell those writes
     * apart from typing.
     */
    public boolean suppressSearchWatcher;
    public XtreamClient posterLoader;
    /**
     * The one debounced search task posted by scheduleSearch; cancelScheduledSearch removes it
     * from mainHandler and clears this field, so at most one is pending at a time.
     */
    public MenuTask pendingSearch;
    public ContentCache libraryRepo;
    /**
     * elapsedRealtime of the last back press that showed the exit hint; a second press within 2200
     * ms of it finishes the activity.
     */
    public long lastBackPressMs;
    public WatchStore favoritesStore;
    public TextView toastView;
    public WatchStore progressStore;
    /**
     * Set just before the player is started and cleared again if the launch fails; onRestart
     * consumes it to call onClear on the current section once after returning.
     */
    public boolean awaitingPlayerResult;
    public WatchStore historyStore;
    public UpdateManager sessionManager;
    public HiddenSectionStore appSettings;
    public SectionType selectedSection;
    public ServerPrefs serverConfig;
    public ServerPrefs appPrefs;
    /**
     * Only compared with 1, in applyConnection, where that value selects the offline banner text.
     */
    public int connectionState;
    public ContentTab sessionStore;
    /**
     * volatile because this field is read off the main thread. Code that hands it to background
     * work, such as queueDownloads, first copies it to a local, so one task sees one profile
     * throughout.
     */
    public volatile ContentTab connectionProfile;
    /**
     * True from the back key-down that closed an overlay until the matching key-up;
     * dispatchKeyEvent swallows every back event in between, so one press closes only one overlay.
     */
    public boolean backKeyDown;
    public FrameLayout splashOverlay;
    public LinearLayout loadingPanel;
    public TextView statusMessage;
    public TextView retryButton;
    public ProgressBar loadingSpinner;
    /**
     * Counter bumped by each library refresh and by each stack reset in showRootSection and
     * openStartSection. refreshLibrary passes its new value to the load callback, so results of a
     * load started before a later bump carry an older number.
     */
    public int navGeneration;
    /**
     * True while refreshLibrary's three loads are running. It blocks a second refresh and is
     * cleared whenever the stack is reset.
     */
    public boolean libraryLoading;
    public boolean refreshActive;
    public boolean pendingNavigation;
    /**
     * True between onStart and onStop; searches are scheduled, and onSearchCleared is called on a
     * displayed section, only while this is true.
     */
    public boolean started;
    /**
     * Set when a section was displayed or hidden while stopped; onStart then calls onSearchCleared
     * on the current section once.
     */
    public boolean restoreSectionOnStart;
    /**
     * A single thread runs these tasks one at a time in submit order, such as the bulk download
     * enqueueing of queueDownloads; onDestroy calls shutdownNow, which interrupts a running task.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Navigation stack whose last entry is the displayed section; the back button shows only while
     * it holds more than one entry.
     */
    public final ArrayList<BaseContentTab> sectionStack = new ArrayList<>();
    /**
     * Reusable top-level sections, only ever keyed LIVE, VOD, SERIES or SETTINGS as put by
     * showRootSection and navigateTo. openSection reuses them while signed in, and onTrimMemory
     * drops the ones not on the stack.
     */
    public final EnumMap<SectionType, BaseContentTab> cachedSections = new EnumMap<>(SectionType.class);
    public final WorkspaceAction retryLibraryTask = new WorkspaceAction(this, 8);
    /**
     * Nav views per section type, taken from the sidebar on large layouts or from the bottom rail
     * on phones; updateNavSelection restyles each of them.
     */
    public final EnumMap<SectionType, View> sidebarItems = new EnumMap<>(SectionType.class);
    /**
     * Search and Downloads entries, taken from the sidebar on large layouts or from the top menu
     * icons on phones, and highlighted by updateNavSelection like the main nav items.
     */
    public final EnumMap<SectionType, View> railItems = new EnumMap<>(SectionType.class);
    /**
     * Large-layout sidebar entries in on-screen order, used to chain D-pad focus up and down.
     */
    public final ArrayList<View> sidebarViews = new ArrayList<>();
    /**
     * Close actions of the open overlays, newest last; popOverlay removes and runs the last one,
     * so overlays close in the reverse of their opening order.
     */
    public final ArrayList<Runnable> overlayStackItems = new ArrayList<>();
    public final WorkspaceAction hideToastTask = new WorkspaceAction(this, 9);

    static {
        defaultIndex = 0;
    }

    /**
     * Keeps the current section alive below the new one: it is hidden but not paused, and its
     * focus is remembered, so popSection can show it again as it was.
     */
    public final void pushSection(BaseContentTab section) {
        BaseContentTab current = currentSection();
        if (current != null) {
            current.rememberFocus();
            current.onHide();
        }
        sectionStack.add(section);
        displaySection(section, true);
    }

    /**
     * Only movies and episodes can be downloaded, and signing out opens the sign-in dialog
     * instead. The media id joins the type and the item id; for example, a movie with id 42
     * becomes "movie:42". Together with the host key it identifies the queue entry, so a second
     * request for the same item only shows a toast.
     */
    public final void downloadItem(LibraryItem item) {
        if (item != null && (item.type == XtreamContentType.MOVIE || item.type == XtreamContentType.EPISODE)) {
            if (!isConnected()) {
                showConnectionDialog(null);
                return;
            }
            String mediaId = (item.type == XtreamContentType.MOVIE ? "movie:" : "episode:") + item.id;
            // Failures of the queue calls that surface as IllegalArgumentException or
            // IllegalStateException end in a single error toast, and nothing is queued.
            try {
                DownloadQueue queue = DownloadQueue.getInstance(this);
                String sourceId = AudioUtil.hostKey(connectionProfile);
                if (queue.contains(sourceId, mediaId)) {
                    showToast("Already in Downloads");
                } else {
                    queue.enqueue(buildStreamUrl(item), item.title, sourceId, mediaId, item.extension, -1L);
                    showToast("Added to downloads");
                }
            } catch (IllegalArgumentException | IllegalStateException ignored) {
                showToast("Could not add this download. Check the connection and try again.");
            }
        } else {
            showToast("Open a movie or episode to download it.");
        }
    }

    /**
     * Bulk variant of downloadItem. It returns silently when signed out or given an empty list,
     * keeps only non-null movies and episodes, and hands the filtered list to a
     * DownloadEnqueueTask on backgroundExecutor. For example, three selected items of which one is
     * a series yield a two-item list; a list with no movie or episode only shows a toast.
     */
    public final void queueDownloads(List<LibraryItem> items) {
        if (isConnected() && !items.isEmpty()) {
            ContentTab profile = connectionProfile;
            String sourceId = AudioUtil.hostKey(profile);
            ArrayList<LibraryItem> downloadItems = new ArrayList<>();
            for (LibraryItem item : items) {
                if (item != null && (item.type == XtreamContentType.MOVIE || item.type == XtreamContentType.EPISODE)) {
                    downloadItems.add(item);
                }
            }
            if (downloadItems.isEmpty()) {
                showToast("No downloadable movies or episodes selected.");
                return;
            }

            DownloadQueue queue;
            try {
                queue = DownloadQueue.getInstance(this);
            } catch (IllegalStateException unavailable) {
                showToast("Secure download storage is unavailable. Restart the app and try again.");
                return;
            }

            // The queue's revision is read under the queue's own lock and passed to the task, so
            // the task gets the value as it stood when the user asked.
            final long startRevision;
            synchronized (queue) {
                startRevision = queue.revision;
            }
            // URLs for this batch are built from the captured profile's server address rather than
            // from the live field, so a connection change after this point can't mix hosts within
            // one batch.
            StreamUrlBuilder urlBuilder = new StreamUrlBuilder((String) profile.primary, 2);
            showToast("Adding downloads…");
            backgroundExecutor.execute(new DownloadEnqueueTask(this, downloadItems, profile, queue, startRevision, urlBuilder, sourceId));
        }
    }

    /**
     * Reloads the live, movie and series listings. It returns at once when signed out or while a
     * refresh is already running. When AudioUtil.networkState reports 1, it only shows the loading
     * panel with a Retry button and the no-connection message. Otherwise the three loads are
     * requested through libraryRepo with one shared LibraryLoadCallback, which receives the
     * generation, the profile and the shared counters.
     */
    public final void refreshLibrary() {
        if (!isConnected() || libraryLoading) {
            return;
        }
        int networkState = AudioUtil.networkState(this);
        if (networkState == 1) {
            loadingPanel.setVisibility(View.VISIBLE);
            statusMessage.setText("Library update needs a connection");
            loadingSpinner.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            return;
        }

        refreshActive = false;
        ContentTab profile = connectionProfile;
        // Each refresh takes a new generation number, so a callback from an earlier refresh can be
        // told apart from this one.
        final int generation = ++navGeneration;
        // Starts out holding all three types and is shared by the three loads through the single
        // callback.
        final HashSet<XtreamContentType> failedTypes = new HashSet<>();
        failedTypes.add(XtreamContentType.LIVE);
        failedTypes.add(XtreamContentType.MOVIE);
        failedTypes.add(XtreamContentType.SERIES);
        // A one-element array, so the shared callback can count finished loads; the status text
        // starts at 0/3 to match the three requests.
        final int[] completedLoads = {0};
        libraryLoading = true;
        // A pending retry post is removed so it can't start another refresh while this one runs.
        mainHandler.removeCallbacks(retryLibraryTask);
        loadingPanel.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusMessage.setText("Updating library\u2026 0/3");

        LibraryLoadCallback callback = new LibraryLoadCallback(this, generation, profile, failedTypes, completedLoads);
        XtreamContentType[] libraryTypes = new XtreamContentType[]{XtreamContentType.LIVE, XtreamContentType.MOVIE, XtreamContentType.SERIES};
        for (XtreamContentType libraryType : libraryTypes) {
            libraryRepo.loadItems(libraryType, true, callback);
        }
    }

    /**
     * Replaces the whole stack with one section. Every cached and stacked section is hidden and
     * paused first, the generation bump leaves any running library load behind, and the loading
     * panel is hidden. Top-level sections are cached again so openSection can reuse them. The back
     * button ends up hidden because the stack then holds one entry.
     */
    public final void showRootSection(BaseContentTab section) {
        disposeSections();
        navGeneration++;
        libraryLoading = false;
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
        }
        SectionType type = section.getContent();
        if (type == SectionType.LIVE || type == SectionType.VOD || type == SectionType.SERIES || type == SectionType.SETTINGS) {
            cachedSections.put(section.getContent(), section);
        }
        sectionStack.add(section);
        displaySection(section, true);
    }

    /**
     * Debounces a section's search by 300 ms. Any earlier pending task is cancelled first, so a
     * burst of calls runs only the last one. Nothing is posted while stopped or when the section
     * has no pendingQuery, for example after clearSearchFor set it to null.
     */
    public final void scheduleSearch(BaseContentTab section) {
        cancelScheduledSearch();
        if (started && section != null && section.pendingQuery != null) {
            pendingSearch = new MenuTask(this, section, 1);
            mainHandler.postDelayed(pendingSearch, 300L);
        }
    }

    /**
     * Binds a section to the screen. Open overlays are closed first, because they block focus on
     * the content behind them. The section's side view goes into leftPane and its content view
     * into contentPane; the content view is built on first use and then reused. Then the nav
     * highlight, back button, search bar, title and menu button are set for the section. A
     * MenuTask is posted last, so it runs after this call returns.
     */
    public final void displaySection(BaseContentTab section, boolean animate) {
        while (!overlayStackItems.isEmpty()) {
            popOverlay();
        }

        View leftView = section.getView();
        leftPane.removeAllViews();
        if (leftView != null) {
            // A view can have only one parent, and adding a view that still has one throws, so a
            // reused view is first detached from wherever it was shown before.
            if (leftView.getParent() instanceof ViewGroup) {
                ((ViewGroup) leftView.getParent()).removeView(leftView);
            }
            leftPane.addView(leftView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // On phones the left pane lies over the content as a drawer and stays hidden until
            // revealLeftPane opens it.
            leftPane.setVisibility(isPhoneLayout() ? View.GONE : View.VISIBLE);
        } else {
            leftPane.setVisibility(View.GONE);
        }

        contentPane.removeAllViews();
        // Built once per section and kept in contentView, so returning to a section shows the same
        // view with its scroll position and state.
        if (section.contentView == null) {
            section.contentView = section.buildView();
        }
        View contentView = section.contentView;
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentPane.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        updateNavSelection(section.getContent());
        backButton.setVisibility(sectionStack.size() > 1 ? View.VISIBLE : View.GONE);

        cancelScheduledSearch();
        searchInput.clearFocus();
        InputMethodManager inputMethods = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethods != null) {
            inputMethods.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }

        String sectionTitleText = section.getKey();
        // Search works only when the section has a title key and a complete connection. Example: a
        // section whose getKey returns null disables the field and clears its text; on phones it
        // also makes the search bar invisible while keeping its space in the layout.
        boolean searchAvailable = sectionTitleText != null && isConnected();
        suppressSearchWatcher = true;
        searchInput.setText(searchAvailable ? section.getQuery() : "");
        suppressSearchWatcher = false;
        clearSearchButton.setVisibility(searchAvailable && searchInput.getText().length() > 0 ? View.VISIBLE : View.GONE);
        searchInput.setEnabled(searchAvailable);
        searchInput.setFocusable(searchAvailable);
        // Phones use a fixed hint per section type whether or not search is available. Larger
        // layouts show the section's own hint, or explain why search is off: signed in but
        // unavailable here, or signed out.
        searchInput.setHint(isPhoneLayout()
                ? (section.getContent() == SectionType.SEARCH ? "Search"
                        : (section.getContent() == SectionType.SETTINGS ? "Find settings" : "Filter"))
                : (searchAvailable ? section.getSearchHint() : (isConnected() ? "Search unavailable here" : "Sign in to search")));
        searchInput.setContentDescription(searchAvailable ? section.getSearchHint() : "Search unavailable");
        searchBar.setVisibility(isPhoneLayout() && !searchAvailable ? View.INVISIBLE : View.VISIBLE);
        sectionTitle.setText(sectionTitleText != null ? sectionTitleText : "");
        sectionTitle.setVisibility(!isPhoneLayout() && sectionTitleText != null && !sectionTitleText.isEmpty()
                ? View.VISIBLE : View.GONE);
        searchBar.setAlpha(searchAvailable ? 1f : 0.6f);
        updateBottomBarVisibility();

        // A restored query is searched again after the usual delay.
        if (searchAvailable) {
            scheduleSearch(section);
        }

        if (menuButton != null) {
            menuButton.setVisibility(isPhoneLayout() && leftView != null ? View.VISIBLE : View.GONE);
        }
        if (menuButton != null) {
            menuButton.setContentDescription(section.getContent() == SectionType.SETTINGS
                    ? "Settings sections" : "Categories and filters");
        }
        updateBottomBarVisibility();
        // onSearchCleared runs now only while started; otherwise onStart calls it later through
        // restoreSectionOnStart.
        if (started) {
            restoreSectionOnStart = false;
            section.onSearchCleared();
        } else {
            restoreSectionOnStart = true;
        }

        if (animate) {
            MotionUtils.animateIn(contentView, 6f);
        }

        mainHandler.post(new MenuTask(this, section, 0));
    }

    /**
     * Builds the sign-in or edit-connection form inside a rounded ScrollView and shows it as an
     * overlay. With an existing profile, the name comes from the saved playlist title, the server
     * and username come from the profile, and the password stays empty. Without one, only the
     * server field is filled, from serverConfig's host. Length filters cap the name at 64, the
     * username at 256 and the server at 2048 characters. DialogAction ids 0, 1 and 2 go to Clear,
     * submit and the overlay's dismiss action.
     */
    public final void showConnectionDialog(ContentTab existingProfile) {
        final SearchFormBuilder connectionDialog = new SearchFormBuilder(this, existingProfile);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackground(UiStyle.solidRoundedDrawable(this, -15522246, 28.0F));
        LinearLayout dialogContent = UiStyle.verticalLayout(this);
        UiStyle.setPaddingDp(dialogContent, 24.0F, 20.0F, 24.0F, 20.0F);
        scrollView.addView(dialogContent, new FrameLayout.LayoutParams(-1, -2));

        TextView title = UiStyle.createLabel(this, existingProfile != null ? "Edit connection" : "Sign in", 28.0F, 600, -656385);
        dialogContent.addView(title);

        connectionDialog.nameField = connectionDialog.createInput("Display Name");
        connectionDialog.nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        connectionDialog.serverField = connectionDialog.createInput("Server address");
        connectionDialog.serverField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        connectionDialog.usernameField = connectionDialog.createInput("Username");
        connectionDialog.passwordField = connectionDialog.createInput("Password");
        connectionDialog.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        connectionDialog.passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        connectionDialog.usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        connectionDialog.usernameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        connectionDialog.serverField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});
        if (existingProfile != null) {
            connectionDialog.nameField.setText(appPrefs.prefs.getString("playlist_title", ""));
            connectionDialog.serverField.setText(android.support.v4.media.session.AppHelpers.displayAddress((String) existingProfile.primary));
            connectionDialog.usernameField.setText((String) existingProfile.secondary);
        } else {
            connectionDialog.serverField.setText(android.support.v4.media.session.AppHelpers.displayAddress(serverConfig.resolveHost()));
        }
        // Phones get 68 dp fields and other layouts 52 dp; on phones the password toggle button
        // next to the password field uses the same height.
        int inputHeight = UiStyle.dpToPxInt(this, isPhoneLayout() ? 68.0F : 52.0F);

        connectionDialog.addLabel(dialogContent, connectionDialog.nameField, "Display Name (optional)");
        FrameLayout displayNameFrame = connectionDialog.wrapInput(connectionDialog.nameField);
        LinearLayout.LayoutParams displayNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight);
        UiStyle.setMarginsDp(this, displayNameParams, 0.0F, isPhoneLayout() ? 6.0F : 18.0F, 0.0F, 0.0F);
        dialogContent.addView(displayNameFrame, displayNameParams);
        TextView displayNameHint = UiStyle.createLabel(this, "Only used in this app", 18.0F, 400, -6573112);
        LinearLayout.LayoutParams displayNameHintParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(this, displayNameHintParams, 16.0F, 4.0F, 0.0F, 0.0F);
        dialogContent.addView(displayNameHint, displayNameHintParams);

        connectionDialog.addLabel(dialogContent, connectionDialog.serverField, "Server address");
        FrameLayout serverFrame = connectionDialog.wrapInput(connectionDialog.serverField);
        LinearLayout.LayoutParams serverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight);
        UiStyle.setMarginsDp(this, serverParams, 0.0F, isPhoneLayout() ? 6.0F : 12.0F, 0.0F, 0.0F);
        dialogContent.addView(serverFrame, serverParams);
        TextView serverHint = UiStyle.createLabel(this, "Use the exact http:// or https:// address"
                + " from your provider.", 18.0F, 400, -6573112);
        LinearLayout.LayoutParams serverHintParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(this, serverHintParams, 16.0F, 4.0F, 0.0F, 0.0F);
        dialogContent.addView(serverHint, serverHintParams);

        connectionDialog.addLabel(dialogContent, connectionDialog.usernameField, "Username");
        FrameLayout usernameFrame = connectionDialog.wrapInput(connectionDialog.usernameField);
        LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight);
        UiStyle.setMarginsDp(this, usernameParams, 0.0F, !isPhoneLayout() ? 10.0F : 6.0F, 0.0F, 0.0F);
        dialogContent.addView(usernameFrame, usernameParams);

        connectionDialog.addLabel(dialogContent, connectionDialog.passwordField, "Password");
        LinearLayout passwordRow = UiStyle.horizontalRow(this);
        passwordRow.addView(connectionDialog.wrapInput(connectionDialog.passwordField), new LinearLayout.LayoutParams(
                0, inputHeight, 1.0F));
        FrameLayout toggleButton = createIconButton("visibility", 24.0F, "Show or hide password",
                new ClickRouter(5, connectionDialog));
        LinearLayout.LayoutParams toggleParams = UiStyle.sizedLayoutParams(this,
                isPhoneLayout() ? 64.0F : 48.0F, isPhoneLayout() ? 68.0F : 48.0F);
        UiStyle.setMarginsDp(this, toggleParams, 8.0F, 0.0F, 0.0F, 0.0F);
        passwordRow.addView(toggleButton, toggleParams);
        LinearLayout.LayoutParams passwordRowParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(this, passwordRowParams, 0.0F, 12.0F, 0.0F, 0.0F);
        dialogContent.addView(passwordRow, passwordRowParams);
        // The keep-the-saved-password hint is added only when the form builder found a saved
        // password.
        if (connectionDialog.hasSavedPassword) {
            connectionDialog.passwordHint = UiStyle.createLabel(this, "Leave password blank to keep the saved password.", 18.0F, 400, -6573112);
            LinearLayout.LayoutParams passwordHintParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(this, passwordHintParams, 0.0F, 6.0F, 0.0F, 0.0F);
            dialogContent.addView(connectionDialog.passwordHint, passwordHintParams);
        }
        // The error label starts empty and the HTTP warning starts hidden; the builder holds both
        // so it can change them later.
        connectionDialog.errorText = UiStyle.createLabel(this, "", 13.5F, 400, -656385);
        LinearLayout.LayoutParams errorParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(this, errorParams, 0.0F, 16.0F, 0.0F, 0.0F);
        dialogContent.addView(connectionDialog.errorText, errorParams);
        connectionDialog.hintText = UiStyle.createLabel(this, "HTTP is not"
                + " encrypted.", 18.0F, 400, -12452);
        connectionDialog.hintText.setVisibility(View.GONE);
        LinearLayout.LayoutParams warningParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(this, warningParams, 0.0F, 6.0F, 0.0F, 0.0F);
        dialogContent.addView(connectionDialog.hintText, warningParams);

        // Phones put the buttons in a FlowLayout; larger layouts use a single row with a spacer
        // between Clear and the other two buttons.
        ViewGroup buttonRow = isPhoneLayout() ? new FlowLayout(this) : UiStyle.horizontalRow(this);
        connectionDialog.cancelButton = createSecondaryButton("Clear", new DialogAction(connectionDialog, 0));
        buttonRow.addView(connectionDialog.cancelButton);
        if (!isPhoneLayout()) {
            buttonRow.addView(UiStyle.spacer(this));
        }
        TextView cancelButton = createSecondaryButton("Cancel", new WorkspaceAction(this, 0));
        LinearLayout.LayoutParams rowParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(this, rowParams, 0.0F, 0.0F, 8.0F, 0.0F);
        buttonRow.addView(cancelButton, rowParams);
        connectionDialog.submitButton = createPrimaryButton(existingProfile != null ? "Save" : "Sign in", new DialogAction(connectionDialog, 1));
        buttonRow.addView(connectionDialog.submitButton);
        LinearLayout.LayoutParams matchParamsWithTop = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(this, matchParamsWithTop, 0.0F, 18.0F, 0.0F, 0.0F);
        dialogContent.addView(buttonRow, matchParamsWithTop);

        // One watcher instance is shared by all four fields, and updateState then runs once with
        // the prefilled values, before any typing.
        FieldTextWatcher fieldWatcher = new FieldTextWatcher(0, connectionDialog);
        EditText[] inputViews = new EditText[]{connectionDialog.nameField, connectionDialog.serverField, connectionDialog.usernameField, connectionDialog.passwordField};
        for (EditText inputView : inputViews) {
            inputView.addTextChangedListener(fieldWatcher);
        }
        connectionDialog.passwordField.setOnEditorActionListener(new EditorActionListener(0, connectionDialog));
        connectionDialog.updateState();

        // Fields get generated ids where they have none, because setNextFocusDownId and
        // setNextFocusUpId work with ids. Down moves to the next field, and from the password
        // field to the submit button. Up moves to the previous field, and from the name field to
        // the Clear button. Example: with four fields, index 3 (password) goes down to submit and
        // index 0 (name) goes up to Clear.
        EditText[] downButtons = new EditText[]{connectionDialog.nameField, connectionDialog.serverField, connectionDialog.usernameField, connectionDialog.passwordField};
        for (EditText inputView : downButtons) {
            if (inputView.getId() == View.NO_ID) {
                inputView.setId(View.generateViewId());
            }
        }
        if (connectionDialog.submitButton.getId() == View.NO_ID) {
            connectionDialog.submitButton.setId(View.generateViewId());
        }
        if (connectionDialog.cancelButton.getId() == View.NO_ID) {
            connectionDialog.cancelButton.setId(View.generateViewId());
        }
        for (int index = 0; index < downButtons.length; index++) {
            EditText current = downButtons[index];
            current.setNextFocusDownId(index < downButtons.length - 1 ? downButtons[index + 1].getId() : connectionDialog.submitButton.getId());
            current.setNextFocusUpId(index > 0 ? downButtons[index - 1].getId() : connectionDialog.cancelButton.getId());
            current.setOnKeyListener(new DigitBoxKeyListener(connectionDialog, index, downButtons));
        }

        // Capped at 680 dp wide. Editing focuses the password, the one field left empty; signing
        // in focuses the name field. Focus is posted so it happens once the overlay is attached.
        showOverlay(scrollView, 680.0F, new DialogAction(connectionDialog, 2));
        View focusTarget = existingProfile != null ? connectionDialog.passwordField : connectionDialog.nameField;
        focusTarget.post(new DispatchRunnable(16, focusTarget));
    }

    /**
     * Shows a view centred over a dim scrim, with the content behind it cut off from focus and
     * accessibility so D-pad and screen readers stay in the overlay. The width is the smaller of
     * maxWidthDp and the screen width minus 24 dp. On a 1080 px screen at density 3, 680 dp is
     * 2040 px and the screen allows 1080 - 72 = 1008 px, so the overlay is 1008 px wide. Views
     * that aren't already a ScrollView are wrapped in one, with 12 dp top and bottom margins, so
     * tall content can scroll.
     */
    public final void showOverlay(ViewGroup view, float maxWidthDp, Runnable dismissAction) {
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        FrameLayout dismissView = new FrameLayout(this);
        dismissView.setBackgroundColor(0x99000000);
        dismissView.setClickable(true);
        int maxWidth = Math.min(UiStyle.dpToPxInt(this, maxWidthDp),
                getResources().getDisplayMetrics().widthPixels - UiStyle.dpToPxInt(this, 24.0F));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (!(view instanceof ScrollView)) {
            ScrollView scrollView = new ScrollView(this);
            scrollView.setFillViewport(false);
            scrollView.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            params.topMargin = params.bottomMargin = UiStyle.dpToPxInt(this, 12.0F);
            dismissView.addView(scrollView, params);
        } else {
            dismissView.addView(view, params);
        }
        overlayLayer.addView(dismissView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayLayer.setVisibility(View.VISIBLE);
        MotionUtils.animateIn(view, 10f);
        // The focused view is captured before the overlay takes over and is passed, with the scrim
        // and the dismiss action, to the close task pushed on overlayStackItems.
        View savedFocus = getCurrentFocus();
        ContentTask closeTask = new ContentTask(this, dismissView, dismissAction, savedFocus, 4);
        overlayStackItems.add(closeTask);
    }

    /**
     * Shows a menu-like popup below an anchor view, clamped inside rootLayout with a 16 dp margin.
     * The content is measured at its final width with unlimited height to learn its natural
     * height, which is then capped at the space available. Example at density 3: the container is
     * 1000 px wide and the margin 48 px, so the width is min(1260, 904) = 904 px. An anchor at x
     * 800 gives min(800, 1000 - 904 - 48) = 48, then max(48, 48) = 48, so the popup is pushed left
     * to fit.
     */
    public final void showAnchoredPopup(View anchorView, LinearLayout content) {
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        FrameLayout dismissView = new FrameLayout(this);
        dismissView.setClickable(true);
        // Tapping the scrim outside the popup runs this listener's action.
        dismissView.setOnClickListener(new WorkspaceClickListener(this, 7));

        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        int[] containerLocation = new int[2];
        rootLayout.getLocationInWindow(containerLocation);
        int margin = UiStyle.dpToPxInt(this, 16.0F);
        int containerWidth = Math.max(1, rootLayout.getWidth()
                - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight());
        int containerHeight = Math.max(1, rootLayout.getHeight()
                - rootLayout.getPaddingTop() - rootLayout.getPaddingBottom());
        int maximumWidth = Math.max(1, containerWidth - margin * 2);
        int desiredWidth = Math.min(UiStyle.dpToPxInt(this, 420.0F), maximumWidth);
        content.measure(
                View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int maximumHeight = Math.max(1, containerHeight - margin * 2);
        int desiredHeight = Math.min(content.getMeasuredHeight(), maximumHeight);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(isPhoneLayout());
        scrollView.setBackground(UiStyle.solidRoundedDrawable(this, -15522246, 12.0F));
        scrollView.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(desiredWidth, desiredHeight);
        int x = anchorLocation[0] - containerLocation[0] - rootLayout.getPaddingLeft();
        params.leftMargin = Math.max(margin, Math.min(x, containerWidth - desiredWidth - margin));
        // The top edge sits 4 dp below the anchor's bottom and is clamped the same way, so a popup
        // near the bottom moves up instead of running off screen.
        int y = anchorLocation[1] - containerLocation[1] - rootLayout.getPaddingTop() + anchorView.getHeight() + UiStyle.dpToPxInt(this, 4.0F);
        params.topMargin = Math.max(margin, Math.min(y, containerHeight - desiredHeight - margin));
        scrollView.setElevation(UiStyle.dpToPx(this, 8.0F));
        dismissView.addView(scrollView, params);
        overlayLayer.addView(dismissView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayLayer.setVisibility(View.VISIBLE);
        View savedFocus = getCurrentFocus();
        RestoreTask closeTask = new RestoreTask(this, dismissView, savedFocus, 10);
        overlayStackItems.add(closeTask);
        // Unlike showOverlay, no dismiss action is given: the close task gets only the scrim and
        // the saved focus.
        content.post(new DispatchRunnable(21, content));
    }

    /**
     * Shows one in-app toast at the bottom of rootLayout. The label is created on first use and
     * then reused; since it is added to rootLayout after overlayLayer, it draws over overlays.
     * Each call cancels any running animation and its end action, so an earlier hide can't blank
     * the new message, and it restarts the hide timer. On Android 10 and newer the delay comes
     * from PlatformApi using the accessibility manager; otherwise it is 4000 ms.
     */
    public final void showToast(String message) {
        if (toastView == null) {
            toastView = UiStyle.createLabel(this, "", 14.0F, 400, isPhoneLayout() ? -656385 : -13684685);
            toastView.setBackground(isPhoneLayout()
                    ? UiStyle.strokedRoundedDrawable(this, -15522246, 8.0F, 1.0F, -13545110)
                    : UiStyle.solidRoundedDrawable(this, -1842458, 4.0F));
            UiStyle.setPaddingDp(toastView, 16.0F, 14.0F, 16.0F, 14.0F);
            FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            toastParams.bottomMargin = UiStyle.dpToPxInt(this, 24.0F);
            toastView.setElevation(UiStyle.dpToPx(this, 6.0F));
            rootLayout.addView(toastView, toastParams);
        }
        repositionToast();
        toastView.animate().cancel();
        toastView.animate().withEndAction(null);
        toastView.setText(message);
        toastView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        toastView.setVisibility(View.VISIBLE);
        MotionUtils.animateIn(toastView, 4f);
        mainHandler.removeCallbacks(hideToastTask);
        long timeout;
        AccessibilityManager accessibilityManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE)) != null) {
            timeout = PlatformApi.getAccessibilityTimeoutMs(accessibilityManager);
        } else {
            timeout = 4000L;
        }
        mainHandler.postDelayed(hideToastTask, timeout);
    }

    /**
     * Builds a playback URL from serverConfig's host and the profile's username and password
     * slots. Movies and episodes include the file extension; any other type gets the live form
     * without one. It needs a signed-in profile, because connectionProfile is dereferenced.
     */
    public final String buildStreamUrl(LibraryItem item) {
        StreamUrlBuilder urls = new StreamUrlBuilder(serverConfig.resolveHost(), 2);
        if (item.type == XtreamContentType.MOVIE) {
            return urls.movieUrl(item.id, (String) connectionProfile.secondary, (String) connectionProfile.tertiary, item.extension);
        }
        if (item.type == XtreamContentType.EPISODE) {
            return urls.episodeUrl(item.id, (String) connectionProfile.secondary, (String) connectionProfile.tertiary, item.extension);
        }
        return urls.liveUrl(item.id, (String) connectionProfile.secondary, (String) connectionProfile.tertiary);
    }

    public final void styleSidebarItem(View view, boolean focused, boolean selected) {
        view.setSelected(selected);
        // NavItemView rail items only get their selected state here. Views without a SearchViewPair tag
        // are left unstyled.
        if (view instanceof NavItemView) {
            return;
        }
        SearchViewPair tag = (SearchViewPair) view.getTag();
        if (tag == null) {
            return;
        }
        // Focus wins over selection: a focused item gets an outlined background, a selected one a
        // filled background, and otherwise the background is cleared. The label is bright when the
        // item is focused or selected, and the indicator shows only on the selected item.
        view.setBackground(focused ? UiStyle.strokedRoundedDrawable(this, UiStyle.selectionColor, 12.0F, 2.0F, -9307923)
                : selected ? UiStyle.solidRoundedDrawable(this, UiStyle.selectionColor, 12.0F) : null);
        tag.label.setTextColor(!focused && !selected ? -6573112 : -656385);
        tag.icon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same background rules as styleSidebarItem, used for the Search and Downloads entries.
     * Instead of using a tag, it colours every direct TextView child; text nested deeper is left
     * alone.
     */
    public final void styleRailItem(View view, boolean focused, boolean selected) {
        view.setSelected(selected);
        view.setBackground(focused ? UiStyle.strokedRoundedDrawable(this, UiStyle.selectionColor, 12.0F, 2.0F, -9307923)
                : selected ? UiStyle.solidRoundedDrawable(this, UiStyle.selectionColor, 12.0F) : null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                if (group.getChildAt(index) instanceof TextView) {
                    ((TextView) group.getChildAt(index)).setTextColor(!selected && !focused ? -6573112 : -656385);
                }
            }
        }
    }

    /**
     * Replaces the stack with one section. Stacked sections other than the target and the cached
     * top-level ones are paused, since nothing will show them again; cached ones stay alive for
     * reuse. LIVE, VOD and SERIES are saved as last_section for the "Last view" start-up choice.
     */
    public final void navigateTo(BaseContentTab section, boolean animate) {
        BaseContentTab current = currentSection();
        if (current != null) {
            current.rememberFocus();
            current.onHide();
        }
        for (BaseContentTab stacked : sectionStack) {
            if (stacked != section && !cachedSections.containsValue(stacked)) {
                stacked.onPause();
            }
        }
        sectionStack.clear();
        SectionType type = section.getContent();
        // Only the four top-level sections are cached. Pages such as search, downloads and the
        // dashboard are rebuilt each time. A cached section that a new one replaces, as openSection
        // builds while signed out, is released.
        if (type == SectionType.LIVE || type == SectionType.VOD || type == SectionType.SERIES || type == SectionType.SETTINGS) {
            BaseContentTab replaced = cachedSections.put(section.getContent(), section);
            if (replaced != null && replaced != section) replaced.onPause();
        }
        sectionStack.add(section);
        if (section.getContent() == SectionType.LIVE || section.getContent() == SectionType.VOD || section.getContent() == SectionType.SERIES) {
            appPrefs.saveString("last_section", section.getContent().name());
        }
        displaySection(section, animate);
    }

    /**
     * Top of sectionStack, or null before the first section is shown and after disposeSections.
     */
    public final BaseContentTab currentSection() {
        if (sectionStack.isEmpty()) {
            return null;
        }
        return sectionStack.get(sectionStack.size() - 1);
    }

    /**
     * The phone search row hides only when search, back and menu are all unavailable; bottomBar is
     * null on larger layouts.
     */
    public final void updateBottomBarVisibility() {
        if (bottomBar != null) {
            bottomBar.setVisibility(!searchInput.isEnabled() && backButton.getVisibility() != View.VISIBLE
                    && menuButton.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ignored for sections that are not on top, so a background section changing its title can't
     * overwrite the displayed one.
     */
    public final void refreshSectionTitle(BaseContentTab section) {
        if (section == currentSection()) {
            String titleText = section.getKey();
            sectionTitle.setText(titleText == null ? "" : titleText);
            sectionTitle.setVisibility(!isPhoneLayout() && titleText != null && !titleText.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes the label, and separately a longer accessibility description and tooltip. Signed in
     * with the playlist title "Home", the description reads "Connection: Home. " followed by the
     * formatted server address; signed out, both read "Sign in". Tooltips need Android 8.
     */
    public final void updateConnectionLabel() {
        if (connectionLabel != null) {
            boolean connected = isConnected();
            String description = "Sign in";
            String title;
            if (connected) {
                title = resolveConnectionTitle();
            } else {
                title = "Sign in";
            }
            connectionLabel.setText(title);
            if (isConnected()) {
                description = "Connection: " + title + ". "
                        + android.support.v4.media.session.AppHelpers.displayAddress((String) connectionProfile.primary);
            }
            connectionRow.setContentDescription(description);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectionRow.setTooltipText(description);
            }
        }
    }

    /**
     * Makes a profile the active connection. The host goes into serverConfig; the favorites,
     * history and progress stores are rebound to preferences named after the profile's host key;
     * and libraryRepo switches its source. connectionProfile is set before the stores because
     * hostKey reads it. Finally the connection label and nav highlight are refreshed.
     */
    public final void applyConnection(ContentTab profile) {
        serverConfig.setUserHost((String) profile.primary);
        connectionProfile = profile;
        // Each store keeps its data in preferences keyed by the connection's host.
        Context favoritesContext = favoritesStore.context;
        AudioUtil.bindProfile(favoritesContext, connectionProfile);
        // Example: a host key k gives the preference files ztv_favorites_k, ztv_history_k and
        // ztv_progress_k, opened in private mode 0, so each server keeps its own favorites,
        // history and progress.
        favoritesStore.prefs = favoritesContext.getSharedPreferences("ztv_favorites_" + AudioUtil.hostKey(connectionProfile), 0);
        AudioUtil.bindProfile(historyStore.context, connectionProfile);
        historyStore.prefs = historyStore.context.getSharedPreferences("ztv_history_" + AudioUtil.hostKey(connectionProfile), 0);
        AudioUtil.bindProfile(progressStore.context, connectionProfile);
        progressStore.prefs = progressStore.context.getSharedPreferences("ztv_progress_" + AudioUtil.hostKey(connectionProfile), 0);
        libraryRepo.setSource(connectionProfile);
        if (statusBanner != null && connectionState == 1) {
            statusBanner.setText("Offline \u00b7 Browse your saved library");
        }
        updateConnectionLabel();
        BaseContentTab section = currentSection();
        if (section != null) {
            updateNavSelection(section.getContent());
        }
    }

    /**
     * Builds the bar with the back button, the menu button, the search row and, on larger layouts,
     * an OK key hint. Sizes and paddings depend on isPhoneLayout: phone buttons are 64 dp squares
     * and the bar has no padding. It assigns backButton, menuButton, searchBar, sectionTitle,
     * searchInput and clearSearchButton, which displaySection dereferences, so it must run before
     * any section is shown.
     */
    public final LinearLayout buildTopBar() {
        LinearLayout bar = UiStyle.horizontalRow(this);
        bar.setBackgroundColor(-16314081);
        UiStyle.setPaddingDp(bar, isPhoneLayout() ? 0.0F : 24.0F,
                isPhoneLayout() ? 0.0F : 12.0F, isPhoneLayout() ? 0.0F : 24.0F,
                isPhoneLayout() ? 0.0F : 12.0F);
        // The back icon button is wrapped in an extra frame, and displaySection toggles that
        // frame's visibility.
        backButton = new FrameLayout(this);
        backButton.addView(createIconButton("arrow_back", 24.0F, "Back", new WorkspaceClickListener(this, 2)));
        LinearLayout.LayoutParams backParams = UiStyle.sizedLayoutParams(this,
                isPhoneLayout() ? 64.0F : 44.0F, isPhoneLayout() ? 64.0F : 40.0F);
        UiStyle.setMarginsDp(this, backParams, 0.0F, 0.0F, isPhoneLayout() ? 4.0F : 12.0F, 0.0F);
        bar.addView(backButton, backParams);

        menuButton = createIconButton("menu", 24.0F, "Categories and filters",
                new WorkspaceClickListener(this, 3));
        // Hidden until displaySection shows it for a phone section that has a side view.
        menuButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams menuParams = UiStyle.sizedLayoutParams(this,
                isPhoneLayout() ? 64.0F : 44.0F, isPhoneLayout() ? 64.0F : 40.0F);
        UiStyle.setMarginsDp(this, menuParams, 0.0F, 0.0F, !isPhoneLayout() ? 8.0F : 4.0F, 0.0F);
        bar.addView(menuButton, menuParams);

        searchBar = UiStyle.horizontalRow(this);
        searchBar.setBackground(UiStyle.strokedRoundedDrawable(this, 234881023, 10.0F, 1.0F, 402653183));
        UiStyle.setPaddingDp(searchBar, 12.0F, 0.0F, 10.0F, 0.0F);
        CheckIcon searchIcon = UiStyle.createIconView(this, "search", 18.0F, -6573112);
        LinearLayout.LayoutParams searchIconParams = UiStyle.sizedLayoutParams(this, 18.0F, 18.0F);
        UiStyle.setMarginsDp(this, searchIconParams, 0.0F, 0.0F, 8.0F, 0.0F);
        searchBar.addView(searchIcon, searchIconParams);
        sectionTitle = UiStyle.createSingleLineLabel(this, "", 12.0F, 600, -656385);
        sectionTitle.setGravity(Gravity.CENTER);
        sectionTitle.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        sectionTitle.setBackground(UiStyle.strokedRoundedDrawable(this,
                UiStyle.chipColor, 999.0F, 1.0F, -13545110));
        UiStyle.setPaddingDp(sectionTitle, 10.0F, 0.0F, 10.0F, 0.0F);
        LinearLayout.LayoutParams titleParams = UiStyle.sizedLayoutParams(this, -2.0F, 26.0F);
        UiStyle.setMarginsDp(this, titleParams, 0.0F, 0.0F, 10.0F, 0.0F);
        searchBar.addView(sectionTitle, titleParams);
        searchInput = new EditText(this);
        searchInput.setBackground(null);
        searchInput.setPadding(0, 0, 0, 0);
        searchInput.setSingleLine(true);
        searchInput.setTypeface(UiStyle.typefaceForWeight(400));
        searchInput.setTextSize(isPhoneLayout() ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP,
                isPhoneLayout() ? 16.0F : 15.0F);
        searchInput.setTextColor(-656385);
        searchInput.setHintTextColor(-6573112);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(new FieldTextWatcher(3, this));
        searchInput.setOnEditorActionListener(new EditorActionListener(1, this));
        searchInput.setOnFocusChangeListener(new FocusChangeListener(6, this));
        // Weight 1 lets the input take all the width left over by the icon, the title chip, the
        // clear button and the key hint.
        searchBar.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        clearSearchButton = createIconButton("close", isPhoneLayout() ? 28.0F : 22.0F,
                "Clear search", new WorkspaceClickListener(this, 6));
        clearSearchButton.setVisibility(View.GONE);
        searchBar.addView(clearSearchButton, UiStyle.sizedLayoutParams(this, isPhoneLayout() ? 64.0F : 40.0F, -1.0F));
        TextView enterHint = UiStyle.createLabel(this, "OK", 11.2F, 600, -6573112);
        enterHint.setGravity(Gravity.CENTER);
        enterHint.setBackground(UiStyle.strokedRoundedDrawable(this,
                UiStyle.chipColor, 5.0F, 1.0F, -13545110));
        LinearLayout.LayoutParams enterHintParams = UiStyle.sizedLayoutParams(this, 36.0F, 22.0F);
        UiStyle.setMarginsDp(this, enterHintParams, 8.0F, 0.0F, 0.0F, 0.0F);
        searchBar.addView(enterHint, enterHintParams);
        if (isPhoneLayout()) {
            enterHint.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams searchBarParams = new LinearLayout.LayoutParams(0,
                UiStyle.dpToPxInt(this, isPhoneLayout() ? 64.0F : 40.0F), 1.0F);
        bar.addView(searchBar, searchBarParams);
        searchInput.setOnKeyListener(new WorkspaceKeyListener(this, 1));
        return bar;
    }

    /**
     * Builds the connection card: logo, connection label and expand icon. It is built once per
     * layout, in the sidebar on large layouts or in the phone top menu. It stores itself in
     * connectionRow and its label in connectionLabel for updateConnectionLabel. On phones only the
     * centred logo remains; the label and the expand icon (child 2) are hidden.
     */
    public final LinearLayout buildConnectionCard() {
        LinearLayout card = UiStyle.horizontalRow(this);
        card.setBackground(UiStyle.strokedRoundedDrawable(this,
                UiStyle.blendAlpha(0.05F, -656385), 10.0F, 1.0F, -13545110));
        UiStyle.setPaddingDp(card, 4.0F, 4.0F, 8.0F, 4.0F);
        UiStyle.makeFocusable(card, 10.0F);
        card.setContentDescription("Connection");
        connectionRow = card;
        FrameLayout logoFrame = new FrameLayout(this);
        logoFrame.setBackground(UiStyle.solidRoundedDrawable(this,
                UiStyle.blendAlpha(0.08F, -656385), 8.0F));
        logoFrame.setClipToOutline(true);
        ImageView logoImage = new ImageView(this);
        logoImage.setImageResource(com.galtalix.player.R.drawable.ztv_logo);
        logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoFrame.addView(logoImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams logoParams = UiStyle.sizedLayoutParams(this, 30.0F, 30.0F);
        UiStyle.setMarginsDp(this, logoParams, 1.0F, 0.0F, 8.0F, 0.0F);
        card.addView(logoFrame, logoParams);
        connectionLabel = UiStyle.createSingleLineLabel(this, "Sign in", 18.0F, 600, -656385);
        connectionLabel.setGravity(Gravity.CENTER);
        connectionLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        card.addView(connectionLabel, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        card.addView(UiStyle.createIconView(this, "expand_more", 20.0F, -6573112),
                UiStyle.sizedLayoutParams(this, 20.0F, 20.0F));

        card.setOnFocusChangeListener(new NavFocusListener(this, card, 1));
        card.setOnClickListener(new MultiClickListener(6, this, card));
        if (isPhoneLayout()) {
            connectionLabel.setVisibility(View.GONE);
            card.getChildAt(2).setVisibility(View.GONE);
            card.setGravity(Gravity.CENTER);
            logoFrame.setLayoutParams(UiStyle.sizedLayoutParams(this, 30.0F, 30.0F));
        }
        return card;
    }

    /**
     * Does nothing when no search is pending; removing the callback makes a queued search that
     * hasn't run yet never fire.
     */
    public final void cancelScheduledSearch() {
        MenuTask scheduled = pendingSearch;
        if (scheduled != null) {
            mainHandler.removeCallbacks(scheduled);
            pendingSearch = null;
        }
    }

    /**
     * Escape counts as back. While any overlay is open, a back key-down closes only the top
     * overlay, and the rest of that press, repeats and key-up included, is consumed, so
     * onBackPressed never sees it too. Example: with a dialog open, DOWN pops it and sets
     * backKeyDown, a held repeat returns true at once, and UP clears the flag. Other keys go to
     * the current section, only when no overlay is open, and then to the default dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean back = event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE;

        // After an overlay was closed by a back press, swallow the rest of that key.
        if (back && backKeyDown) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backKeyDown = false;
            }
            return true;
        }
        if (back && event.getAction() == KeyEvent.ACTION_DOWN && !overlayStackItems.isEmpty()) {
            if (!backKeyDown) {
                popOverlay();
            }
            backKeyDown = true;
            return true;
        }

        BaseContentTab section = currentSection();
        if (overlayStackItems.isEmpty() && section != null && section.handleKey(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the top section's search. It cancels the pending task, drops pendingQuery so
     * scheduleSearch won't queue it again, empties the field without waking the watcher, and
     * passes the empty query to the section directly.
     */
    public final void clearSearchFor(BaseContentTab section) {
        if (section != currentSection()) {
            return;
        }
        cancelScheduledSearch();
        section.pendingQuery = null;
        suppressSearchWatcher = true;
        searchInput.setText("");
        suppressSearchWatcher = false;
        clearSearchButton.setVisibility(View.GONE);
        section.onQueryChanged("");
    }

    public final void hideSidebarPanel() {
        if (isPhoneLayout()) {
            leftPane.setVisibility(View.GONE);
        }
    }

    /**
     * A layout is phone-style only when the device isn't a TV and its smallest width is under 600
     * dp. Example: a 411 dp phone is phone-style, while an 800 dp tablet and any TV are not. Many
     * sizes and branches in this class depend on it.
     */
    public final boolean isPhoneLayout() {
        Configuration configuration = getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION
                && configuration.smallestScreenWidthDp < 600;
    }

    /**
     * Hides and pauses every cached and stacked section exactly once, because the LinkedHashSet
     * drops a section that is both cached and stacked. Both collections are then emptied.
     */
    public final void disposeSections() {
        final Set<BaseContentTab> targets = new LinkedHashSet<>(cachedSections.values());
        targets.addAll(sectionStack);
        for (BaseContentTab section : targets) {
            section.onHide();
            section.onPause();
        }
        cachedSections.clear();
        sectionStack.clear();
    }

    /**
     * Filled pill button whose click runs the given action; it is at least 64 dp tall on phones
     * and 40 dp elsewhere.
     */
    public final TextView createPrimaryButton(String text, Runnable action) {
        TextView button = UiStyle.createLabel(this, text, 18.0F, 500, -16313819);
        button.setGravity(Gravity.CENTER);
        UiStyle.setPaddingDp(button, 24.0F, 0.0F, 24.0F, 0.0F);
        button.setMinHeight(UiStyle.dpToPxInt(this, isPhoneLayout() ? 64.0F : 40.0F));
        UiStyle.makeFocusable(button, 999.0F);
        button.setBackground(UiStyle.stateSelector(UiStyle.solidRoundedDrawable(this, -13048613, 999.0F),
                UiStyle.solidRoundedDrawable(this, -9307923, 999.0F)));
        button.setOnClickListener(new RunnableClickListener(action, 7));
        return button;
    }

    /**
     * Text-only pill button with a tinted background for its other state; it uses the same minimum
     * heights as the primary button.
     */
    public final TextView createSecondaryButton(String text, Runnable action) {
        TextView button = UiStyle.createLabel(this, text, 18.0F, 500, -13048613);
        button.setGravity(Gravity.CENTER);
        UiStyle.setPaddingDp(button, 12.0F, 0.0F, 12.0F, 0.0F);
        button.setMinHeight(UiStyle.dpToPxInt(this, isPhoneLayout() ? 64.0F : 40.0F));
        UiStyle.makeFocusable(button, 999.0F);
        button.setBackground(UiStyle.stateSelector(new GradientDrawable(),
                UiStyle.solidRoundedDrawable(this, UiStyle.blendAlpha(0.12F, -5519361), 999.0F)));
        button.setOnClickListener(new RunnableClickListener(action, 8));
        return button;
    }

    /**
     * The close action is removed before it runs, so the list no longer holds it while it runs and
     * a nested call can't run it twice.
     */
    public final void popOverlay() {
        if (overlayStackItems.isEmpty()) {
            return;
        }
        overlayStackItems.remove(overlayStackItems.size() - 1).run();
    }

    /**
     * On TV the window becomes fullscreen with the immersive flags. On other devices fullscreen is
     * cleared, WindowHelper configures the window on Android 11 and newer, and a fixed set of
     * system UI flags is applied. Called from onCreate and again each time the window regains
     * focus.
     */
    public final void applyFullscreenFlags() {
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Immersive sticky with hidden navigation and status bars.
            getWindow().getDecorView().setSystemUiVisibility(5894);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowHelper.configure(getWindow());
        }
        getWindow().getDecorView().setSystemUiVisibility(1792);
    }

    /**
     * Signed in means a profile exists and its isComplete returns true; a profile that isComplete
     * rejects counts as signed out everywhere in this class.
     */
    public final boolean isConnected() {
        return connectionProfile != null && connectionProfile.isComplete();
    }

    /**
     * An item counts as selected when its key matches the type; focus is read from each view so a
     * focused item keeps its outline.
     */
    public final void updateNavSelection(SectionType type) {
        selectedSection = type;
        for (Map.Entry<SectionType, View> entry : sidebarItems.entrySet()) {
            View value = entry.getValue();
            styleSidebarItem(value, value.isFocused(), entry.getKey() == type);
        }
        for (Map.Entry<SectionType, View> entry : railItems.entrySet()) {
            styleRailItem(entry.getValue(), entry.getValue().isFocused(), entry.getKey() == type);
        }
    }

    /**
     * Focusable frame holding a centred icon; the description doubles as the accessibility label.
     */
    public final FrameLayout createIconButton(String iconName, float iconSize, String description, View.OnClickListener listener) {
        FrameLayout button = new FrameLayout(this);
        button.setContentDescription(description);
        UiStyle.makeFocusable(button, 999.0F);
        button.setBackground(UiStyle.stateSelector(new GradientDrawable(), UiStyle.solidColor(352321535)));
        button.addView(UiStyle.createIconView(this, iconName, iconSize, -6573112), new FrameLayout.LayoutParams(-1, -1));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Handles only successful picks that return a URI while Settings is on top; other results are
     * ignored. Request code 703 starts a TaskRunnable, 701 a RestoreTask with a SettingsBackup,
     * and 702 a BackupReadTask, each on its own named thread with the picked URI.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseContentTab section = currentSection();
        if (resultCode == RESULT_OK && data != null && data.getData() != null
                && section instanceof SettingsPage) {
            SettingsPage settingsPage = (SettingsPage) section;
            Uri uri = data.getData();
            WorkspaceActivity activity = settingsPage.activity;
            WorkspaceActivity owner = settingsPage.activity;
            if (requestCode == 703) {
                new Thread(new TaskRunnable(28, settingsPage, uri), "galtalix-crash-export").start();
                return;
            }
            SettingsBackup backup = new SettingsBackup(owner);
            if (requestCode == 701) {
                new Thread(new RestoreTask(settingsPage, uri, backup, 7), "ztv-backup-export").start();
                return;
            }
            if (requestCode == 702) {
                // Each import attempt takes a new generation. It proceeds only when signed in and
                // when the connection key stored as Import was opened is unset or matches the
                // current one. Example: Import opened under connection A, then the user switched
                // to B; the keys differ, so the stored key is cleared and a toast asks to start
                // again.
                long generation = settingsPage.importGeneration = 1L + settingsPage.importGeneration;
                String connectionKey = AudioUtil.connectionKey(owner);
                if (activity.isConnected()) {
                    String pendingKey = settingsPage.importConnectionKey;
                    if (pendingKey == null || connectionKey.equals(pendingKey)) {
                        settingsPage.importConnectionKey = null;
                        new Thread(new BackupReadTask(settingsPage, uri, backup, generation, connectionKey), "galtalix-backup-read").start();
                        return;
                    }
                }
                settingsPage.importConnectionKey = null;
                activity.showToast("The connection changed. Open Import again for this connection.");
            }
        }
    }

    /**
     * Back handling, first match wins. It closes the top overlay, then closes the phone drawer,
     * then lets the section consume the press when canGoBack is true. Next it clears a focused,
     * non-empty search field, then pops a stacked section. On larger layouts it moves focus to the
     * active sidebar item if focus is outside the menu. Last, it requires a second press within
     * 2200 ms to exit.
     */
    @Override
    public final void onBackPressed() {
        if (!overlayStackItems.isEmpty()) {
            popOverlay();
            return;
        }
        if (isPhoneLayout() && leftPane.getVisibility() == View.VISIBLE) {
            hideSidebarPanel();
            return;
        }
        BaseContentTab section = currentSection();
        if (section != null && section.canGoBack()) {
            return;
        }
        View focused = getCurrentFocus();
        if (focused == searchInput && searchInput.getText().length() > 0) {
            searchInput.setText("");
            return;
        }
        if (sectionStack.size() > 1) {
            popSection();
            return;
        }

        SectionType active = section == null ? SectionType.DASHBOARD : section.getContent();
        View activeNav = sidebarItems.get(active);
        if (!isPhoneLayout() && focused != null && activeNav != null) {
            boolean insideMenu = false;
            // Walks up the parent chain from the focused view; reaching the nav column, the
            // sidebar or the Settings item means focus is already in the menu.
            View view = focused;
            while (view != null) {
                if (view == sidebarSections || view == sidebarLayout || view == settingsNavItem) {
                    insideMenu = true;
                    break;
                }
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (!insideMenu) {
                activeNav.requestFocus();
                return;
            }
        }
        // Example: presses at 10000 ms and 11500 ms finish the activity, since 1500 < 2200;
        // presses 2500 ms apart only show the hint again.
        long now = SystemClock.elapsedRealtime();
        if (now - lastBackPressMs < 2200L) {
            finish();
        } else {
            lastBackPressMs = now;
            showToast("Press back again to exit");
        }
    }

    /**
     * Builds everything in a fixed order: the back callback, the orientation (landscape on TV,
     * portrait elsewhere), styles and app environment, window flags, stores and loaders, then the
     * views, with the overlay layer and the splash above the content. No section is opened here.
     * The update manager's post-install check gets a WorkspaceAction callback.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WorkspaceAction backAction = new WorkspaceAction(this, 1);
        // On API 33 and newer the same back action is also registered with the
        // OnBackInvokedDispatcher.
        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbackHelper.register(getOnBackInvokedDispatcher(), new BackInvokeRunnable(backAction));
        }
        boolean television = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
        setRequestedOrientation(television ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UiStyle.init(this);
        AppEnvironment.install(this);
        applyFullscreenFlags();
        // The three WatchStore instances are told apart by their constructor arguments;
        // applyConnection later points each one at host-specific preferences.
        favoritesStore = new WatchStore(this);
        progressStore = new WatchStore(this, 0);
        historyStore = new WatchStore(this, 2);
        appSettings = new HiddenSectionStore(this);
        serverConfig = new ServerPrefs(this, 0);
        appPrefs = new ServerPrefs(this);
        posterLoader = new XtreamClient(serverConfig);
        libraryRepo = new ContentCache(this, posterLoader, new LibraryCache(getCacheDir()));
        File cacheDir = getCacheDir();
        // The poster disk cache directory is static and set only once per process, under the cache
        // dir; a DispatchRunnable for it is then run on the image loader's executor.
        if (ImageLoader.diskCacheDir == null && cacheDir != null) {
            File posterDir = ImageLoader.diskCacheDir = new File(cacheDir, "posters");
            ImageLoader.executor.execute(new DispatchRunnable(14, posterDir));
        }
        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        rootLayout.setBackgroundColor(-16314081);
        // Only non-TV devices pad the root for window insets.
        if (!television) {
            rootLayout.setOnApplyWindowInsetsListener(new WindowInsetsPadder(this));
        }
        setContentView(rootLayout);

        // Phones stack the main column above the bottom rail; larger layouts place the sidebar to
        // its left.
        contentLayout = isPhoneLayout() ? UiStyle.verticalLayout(this) : UiStyle.horizontalRow(this);
        contentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (!isPhoneLayout()) {
            sidebarLayout = UiStyle.verticalLayout(this);
            sidebarLayout.setBackgroundColor(-16314081);
            UiStyle.setPaddingDp(sidebarLayout, isPhoneLayout() ? 6.0F : 10.0F, 18.0F, isPhoneLayout() ? 6.0F : 10.0F, 18.0F);
            ImageView logo = new ImageView(this);
            logo.setImageResource(isPhoneLayout() ? com.galtalix.player.R.drawable.ztv_logo
                    : com.galtalix.player.R.drawable.galtalix_wordmark);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo.setContentDescription("GALTALIX");
            LinearLayout.LayoutParams logoParams = UiStyle.sizedLayoutParams(this, -1.0F, 42.0F);
            UiStyle.setMarginsDp(this, logoParams, 10.0F, 0.0F, 10.0F, 24.0F);
            sidebarLayout.addView(logo, logoParams);
            sidebarSections = UiStyle.verticalLayout(this);
            // The three arrays are read by the same index, so they must keep the same length and
            // order.
            SectionType[] sectionTypes = {SectionType.DASHBOARD, SectionType.LIVE, SectionType.VOD, SectionType.SERIES, SectionType.SETTINGS};
            String[] sectionLabels = {"Dashboard", "LIVE", "MOVIES", "TVSHOWS", "Settings"};
            String[] sectionIcons = {"dashboard", "live_tv", "movie", "video_library", "settings"};
            for (int i = 0; i < sectionTypes.length; i++) {
                SectionType navType = sectionTypes[i];
                String iconName = sectionIcons[i];
                String label = sectionLabels[i];
                LinearLayout navItem = UiStyle.horizontalRow(this);
                navItem.setContentDescription(label);
                navItem.setId(View.generateViewId());
                UiStyle.setPaddingDp(navItem, 10.0F, 0.0F, 10.0F, 0.0F);
                UiStyle.makeFocusable(navItem, 12.0F);
                View indicator = new View(this);
                indicator.setBackground(UiStyle.solidRoundedDrawable(this, -13048613, 999.0F));
                LinearLayout.LayoutParams indicatorParams = UiStyle.sizedLayoutParams(this, 3.0F, 24.0F);
                UiStyle.setMarginsDp(this, indicatorParams, 0.0F, 0.0F, 10.0F, 0.0F);
                navItem.addView(indicator, indicatorParams);
                CheckIcon iconView = UiStyle.createIconView(this, iconName, 22.0F, -6573112);
                LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(this, 24.0F, 24.0F);
                UiStyle.setMarginsDp(this, iconParams, 0.0F, 0.0F, 10.0F, 0.0F);
                navItem.addView(iconView, iconParams);
                TextView labelView = UiStyle.createSingleLineLabel(this, label, 20.0F, 600, -6573112);
                navItem.addView(labelView, new LinearLayout.LayoutParams(0, -2, 1.0F));
                // The tag gives styleSidebarItem the indicator and the label to restyle; phone
                // rail items are NavItemView and skip tag styling.
                navItem.setTag(new SearchViewPair(indicator, labelView));
                if (isPhoneLayout()) {
                    navItem.setOrientation(LinearLayout.VERTICAL);
                    navItem.setGravity(Gravity.CENTER);
                    UiStyle.setPaddingDp(navItem, 4.0F, 4.0F, 4.0F, 4.0F);
                    LinearLayout.LayoutParams phoneIndicatorParams = UiStyle.sizedLayoutParams(this, 24.0F, 2.0F);
                    UiStyle.setMarginsDp(this, phoneIndicatorParams, 0.0F, 0.0F, 0.0F, 4.0F);
                    indicator.setLayoutParams(phoneIndicatorParams);
                    navItem.getChildAt(1).setLayoutParams(UiStyle.sizedLayoutParams(this, 24.0F, 24.0F));
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                    labelView.setGravity(Gravity.CENTER);
                    labelView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    LinearLayout.LayoutParams phoneLabelParams = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(this, phoneLabelParams, 0.0F, 4.0F, 0.0F, 0.0F);
                    labelView.setLayoutParams(phoneLabelParams);
                }
                navItem.setOnClickListener(new NavItemClickListener(this, navType, 1));
                navItem.setOnFocusChangeListener(new FocusDispatcher(this, navItem, navType, 2));
                sidebarItems.put(navType, navItem);
                styleSidebarItem(navItem, false, false);
                LinearLayout.LayoutParams navParams = UiStyle.sizedLayoutParams(this, -1.0F, isPhoneLayout() ? 72.0F : 52.0F);
                UiStyle.setMarginsDp(this, navParams, 0.0F, 0.0F, 0.0F, 6.0F);
                sidebarSections.addView(navItem, navParams);
                sidebarViews.add(navItem);
            }
            // The Settings item is kept for onBackPressed's check of whether focus is already in
            // the menu.
            settingsNavItem = sidebarItems.get(SectionType.SETTINGS);
            sidebarLayout.addView(sidebarSections, UiStyle.matchParentParams());
            View divider = new View(this);
            divider.setBackgroundColor(-13545110);
            LinearLayout.LayoutParams dividerParams = UiStyle.sizedLayoutParams(this, -1.0F, 1.0F);
            UiStyle.setMarginsDp(this, dividerParams, 10.0F, 12.0F, 10.0F, 12.0F);
            sidebarLayout.addView(divider, dividerParams);
            LinearLayout searchItem = createNavItem("search", "Search", new WorkspaceClickListener(this, 0));
            LinearLayout downloadsItem = createNavItem("file_download", "Downloads", new WorkspaceClickListener(this, 1));
            railItems.put(SectionType.SEARCH, searchItem);
            railItems.put(SectionType.DOWNLOADS, downloadsItem);
            LinearLayout.LayoutParams searchItemParams = UiStyle.sizedLayoutParams(this, -1.0F, isPhoneLayout() ? 64.0F : 48.0F);
            UiStyle.setMarginsDp(this, searchItemParams, 0.0F, 0.0F, 0.0F, 6.0F);
            sidebarLayout.addView(searchItem, searchItemParams);
            sidebarLayout.addView(downloadsItem, UiStyle.sizedLayoutParams(this, -1.0F, isPhoneLayout() ? 64.0F : 48.0F));
            sidebarLayout.addView(UiStyle.spacer(this), new LinearLayout.LayoutParams(1, 0, 1.0F));
            LinearLayout connectionCard = buildConnectionCard();
            LinearLayout.LayoutParams cardParams = UiStyle.sizedLayoutParams(this, -1.0F, isPhoneLayout() ? 64.0F : 44.0F);
            UiStyle.setMarginsDp(this, cardParams, 0.0F, 18.0F, 0.0F, 0.0F);
            sidebarLayout.addView(connectionCard, cardParams);
            sidebarViews.add(searchItem);
            sidebarViews.add(downloadsItem);
            sidebarViews.add(connectionCard);
            for (View sidebarView : sidebarViews) {
                if (sidebarView.getId() == View.NO_ID) {
                    sidebarView.setId(View.generateViewId());
                }
            }
            // Chain the sidebar entries for D-pad navigation, clamped at both ends.
            int index = 0;
            while (index < sidebarViews.size()) {
                View sidebarView = sidebarViews.get(index);
                // Example with eight entries (five sections, Search, Downloads and the connection
                // card): entry 0 goes up to itself and entry 7 goes down to itself.
                sidebarView.setNextFocusUpId(sidebarViews.get(Math.max(0, index - 1)).getId());
                int last = sidebarViews.size() - 1;
                index++;
                sidebarView.setNextFocusDownId(sidebarViews.get(Math.min(last, index)).getId());
                sidebarView.setOnKeyListener(new WorkspaceKeyListener(this, 0));
            }
            ViewGroup sidebarContainer;
            if (isPhoneLayout()) {
                ScrollView sidebarScroll = new ScrollView(this);
                sidebarContainer = sidebarScroll;
                sidebarScroll.setFillViewport(true);
                sidebarContainer.setVerticalScrollBarEnabled(false);
                sidebarScroll.addView(sidebarLayout, new FrameLayout.LayoutParams(-1, -2));
            } else {
                sidebarContainer = sidebarLayout;
            }
            contentLayout.addView(sidebarContainer, new LinearLayout.LayoutParams(
                    UiStyle.dpToPxInt(this, isPhoneLayout() ? 0 : 196), -1));
        }

        LinearLayout main = UiStyle.verticalLayout(this);
        LinearLayout phoneTop;
        // Phone top area: one row with the connection card, the title, and the Search and
        // Downloads icons, with the search bar from buildTopBar below it as bottomBar.
        if (isPhoneLayout()) {
            phoneTop = UiStyle.verticalLayout(this);
            phoneTop.setBackgroundColor(-16314081);
            UiStyle.setPaddingDp(phoneTop, 10.0F, 6.0F, 10.0F, 6.0F);
            LinearLayout topMenu = UiStyle.horizontalRow(this);
            topMenu.addView(buildConnectionCard(), UiStyle.sizedLayoutParams(this, 64.0F, 64.0F));
            TextView phoneTitle = UiStyle.createLabel(this, "GALTALIX", 24.0F, 600, -656385);
            LinearLayout.LayoutParams phoneTitleParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            UiStyle.setMarginsDp(this, phoneTitleParams, 10.0F, 0.0F, 0.0F, 0.0F);
            topMenu.addView(phoneTitle, phoneTitleParams);
            FrameLayout searchButton = createRailItem(SectionType.SEARCH, "search",
                    "Search", new WorkspaceClickListener(this, 4));
            FrameLayout downloadsButton = createRailItem(SectionType.DOWNLOADS, "file_download",
                    "Downloads", new WorkspaceClickListener(this, 5));
            LinearLayout.LayoutParams searchParams = UiStyle.sizedLayoutParams(this, 64.0F, 64.0F);
            UiStyle.setMarginsDp(this, searchParams, 4.0F, 0.0F, 4.0F, 0.0F);
            topMenu.addView(searchButton, searchParams);
            topMenu.addView(downloadsButton, UiStyle.sizedLayoutParams(this, 64.0F, 64.0F));
            phoneTop.addView(topMenu, UiStyle.matchParentParams());

            bottomBar = buildTopBar();
            LinearLayout.LayoutParams contentParams = UiStyle.sizedLayoutParams(this, -1.0F, 64.0F);
            UiStyle.setMarginsDp(this, contentParams, 0.0F, 6.0F, 0.0F, 0.0F);
            phoneTop.addView(bottomBar, contentParams);
        } else {
            phoneTop = buildTopBar();
        }
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, isPhoneLayout()
                ? ViewGroup.LayoutParams.WRAP_CONTENT : UiStyle.dpToPxInt(this, 64.0F));
        main.addView(phoneTop, topParams);

        // The banner and the loading panel sit between the top bar and the panes, and both start
        // hidden.
        statusBanner = UiStyle.createLabel(this, "", 16.0F, 500, -12452);
        statusBanner.setBackgroundColor(-15522246);
        statusBanner.setMaxLines(2);
        statusBanner.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        UiStyle.setPaddingDp(statusBanner, 20.0F, 10.0F, 20.0F, 10.0F);
        statusBanner.setVisibility(View.GONE);
        main.addView(statusBanner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadingPanel = UiStyle.horizontalRow(this);
        loadingPanel.setBackgroundColor(-15522246);
        UiStyle.setPaddingDp(loadingPanel, 20.0F, 6.0F, 12.0F, 6.0F);
        loadingPanel.setVisibility(View.GONE);
        loadingPanel.setMinimumHeight(UiStyle.dpToPxInt(this, isPhoneLayout() ? 58.0F : 42.0F));
        loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        loadingSpinner.setIndeterminateTintList(ColorStateList.valueOf(-13048613));
        LinearLayout.LayoutParams spinnerParams = UiStyle.sizedLayoutParams(this, 24.0F, 24.0F);
        UiStyle.setMarginsDp(this, spinnerParams, 0.0F, 0.0F, 12.0F, 0.0F);
        loadingPanel.addView(loadingSpinner, spinnerParams);
        statusMessage = UiStyle.createLabel(this, "", 16.0F, 500, -2627339);
        statusMessage.setMaxLines(2);
        statusMessage.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        loadingPanel.addView(statusMessage, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        // Retry runs a WorkspaceAction; refreshLibrary shows this button only in its no-connection
        // case.
        retryButton = createSecondaryButton("Retry", new WorkspaceAction(this, 3));
        retryButton.setVisibility(View.GONE);
        loadingPanel.addView(retryButton, UiStyle.wrapContentParams());
        main.addView(loadingPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = UiStyle.horizontalRow(this);
        content.setGravity(Gravity.TOP);
        leftPane = new FrameLayout(this);
        leftPane.setBackgroundColor(-15918293);
        UiStyle.setPaddingDp(leftPane, 12.0F, 12.0F, 10.0F, 10.0F);
        contentPane = new FrameLayout(this);
        contentPane.setBackgroundColor(-15918293);

        // On phones leftPane is stacked over contentPane in one frame and raised by 12 dp of
        // elevation, so it draws above the content as a drawer. Larger layouts give it a fixed 270
        // dp column beside the content.
        if (isPhoneLayout()) {
            FrameLayout frame = new FrameLayout(this);
            frame.addView(contentPane, new FrameLayout.LayoutParams(-1, -1));
            frame.addView(leftPane, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            leftPane.setElevation(UiStyle.dpToPxInt(this, 12.0F));
            main.addView(frame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        } else {
            content.addView(leftPane, new LinearLayout.LayoutParams(
                    UiStyle.dpToPxInt(this, 270.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            content.addView(contentPane, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            main.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        }
        contentLayout.addView(main, isPhoneLayout()
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

        // Phone bottom rail: five NavItemView tabs of equal weight in a rounded gradient row, 96
        // dp tall, added after the main column so it sits at the bottom.
        if (isPhoneLayout()) {
            FrameLayout frame = new FrameLayout(this);
            frame.setBackgroundColor(-15918293);
            sidebarLayout = UiStyle.horizontalRow(this);
            sidebarSections = sidebarLayout;

            GradientDrawable surfaceRail = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR, new int[] {-15258304, -16049107});
            surfaceRail.setCornerRadius(NavItemView.dpToPx(this, 24.0F));
            surfaceRail.setStroke(NavItemView.dpToPx(this, 1.0F), -13875878);
            sidebarLayout.setBackground(surfaceRail);
            sidebarLayout.setElevation(NavItemView.dpToPx(this, 8.0F));
            sidebarLayout.setClipToOutline(true);
            sidebarLayout.setPadding(NavItemView.dpToPx(this, 4.0F), 0, NavItemView.dpToPx(this, 4.0F), 0);
            FrameLayout.LayoutParams railParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            railParams.setMargins(NavItemView.dpToPx(this, 12.0F), NavItemView.dpToPx(this, 4.0F),
                    NavItemView.dpToPx(this, 12.0F), NavItemView.dpToPx(this, 10.0F));
            frame.addView(sidebarLayout, railParams);

            SectionType[] railTabs = new SectionType[] {
                    SectionType.DASHBOARD, SectionType.LIVE, SectionType.VOD, SectionType.SERIES, SectionType.SETTINGS};
            String[] railLabels = new String[] {"Dashboard", "Live", "Movies", "TV Shows", "Settings"};
            String[] railDescriptions = new String[] {"Dashboard", "LIVE", "MOVIES", "TVSHOWS", "Settings"};
            for (int i = 0; i < railTabs.length; i++) {
                final SectionType navType = railTabs[i];
                NavItemView navItem = new NavItemView(this, i, railLabels[i], railDescriptions[i]);
                navItem.setOnClickListener(new NavItemClickListener(this, navType, 0));
                navItem.setOnFocusChangeListener(new NavFocusListener(this, navType, 2));
                sidebarItems.put(navType, navItem);
                sidebarLayout.addView(navItem, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            }
            settingsNavItem = sidebarItems.get(SectionType.SETTINGS);

            railFrame = frame;
            contentLayout.addView(frame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, NavItemView.dpToPx(this, 96.0F)));
        }

        rootLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlayLayer = new FrameLayout(this);
        overlayLayer.setVisibility(View.GONE);
        rootLayout.addView(overlayLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The splash appears only on a fresh launch with animations enabled. It takes touches and
        // hides itself from accessibility, and it is added last so it covers the content.
        if (savedInstanceState == null && MotionUtils.animationsEnabled(this)) {
            splashOverlay = new FrameLayout(this);
            splashOverlay.setBackgroundColor(-16314081);
            splashOverlay.setClickable(true);
            splashOverlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            ImageView signal = new ImageView(this);
            signal.setImageResource(isPhoneLayout()
                    ? com.galtalix.player.R.drawable.galtalix_signal_portrait
                    : com.galtalix.player.R.drawable.galtalix_signal_landscape);
            signal.setScaleType(ImageView.ScaleType.CENTER_CROP);
            signal.setAlpha(0.45f);
            splashOverlay.addView(signal, new FrameLayout.LayoutParams(-1, -1));
            ImageView wordmark = new ImageView(this);
            wordmark.setImageResource(com.galtalix.player.R.drawable.galtalix_wordmark);
            wordmark.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int wordmarkWidth = Math.min(UiStyle.dpToPxInt(this, !isPhoneLayout() ? 350.0F : 270.0F),
                    getResources().getDisplayMetrics().widthPixels / 2);
            splashOverlay.addView(wordmark, new FrameLayout.LayoutParams(
                    wordmarkWidth, UiStyle.dpToPxInt(this, 120.0F), Gravity.CENTER));
            rootLayout.addView(splashOverlay, new FrameLayout.LayoutParams(-1, -1));
            MotionUtils.animateIn(wordmark, 10f);
        }

        // If create throws, sessionManager stays null and every lifecycle hook below skips it;
        // either failure starts a fallback WorkspaceAction on its own thread.
        try {
            sessionManager = UpdateManager.create(this);
            sessionManager.checkPostInstall(new WorkspaceAction(this, 7));
        } catch (Exception ignored) {
            new Thread(new WorkspaceAction(this, 11), "ztv-session-init").start();
        }
    }

    /**
     * Tears down in order: first the update manager (marked destroyed, idle listener unhooked,
     * download cancelled, handler cleared, dialog closed, worker stopped, global flags released).
     * Then the background executor, open overlays, all sections, the library cache, posterLoader's
     * shutdown and finally this handler's queue.
     */
    @Override
    public final void onDestroy() {
        UpdateManager updateManager = sessionManager;
        if (updateManager != null) {
            updateManager.destroyed = true;
            UpdateStepRunnable idleListener = updateManager.idleListener;
            if (idleListener != null) {
                DownloadQueue downloadQueue = updateManager.downloadQueue;
                if (downloadQueue != null) {
                    downloadQueue.listeners.remove(idleListener);
                    updateManager.idleListener = null;
                }
            }
            updateManager.pendingUpdate = null;
            updateManager.cancelDownload();
            updateManager.mainHandler.removeCallbacksAndMessages(null);
            updateManager.dismissDialog();
            updateManager.stopWaitingForIdle();
            updateManager.worker.shutdownNow();
            // The global in-progress flag is released only when this manager was the one checking.
            if (updateManager.checking) {
                updateManager.checking = false;
                UpdateManager.updateInProgress.set(false);
            }
            // The static weak reference is cleared only if it still points at this manager, so a
            // manager created by a newer activity is left in place.
            if (UpdateManager.activeUpdater.get() == updateManager) {
                UpdateManager.activeUpdater = new WeakReference<>(null);
            }
        }
        backgroundExecutor.shutdownNow();
        while (!overlayStackItems.isEmpty()) {
            popOverlay();
        }
        disposeSections();
        if (splashOverlay != null) {
            splashOverlay.animate().cancel();
        }
        // The library cache is paused and its maps and listeners are emptied before its pools
        // stop.
        ContentCache library = libraryRepo;
        library.paused = true;
        library.itemsByType.clear();
        library.requestedTypes.clear();
        library.listeners.clear();
        library.mainHandler.removeCallbacksAndMessages(null);
        library.serialExecutor.shutdown();
        library.workerPool.shutdownNow();
        XtreamClient loader = posterLoader;
        ((ExecutorService) loader.i).shutdownNow();
        ((ExecutorService) loader.j).shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("galtalix_open_downloads", false)) {
            openDownloads();
        }
    }

    /**
     * Acts only on the first restart after launchPlayer; the flag is cleared first, so a later
     * plain restart doesn't repeat onClear.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        if (awaitingPlayerResult) {
            awaitingPlayerResult = false;
            BaseContentTab section = currentSection();
            if (section != null) {
                section.onClear();
            }
        }
    }

    /**
     * Marks the update manager ready and waits for downloads to go idle. State 9 reschedules the
     * poll that onStop removed. A pending auto-install in state 6 is tried once: the flag is
     * cleared first, and on Android 8+ without install permission the method returns without
     * prompting.
     */
    @Override
    public final void onResume() {
        super.onResume();
        UpdateManager updateManager = sessionManager;
        if (updateManager != null) {
            updateManager.ready = true;
            updateManager.waitForIdle();
            if (updateManager.state == 9) {
                updateManager.schedulePoll();
            }
            if (updateManager.autoInstall && updateManager.state == 6) {
                updateManager.autoInstall = false;
                OtaUpdater environment = updateManager.environment;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !environment.context.getPackageManager().canRequestPackageInstalls()) {
                    return;
                }
                updateManager.promptInstall();
            }
        }
    }

    /**
     * Delivers a deferred onSearchCleared to the current section, reschedules its pending search
     * and starts watching the network.
     */
    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        if (restoreSectionOnStart && currentSection() != null) {
            restoreSectionOnStart = false;
            currentSection().onSearchCleared();
        }
        scheduleSearch(currentSection());
        connectionWatcher = AudioUtil.observeNetwork(this, new OverlayCallback(26, this));
    }

    /**
     * Undoes onStart. The update manager stops being ready and drops its idle listener; in state 9
     * its dismiss and poll posts are removed, and in states 2 to 5 its download is cancelled and
     * reset. Then searches stop, the network watcher closes, and the current section remembers
     * focus and hides, with restoreSectionOnStart set so onStart restores it.
     */
    @Override
    public final void onStop() {
        UpdateManager updateManager = sessionManager;
        if (updateManager != null) {
            Handler updateHandler = updateManager.mainHandler;
            updateManager.ready = false;
            UpdateStepRunnable idleListener = updateManager.idleListener;
            if (idleListener != null) {
                DownloadQueue downloadQueue = updateManager.downloadQueue;
                if (downloadQueue != null) {
                    downloadQueue.listeners.remove(idleListener);
                    updateManager.idleListener = null;
                }
            }
            if (updateManager.state == 9) {
                updateHandler.removeCallbacks(updateManager.dismissTask);
                updateHandler.removeCallbacks(updateManager.pollTask);
            }
            int updateState = updateManager.state;
            if (updateState == 2 || updateState == 3 || updateState == 4 || updateState == 5) {
                updateManager.cancelDownload();
                updateManager.reset();
            }
        }
        started = false;
        cancelScheduledSearch();
        if (connectionWatcher != null) {
            connectionWatcher.close();
            connectionWatcher = null;
        }
        if (currentSection() != null) {
            currentSection().rememberFocus();
            currentSection().onHide();
            restoreSectionOnStart = true;
        }
        super.onStop();
    }

    /**
     * At TRIM_MEMORY_RUNNING_LOW and above, cached sections that are not on the stack are hidden,
     * paused and dropped, and the image memory cache is trimmed: to zero at RUNNING_CRITICAL and
     * above, to a fixed budget otherwise. Lower levels change nothing here.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level < TRIM_MEMORY_RUNNING_LOW) {
            return;
        }
        // The iterator's remove is used so entries can be dropped while walking the map.
        Iterator<Map.Entry<SectionType, BaseContentTab>> cachedIterator = cachedSections.entrySet().iterator();
        while (cachedIterator.hasNext()) {
            BaseContentTab cached = cachedIterator.next().getValue();
            if (!sectionStack.contains(cached)) {
                cached.onHide();
                cached.onPause();
                cachedIterator.remove();
            }
        }
        boolean critical = level >= TRIM_MEMORY_RUNNING_CRITICAL;
        // Pending image views are cleared under the same lock as the cache.
        synchronized (ImageLoader.lock) {
            ImageLoader.memoryCache.trimToSize(critical ? 0 : 12582912);
            ImageLoader.pendingViews.clear();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyFullscreenFlags();
        }
    }

    /**
     * Adds a row to a menu from createMenuContainer: an optional icon, a label of up to three
     * lines, and a check mark when selected. Its click goes through a MultiClickListener carrying
     * the action. Rows are at least 64 dp tall on phones and 48 dp elsewhere.
     */
    public final LinearLayout addMenuRow(LinearLayout menu, String label, String iconName,
            boolean selected, Runnable action) {
        LinearLayout itemRow = UiStyle.horizontalRow(this);
        UiStyle.setPaddingDp(itemRow, 16.0F, 8.0F, 16.0F, 8.0F);
        itemRow.setFocusable(true);
        itemRow.setClickable(true);
        itemRow.setContentDescription(label);
        itemRow.setSelected(selected);
        itemRow.setBackground(UiStyle.stateSelector(new GradientDrawable(), new ColorDrawable(0x14FFFFFF)));
        if (iconName != null) {
            CheckIcon iconView = UiStyle.createIconView(this, iconName, 24.0F, -6573112);
            LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(this, 24.0F, 24.0F);
            UiStyle.setMarginsDp(this, iconParams, 0.0F, 0.0F, 16.0F, 0.0F);
            itemRow.addView(iconView, iconParams);
        }
        TextView labelView = UiStyle.createLabel(this, label, 14.0F, 400, -656385);
        labelView.setMaxLines(3);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        itemRow.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        if (selected) {
            CheckIcon checkView = UiStyle.createIconView(this, "check", 24.0F, -6573112);
            LinearLayout.LayoutParams checkParams = UiStyle.sizedLayoutParams(this, 24.0F, 24.0F);
            UiStyle.setMarginsDp(this, checkParams, 16.0F, 0.0F, 0.0F, 0.0F);
            itemRow.addView(checkView, checkParams);
        }
        itemRow.setOnClickListener(new MultiClickListener(7, this, action));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.addView(itemRow, rowParams);
        itemRow.setMinimumHeight(UiStyle.dpToPxInt(this, isPhoneLayout() ? 64.0F : 48.0F));
        return itemRow;
    }

    public final LinearLayout createMenuContainer() {
        LinearLayout menu = UiStyle.verticalLayout(this);
        menu.setBackground(UiStyle.solidRoundedDrawable(this, -15522246, 4.0F));
        UiStyle.setPaddingDp(menu, 0.0F, 8.0F, 0.0F, 8.0F);
        menu.setMinimumWidth(UiStyle.dpToPxInt(this, 224.0F));
        return menu;
    }

    /**
     * Builds the Search and Downloads entries of the large sidebar; on phones it lays the entry
     * out as an icon-over-label tile.
     */
    public final LinearLayout createNavItem(String iconName, String label, View.OnClickListener action) {
        LinearLayout navItem = UiStyle.horizontalRow(this);
        UiStyle.setPaddingDp(navItem, 23.0F, 0.0F, 10.0F, 0.0F);
        UiStyle.makeFocusable(navItem, 12.0F);
        navItem.setContentDescription(label);
        CheckIcon iconView = UiStyle.createIconView(this, iconName, 22.0F, -6573112);
        LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(this, 24.0F, 24.0F);
        UiStyle.setMarginsDp(this, iconParams, 0.0F, 0.0F, 10.0F, 0.0F);
        navItem.addView(iconView, iconParams);
        navItem.addView(UiStyle.createSingleLineLabel(this, label, 20.0F, 500, -6573112),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        if (isPhoneLayout()) {
            navItem.setOrientation(LinearLayout.VERTICAL);
            navItem.setGravity(Gravity.CENTER);
            UiStyle.setPaddingDp(navItem, 4.0F, 4.0F, 4.0F, 4.0F);
            navItem.getChildAt(0).setLayoutParams(UiStyle.sizedLayoutParams(this, 24.0F, 24.0F));
            TextView text = (TextView) navItem.getChildAt(1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            text.setGravity(Gravity.CENTER);
            text.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            LinearLayout.LayoutParams textParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(this, textParams, 0.0F, 4.0F, 0.0F, 0.0F);
            text.setLayoutParams(textParams);
        }
        navItem.setOnFocusChangeListener(new NavFocusListener(this, navItem, 0));
        navItem.setOnClickListener(action);
        return navItem;
    }

    /**
     * Phone drawer: shows leftPane only when the current section has a side view, animates it in
     * and then calls the section's onEnter.
     */
    public final void revealLeftPane() {
        if (isPhoneLayout() && currentSection() != null && currentSection().getView() != null) {
            leftPane.setVisibility(View.VISIBLE);
            MotionUtils.animateIn(leftPane, 8f);
            currentSection().onEnter();
        }
    }

    /**
     * Pushes a new Downloads page, so back returns to the section below it; opening it again while
     * it is on top is ignored.
     */
    public final void openDownloads() {
        if (currentSection() != null && currentSection().getContent() == SectionType.DOWNLOADS) {
            return;
        }
        pushSection(new DownloadsPage(this));
    }

    /**
     * Opens a section type. If that type is already shown as the only entry, nothing is rebuilt;
     * large layouts call onEnter on it. Signed in, a cached section is reused without animation.
     * Signed out, only Settings and Dashboard open, and anything else shows the sign-in dialog.
     * Otherwise a new section is built and shown through navigateTo with animation.
     */
    public final void openSection(SectionType sectionType) {
        BaseContentTab current = currentSection();
        if (current != null && current.getContent() == sectionType && sectionStack.size() == 1) {
            if (!isPhoneLayout()) {
                current.onEnter();
            }
            return;
        }
        BaseContentTab cachedSection = cachedSections.get(sectionType);
        // Cached sections are reused only while signed in, so when signed out a fresh Settings
        // page is built each time and replaces the cached one.
        if (cachedSection != null && isConnected()) {
            navigateTo(cachedSection, false);
            return;
        }
        if (!isConnected() && sectionType != SectionType.SETTINGS && sectionType != SectionType.DASHBOARD) {
            showConnectionDialog(null);
            return;
        }

        // Cases follow the declaration order of SectionType.
        BaseContentTab section;
        switch (sectionType.ordinal()) {
            case 1: {
                ConnectionPage connectionPage = new ConnectionPage(this);
                section = connectionPage;
                connectionPage.searchText = "";
                break;
            }
            case 2:
                section = new FavoritesSection(this, 1);
                break;
            case 3:
                section = new FavoritesSection(this, 2);
                break;
            case 4:
                section = new BrowseScreen(this, XtreamContentType.MOVIE);
                break;
            case 5:
                section = new BrowseScreen(this, XtreamContentType.LIVE);
                break;
            case 6:
                section = new BrowseScreen(this, XtreamContentType.SERIES);
                break;
            case 7:
                section = new RecentlyAddedSection(this);
                break;
            case 8:
                section = new SearchPanel(this);
                break;
            case 9:
                section = new SettingsPage(this);
                break;
            default:
                section = new XtreamHomePage(this);
                break;
        }
        if (sectionType == SectionType.LIVE || sectionType == SectionType.VOD || sectionType == SectionType.SERIES) {
            appPrefs.saveString("last_section", sectionType.name());
        }
        navigateTo(section, true);
    }

    /**
     * Phone top-menu icon for Search or Downloads; it registers itself in railItems so
     * updateNavSelection highlights it.
     */
    public final FrameLayout createRailItem(SectionType itemType, String iconName, String label,
            View.OnClickListener action) {
        FrameLayout frame = createIconButton(iconName, 32.0F, label, action);
        railItems.put(itemType, frame);
        frame.setOnFocusChangeListener(new FocusDispatcher(this, frame, itemType));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            frame.setTooltipText(label);
        }
        return frame;
    }

    /**
     * Starts PlayerActivity for an item. It does nothing when signed out; otherwise it adds the
     * item to history and passes title, stream URL, type, ids, image, detail, extension, host and
     * credentials as extras. Movies and episodes add a resume position, which is zero when
     * playFromStart is set; episodes also add the following episodes; live channels add the open
     * time and a channel-list token. If the launch throws, the flag is reset, the failure is
     * logged and a toast points to crash export.
     */
    public final void launchPlayer(LibraryItem item, ArrayList<LibraryItem> sourceItems, boolean playFromStart) {
        if (!isConnected()) {
            return;
        }
        historyStore.addToHistory(item);
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("com.galtalix.player.CHANNEL_NAME", item.title);
        playerIntent.putExtra("com.galtalix.player.STREAM_URL", buildStreamUrl(item));
        playerIntent.putExtra("com.galtalix.player.MEDIA_TYPE", item.type.name());
        playerIntent.putExtra("com.galtalix.player.MEDIA_ID", item.id);
        playerIntent.putExtra("com.galtalix.player.MEDIA_CATEGORY", item.categoryId);
        playerIntent.putExtra("com.galtalix.player.MEDIA_IMAGE", item.imageUrl);
        playerIntent.putExtra("com.galtalix.player.MEDIA_DETAIL", item.detail);
        playerIntent.putExtra("com.galtalix.player.MEDIA_EXT", item.extension);
        playerIntent.putExtra("com.galtalix.player.HOST", serverConfig.resolveHost());
        playerIntent.putExtra("com.galtalix.player.USER", (String) connectionProfile.secondary);
        playerIntent.putExtra("com.galtalix.player.PASS", (String) connectionProfile.tertiary);
        if (item.type == XtreamContentType.MOVIE || item.type == XtreamContentType.EPISODE) {
            playerIntent.putExtra("com.galtalix.player.RESUME_POSITION", playFromStart ? 0L : progressStore.positionOf(item.type, item.id));
            if (item.type == XtreamContentType.EPISODE && sourceItems != null) {
                // Queue up to 40 episodes that follow the current one.
                ArrayList<KeyedItem> nextEpisodes = new ArrayList<>();
                boolean currentFound = false;
                for (LibraryItem sourceItem : sourceItems) {
                    if (nextEpisodes.size() >= 40) {
                        break;
                    }
                    if (currentFound && sourceItem.type == XtreamContentType.EPISODE) {
                        LibraryItem queueItem = new LibraryItem(sourceItem.type,
                                sourceItem.title, sourceItem.id, sourceItem.categoryId,
                                Checks.isUsable(sourceItem.imageUrl) ? sourceItem.imageUrl : "",
                                "", sourceItem.extension);
                        nextEpisodes.add(new KeyedItem(queueItem, buildStreamUrl(sourceItem)));
                    } else if (sourceItem.id == item.id) {
                        currentFound = true;
                    }
                }
                // When the encoded queue is empty, no extra is added.
                String rest = Checks.encodeQueue(nextEpisodes);
                if (!rest.isEmpty()) {
                    playerIntent.putExtra("com.galtalix.player.NEXT_EPISODE_QUEUE", rest);
                }
            }
        } else if (item.type == XtreamContentType.LIVE) {
            playerIntent.putExtra("com.galtalix.player.OPENED_AT_MS", SystemClock.elapsedRealtime());
            if (sourceItems != null && !sourceItems.isEmpty()) {
                String host = AudioUtil.hostKey(connectionProfile);
                // A random ticket keys this channel list in LiveStreams.cache and is passed as the
                // token extra, so the list itself stays out of the intent.
                String ticket = UUID.randomUUID().toString();
                ArrayList channels = LiveStreams.uniqueLiveStreams(sourceItems);
                LinkedHashMap channelCache = LiveStreams.cache;
                synchronized (channelCache) {
                    channelCache.put(ticket, new SectionList(host, Collections.unmodifiableList(channels)));
                    // Keep only the four most recent channel lists in memory.
                    while (channelCache.size() > 4) {
                        // LinkedHashMap keeps insertion order, so the first key is the oldest;
                        // adding a fifth ticket removes the first one added.
                        channelCache.remove(channelCache.keySet().iterator().next());
                    }
                }
                File dir = new File(getCacheDir(), "playback_channels");
                // The same list is handed, with the playback_channels cache dir, the host and the
                // ticket, to a ContentTask on LiveStreams.executor.
                LiveStreams.executor.execute(new ContentTask(dir, host, ticket, channels, 0));
                playerIntent.putExtra("ztv.channel_list_token", ticket);
            }
        }
        awaitingPlayerResult = true;
        try {
            startActivity(playerIntent);
        } catch (RuntimeException launchFailure) {
            awaitingPlayerResult = false;
            android.support.v4.media.session.CrashLog.write(this, launchFailure);
            showToast("Could not open the player. Export a crash report in Settings > About.");
        }
    }

    public final String resolveConnectionTitle() {
        // The title falls back to the formatted host and then to "GALTALIX" when no playlist title is
        // saved.
        String title = appPrefs.prefs.getString("playlist_title", "");
        if (title.isEmpty() && connectionProfile != null) {
            return android.support.v4.media.session.AppHelpers.displayAddress((String) connectionProfile.primary);
        }
        return title.isEmpty() ? "GALTALIX" : title;
    }

    /**
     * Never removes the root entry; the removed section is hidden and paused for good, and the one
     * below is shown again without animation.
     */
    public final void popSection() {
        if (sectionStack.size() <= 1) {
            return;
        }
        BaseContentTab removedSection = sectionStack.remove(sectionStack.size() - 1);
        removedSection.onHide();
        removedSection.onPause();
        displaySection(currentSection(), false);
    }

    /**
     * Phone only: a 112 dp bottom margin while the rail is visible so the toast clears it, 16 dp
     * otherwise, and 16 dp side margins.
     */
    public final void repositionToast() {
        if (isPhoneLayout() && toastView != null) {
            FrameLayout.LayoutParams toastParams =
                    (FrameLayout.LayoutParams) toastView.getLayoutParams();
            toastParams.bottomMargin = railFrame != null
                    && railFrame.getVisibility() == View.VISIBLE
                    ? NavItemView.dpToPx(this, 112.0F) : UiStyle.dpToPxInt(this, 16.0F);
            toastParams.leftMargin = toastParams.rightMargin = UiStyle.dpToPxInt(this, 16.0F);
            toastView.setLayoutParams(toastParams);
        }
    }

    /**
     * Opens the first section on a fresh stack once a session starts (start-up restore or sign-in):
     * LIVE, or the last browsed section when Settings says "Last view", then refreshes the
     * library. Signed out, the home page opens under the sign-in dialog.
     */
    public final void openStartSection() {
        // Signed out, a home page becomes the root and the sign-in dialog opens over it.
        if (!isConnected()) {
            showRootSection(new XtreamHomePage(this));
            showConnectionDialog(null);
            return;
        }
        // The stack and cache are reset before openSection, so openSection can't return early on a
        // section already shown and builds a fresh one.
        disposeSections();
        navGeneration++;
        libraryLoading = false;
        // last_section only ever holds LIVE, VOD or SERIES (navigateTo and openSection write it).
        openSection(appSettings.prefs.getBoolean("startup_home", true) ? SectionType.LIVE
                : SectionType.valueOf(appPrefs.prefs.getString("last_section", "LIVE")));
        // The refresh starts after the section is shown, so its generation number comes after the
        // bump above.
        refreshLibrary();
    }

    /** Opens an item: episodes and channels play at once, anything else opens its detail page. */
    public final void showItem(LibraryItem item) {
        if (item.type == XtreamContentType.EPISODE || item.type == XtreamContentType.LIVE) {
            launchPlayer(item, null, false);
        } else {
            pushSection(new ContentDetailPage(this, item));
        }
    }
}
