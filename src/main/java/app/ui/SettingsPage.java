/*
 * Builds and drives a settings screen as a content tab. createContentView makes a sidebar of
 * section entries, and buildView makes a content frame that rebuildContent refills for whichever
 * key selectedSection holds. Each page is assembled from small helpers that add headed groups and
 * rows holding buttons, read-only values, switches or choice chips, with each control wired to a
 * callback object. Sidebar items and choice chips keep a refresher Runnable under one shared view
 * tag key, so refreshNavigation and runChildTags can restyle them after the selection changes. A
 * search query switches to the first other section whose keywords contain it, and the hide, clear
 * and pause hooks save the scroll offset, rebuild the page, and run or drop a queued action.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.TaggedValue;

import com.galtalix.player.R;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.accessibility.TaskRunnable;
import app.overlay.OverlayCallback;
import app.content.NetworkClient;
import app.core.ChoiceClickListener;
import app.core.ClickRouter;
import okhttp3.HttpUrl;
import app.playback.events.FocusChangeListener;
import app.prefs.PrefToggleCallback;
import app.util.AudioUtil;

import java.util.Arrays;
import java.util.Locale;

public final class SettingsPage extends BaseContentTab {
    private static final String NAV_TAG_PREFIX = "nav-";
    private static final String SECTION_GENERAL = "general";
    private static final String SECTION_PLAYBACK = "playback";
    private static final String SECTION_CONNECTION = "connection";
    private static final String SECTION_CATEGORIES = "categories";
    private static final String SECTION_BACKUP = "backup";
    private static final String SECTION_ABOUT = "about";
    private static final String SECTION_DASHBOARD = "dashboard";

    /**
     * Set by onPause and never cleared in this class, so once it is true isCurrentAccount reports
     * false.
     */
    public boolean released;

    /**
     * Keyword lists per section key for applyQuery, which scans the rows in this order and takes
     * the first whose string contains the whole query as a substring. Shared phrases such as "sign
     * out" appear under both connection and backup, so row order decides which page a query opens.
     * The dashboard section has no row and cannot be reached by search.
     */
    public static final String[][] SEARCH_INDEX = {
            {SECTION_GENERAL, "general appearance cover size titles covers startup start motion animation reduced"},
            {SECTION_PLAYBACK, "playback player auto-play autoplay next episode recently viewed history size"},
            {SECTION_CONNECTION, "connection account sign in sign out server dns secure identity vlc refresh downloads"},
            {SECTION_CATEGORIES, "categories category hide hidden manage library"},
            {SECTION_BACKUP, "backup export import restore data cache clear sign out logout"},
            {SECTION_ABOUT, "about version server interface iptvnator license"},
    };

    public final WorkspaceActivity activity;
    /** The same activity under the other names this page and its actions read it by. */
    public final WorkspaceActivity workspace;
    public final WorkspaceActivity host;
    public final WorkspaceActivity hostActivity;

    /**
     * Rows are {key, label, icon}. A row with a null label is a group heading whose first element
     * is the text shown. About is absent here because createContentView adds it separately below a
     * divider, and the phone button strip appends it on its own.
     */
    public static final String[][] sidebarSections = {
            {"APP", null, null},
            {SECTION_GENERAL, "General", "tune"},
            {SECTION_DASHBOARD, "Dashboard", "video_library"},
            {SECTION_PLAYBACK, "Playback", "play_circle"},
            {SECTION_CONNECTION, "Connection", "cloud"},
            {"LIBRARY", null, null},
            {SECTION_CATEGORIES, "Categories", "movie"},
            {"DATA", null, null},
            {SECTION_BACKUP, "Backup & data", "backup"},
    };

    /**
     * Key of the page addCurrentSection builds; any value not matched there renders the General
     * page.
     */
    public String selectedSection = SECTION_GENERAL;
    public LinearLayout navLayout;
    public FrameLayout contentLayout;
    /**
     * First focusable control added since the last rebuild. rebuildContent clears it, and every
     * add helper sets it only while it is still null.
     */
    public View firstFocus;
    /**
     * Action run the next time onSearchCleared shows the page; onPause drops it.
     */
    public Runnable pendingAction;
    public String importConnectionKey;
    /**
     * Scroll offset of the content area saved by onHide.
     */
    public int scrollY;
    /**
     * True from onSearchCleared until the next onHide or onPause; isCurrentAccount requires it.
     */
    public boolean active;
    public long importGeneration;

    public SettingsPage(final WorkspaceActivity activity) {
        super(activity);
        this.activity = activity;
        this.workspace = activity;
        this.host = activity;
        this.hostActivity = activity;
    }

    @Override
    public final View createContentView() {
        // The sidebar stacks a title, then the section list, then a divider with the About entry
        // at the bottom.
        final LinearLayout sidebar = UiStyle.verticalLayout(activity);

        final TextView header = UiStyle.createLabel(activity, "Settings", 20, 600, -656385);
        UiStyle.setPaddingDp(header, 6f, 2f, 6f, 14f);
        sidebar.addView(header);

        navLayout = UiStyle.verticalLayout(activity);
        UiStyle.setPaddingDp(navLayout, 8f, 0f, 8f, 0f);
        for (String[] section : sidebarSections) {
            // A null label marks a group heading row, which is added as plain text with no click
            // or focus handling.
            if (section[1] == null) {
                TextView sectionHeader = UiStyle.createLabel(activity, section[0], 11, 600, -6573112);
                sectionHeader.setLetterSpacing(0.06f);
                // The first heading, added while navLayout is still empty, gets no top padding;
                // later headings get 14dp to space the groups apart.
                UiStyle.setPaddingDp(sectionHeader, 10f, navLayout.getChildCount() == 0 ? 0f : 14f, 10f, 6f);
                navLayout.addView(sectionHeader);
                continue;
            }
            // Sidebar items pass no subtitle and are 64dp tall on phone layout, 34dp otherwise.
            final View item = createNavItem(section[0], section[1], section[2], null);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UiStyle.dpToPxInt(activity, workspace.isPhoneLayout() ? 64 : 34));
            UiStyle.setMarginsDp(activity, itemParams, 0, 0, 0, 2);
            navLayout.addView(item, itemParams);
        }
        // On phone the list scrolls inside a ScrollView. In either layout it gets weight 1 with
        // zero height, so it takes all leftover height and pushes the About block to the bottom of
        // the sidebar.
        if (workspace.isPhoneLayout()) {
            final ScrollView navScroll = new ScrollView(activity);
            navScroll.setVerticalScrollBarEnabled(true);
            navScroll.addView(navLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            sidebar.addView(navScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            sidebar.addView(navLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }

        final LinearLayout about = UiStyle.verticalLayout(activity);
        final View divider = new View(activity);
        divider.setBackgroundColor(620756991);
        about.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.max(1, UiStyle.dpToPxInt(activity, 1))));
        LinearLayout aboutWrapper = UiStyle.verticalLayout(activity);
        UiStyle.setPaddingDp(aboutWrapper, 8f, 8f, 8f, 4f);
        // About is built like any section item with key "about", so its nav tag and refresher
        // follow the same scheme; it also shows the version as a subtitle.
        aboutWrapper.addView(createNavItem("about", "About", "info", "1.0.0"),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        UiStyle.dpToPxInt(activity, workspace.isPhoneLayout() ? 64 : 34)));
        about.addView(aboutWrapper);
        sidebar.addView(about);
        return sidebar;
    }

    @Override
    public final View buildView() {
        // contentLayout must exist before rebuildContent does anything, because rebuildContent
        // returns early while it is null.
        contentLayout = new FrameLayout(activity);
        rebuildContent();
        return contentLayout;
    }

    /**
     * Discards the current page and rebuilds it from selectedSection inside a fresh ScrollView. In
     * this class it runs after applyQuery changes the section and whenever onSearchCleared shows
     * the page.
     */
    public final void rebuildContent() {
        if (contentLayout == null) {
            return;
        }
        contentLayout.removeAllViews();
        // Reset so the helpers below pick the first control of the new page as firstFocus.
        firstFocus = null;

        ScrollView contentScroll = new ScrollView(activity);
        contentScroll.setVerticalScrollBarEnabled(false);
        final LinearLayout layout = UiStyle.verticalLayout(activity);
        // Horizontal padding is 16dp on phone layout and 30dp otherwise.
        UiStyle.setPaddingDp(layout, workspace.isPhoneLayout() ? 16 : 30, 28, workspace.isPhoneLayout() ? 16 : 30, 40);
        contentScroll.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Phone layout also gets a wrapping strip of section buttons at the top of the page. It is
        // built from sidebarSections without the group headings, with About added last, and its
        // first button becomes firstFocus ahead of any control on the page.
        if (workspace.isPhoneLayout()) {
            FlowLayout nav = new FlowLayout(activity);
            for (String[] section : sidebarSections) {
                if (section[1] == null) {
                    continue;
                }
                TextView button = AudioUtil.createButton(activity, section[1], new MessageTask(this, section[0], 3));
                if (firstFocus == null) {
                    firstFocus = button;
                }
                LinearLayout.LayoutParams navParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(activity, navParams, 0, 0, 8, 8);
                nav.addView(button, navParams);
            }
            nav.addView(AudioUtil.createButton(activity, "About", new SettingsAction(this, 6)), UiStyle.wrapContentParams());
            LinearLayout.LayoutParams navParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity, navParams, 0, 0, 0, 18);
            layout.addView(nav, navParams);
        }

        addCurrentSection(layout);
        contentLayout.addView(contentScroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills layout with the page for selectedSection. Each case adds a page header, then one or
     * more headed groups whose rows read current values from preferences, the network client or
     * the connection profile.
     */
    private void addCurrentSection(final LinearLayout layout) {
        switch (selectedSection) {
            case SECTION_PLAYBACK:
                addPageHeader(layout, "Playback",
                        workspace.isPhoneLayout() ? "" : "How streams start, continue and what the player remembers.");
                LinearLayout playback = addSectionHeader(layout, "Player");
                addSwitchRow(playback, "Auto-play next episode",
                        "When an episode ends, the next one in the season starts automatically.",
                        workspace.appSettings.prefs.getBoolean("auto_play_next", true),
                        new PreferenceSetter(this, 3));
                // The stored count is clamped to 1..100 before display, so a stored 0 shows as "1"
                // and 250 as "100". The selected value is passed as a label string, the same form
                // as the options "10", "15" and "30".
                addChoiceRow(playback, "Recently viewed size",
                        "How many channels and titles Recently viewed keeps per type.",
                        new String[]{"10", "15", "30"}, new String[]{"history", "history", "history"},
                        String.valueOf(Math.max(1, Math.min(100, workspace.appSettings.prefs.getInt(
                                "recent_items_count", 15)))),
                        new PreferenceSetter(this, 4));
                break;
            case SECTION_CONNECTION:
                addPageHeader(layout, "Connection", "");
                LinearLayout account = addSectionHeader(layout, "Account");
                addValueRow(account, "Display Name", workspace.appPrefs.prefs
                        .getString("playlist_title", ""));
                // connectionProfile.primary is cast to String and read only when isConnected() is
                // true.
                addValueRow(account, "Server", workspace.isConnected()
                        ? (String) workspace.connectionProfile.primary : "Not signed in");
                // The button text switches between Edit and Sign in with the connection state, but
                // both cases pass the same action code.
                addActionRow(account, "Connection", "", workspace.isConnected() ? "Edit" : "Sign in",
                        new SettingsAction(this, 7));
                // This Sign out row appears only while connected. The Backup page adds its own row
                // with the same action code regardless of connection.
                if (workspace.isConnected()) {
                    addActionRow(account, "Sign out", "", "Sign out", new SettingsAction(this, 4));
                }
                LinearLayout network = addSectionHeader(layout, "Network");
                // The Secure DNS switch reads its initial state from the shared NetworkClient
                // instance, and its callback is handed that same client.
                final NetworkClient networkClient = NetworkClient.getInstance(activity);
                addSwitchRow(network, "Secure DNS", "Cloudflare DNS over HTTPS",
                        networkClient.secureDns,
                        new OverlayCallback(24, networkClient));
                // The identity chooser needs a server URL, so it is built only when connected.
                // HttpUrl.get throws IllegalArgumentException if the stored server string is not a
                // well-formed http or https URL.
                if (workspace.isConnected()) {
                    String server = (String) workspace.connectionProfile.primary;
                    TaggedValue networkListener = networkClient.networkListener;
                    String identity = networkListener.identityFor(HttpUrl.get(server));
                    String[] keys = {"auto", "vlc", "browser", "smarters"};
                    String[] labels = {"Auto", "VLC", "Browser", "Smarters"};
                    // An identity not in keys, including null, gives indexOf -1, which max turns
                    // into 0 and so selects "Auto". For example, "browser" gives index 2 and
                    // selects "Browser".
                    int current = Math.max(0, Arrays.asList(keys).indexOf(identity));
                    // The chips show and select by label, while AspectRowLayout receives the
                    // client together with both the keys and labels arrays.
                    addChoiceRow(network, "Client identity",
                            "Auto starts as VLC and remembers a compatible identity.",
                            labels, new String[]{"autorenew", "play_circle", "public", "tv"},
                            labels[current], new AspectRowLayout(this, networkClient, keys, labels));
                }
                addActionRow(network, "Library", "Refresh all sections", "Refresh", new WorkspaceAction(workspace, 3));
                addActionRow(network, "Downloads", "", "Open", new WorkspaceAction(workspace, 4));
                break;
            case SECTION_CATEGORIES:
                addPageHeader(layout, "Categories",
                        "Hide categories you never watch. Hidden categories disappear from the panel and search.");
                LinearLayout categories = addSectionHeader(layout, "Manage categories");
                // Each row summarises how many categories of that content type are hidden, and
                // each of the three Manage buttons carries its own action code.
                addActionRow(categories, "Live TV categories", hiddenCategorySummary(XtreamContentType.LIVE), "Manage",
                        new SettingsAction(this, 8));
                addActionRow(categories, "Movie categories", hiddenCategorySummary(XtreamContentType.MOVIE), "Manage",
                        new SettingsAction(this, 9));
                addActionRow(categories, "Series categories", hiddenCategorySummary(XtreamContentType.SERIES), "Manage",
                        new SettingsAction(this, 0));
                break;
            case SECTION_ABOUT:
                addPageHeader(layout, "About", "GALTALIX for Android TV");
                LinearLayout about = addSectionHeader(layout, "Application");
                addValueRow(about, "Version", "1.0.0");
                addValueRow(about, "Build", String.valueOf(16));
                addActionRow(about, "App updates", "Checks the official signed GALTALIX release feed.",
                        "Check for updates", new WorkspaceAction(workspace, 2));
                // The server is shown through displayAddress rather than as the raw string, and as
                // a dash when not connected.
                addValueRow(about, "Server", workspace.isConnected()
                        ? android.support.v4.media.session.AppHelpers.displayAddress((String) workspace.connectionProfile.primary) : "—");
                addValueRow(about, "Interface", "Based on IPTVnator by sample-author (MIT License)");
                addActionRow(about, "Crash report", "Save device and error details without account data.",
                        "Export report", new SettingsAction(this, 5));
                break;
            case SECTION_BACKUP:
                addPageHeader(layout, "Backup & data", "Export or restore favorites, history, watch progress and settings. Credentials are never included.");
                LinearLayout backup = addSectionHeader(layout, "Backup");
                addActionRow(backup, "Export backup", "Save a JSON file with your library data.", "Export",
                        new SettingsAction(this, 1));
                addActionRow(backup, "Import backup", "Replace current data with a saved backup.", "Import",
                        new SettingsAction(this, 2));
                LinearLayout maintenance = addSectionHeader(layout, "Data");
                addActionRow(maintenance, "Clear catalog cache", "Re-download channel, movie and series lists on next open.",
                        "Clear", new SettingsAction(this, 3));
                addActionRow(maintenance, "Sign out", "Remove the account from this device.", "Sign out",
                        new SettingsAction(this, 4));
                break;
            case SECTION_DASHBOARD:
                addPageHeader(layout, "Dashboard", "Choose which rails the dashboard shows. Empty rails hide themselves.");
                LinearLayout rails = addSectionHeader(layout, "Rails");
                // Each rail toggle is bound to its own boolean key in appPrefs and starts on when
                // the key was never stored.
                addPrefToggle(rails, "rail_continue", "Continue Watching", "Unfinished movies and episodes.");
                addPrefToggle(rails, "rail_live_favorites", "Live now on your favorites", "Your favorite channels.");
                addPrefToggle(rails, "rail_recent_live", "Recently watched live TV", "Channels you opened lately.");
                addPrefToggle(rails, "rail_favorite_vod", "Favorite movies & series", "Titles you marked as favorites.");
                addPrefToggle(rails, "rail_sources", "Recently Used Sources", "Your Xtream playlist.");
                addPrefToggle(rails, "rail_recently_added", "Recently Added on Xtream", "The newest movies and series.");
                break;
            case SECTION_GENERAL:
            default:
                // Unknown sections fall back to the General page.
                addPageHeader(layout, "General", "");
                LinearLayout appearance = addSectionHeader(layout, "Appearance");
                final String[] sizeOptions = {"Small", "Medium", "Large"};
                final String[] sizeIcons = {"view_module", "view_comfy", "view_quilt"};
                final String sizeValue = workspace.appPrefs.prefs.getString("cover_size", "medium");
                // Options are title-case labels while the stored value is lower case, so the first
                // letter is upper-cased to match, turning "medium" into "Medium". An empty stored
                // string is passed through unchanged.
                addChoiceRow(appearance, "Cover size", "Poster size in movies and series.",
                        sizeOptions, sizeIcons,
                        sizeValue.isEmpty() ? sizeValue
                                : (Character.toUpperCase(sizeValue.charAt(0)) + sizeValue.substring(1)),
                        new PreferenceSetter(this, 0));
                addSwitchRow(appearance, "Show titles under covers",
                        "Show movie and series titles below their posters.",
                        workspace.appPrefs.prefs.getBoolean("show_cover_titles", true),
                        new PreferenceSetter(this, 1));
                // Unlike the PreferenceSetter rows, the Reduce motion callback is handed
                // appSettings directly.
                addSwitchRow(appearance, "Reduce motion", "Use shorter or no interface animations.",
                        workspace.appSettings.prefs.getBoolean("reduced_motion", false),
                        new OverlayCallback(23, workspace.appSettings));
                LinearLayout startup = addSectionHeader(layout, "Startup");
                // The boolean startup_home maps onto the two labels: true, the default, selects
                // "LIVE" and false selects "Last view".
                addChoiceRow(startup, "Startup view", "Choose LIVE or your last tab.",
                        new String[]{"LIVE", "Last view"}, new String[]{"live_tv", "restore"},
                        workspace.appSettings.prefs.getBoolean("startup_home", true)
                                ? "LIVE" : "Last view", new PreferenceSetter(this, 2));
                break;
        }
    }

    /**
     * Adds a section title, then an empty rounded, outlined group below it, and returns the group.
     * Callers add their rows to the returned group, not to layout.
     */
    public final LinearLayout addSectionHeader(LinearLayout layout, String title) {
        TextView heading = UiStyle.createLabel(activity, title, 14, 600, -656385);
        LinearLayout.LayoutParams headingParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, headingParams, 2, 34, 0, 0);
        layout.addView(heading, headingParams);
        LinearLayout group = UiStyle.verticalLayout(activity);
        group.setBackground(UiStyle.strokedRoundedDrawable(activity, -15522246, 12, 1, 318767103));
        LinearLayout.LayoutParams groupParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, groupParams, 0, 14, 0, 0);
        layout.addView(group, groupParams);
        return group;
    }

    /**
     * desc must not be null. An empty desc adds only the title, which the Playback page relies on
     * for phone layout.
     */
    public final void addPageHeader(LinearLayout layout, String title, String desc) {
        layout.addView(UiStyle.createLabel(activity, title, 26, 600, -656385));
        if (desc.isEmpty()) {
            return;
        }
        TextView description = UiStyle.createLabel(activity, desc, 13.5f, 400, -6573112);
        UiStyle.setLineSpacingDp(description, 19.6f);
        LinearLayout.LayoutParams descParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, descParams, 0, 6, 0, 0);
        layout.addView(description, descParams);
    }

    /**
     * Adds one labelled row to a group and returns it for the caller to append its control. Child
     * 0 of the returned row is always the label column, which addChoiceRow depends on.
     */
    public final LinearLayout addRowContainer(LinearLayout layout, String label, String desc) {
        // A separator at least 1px tall goes before every row except the first in a group, so a
        // group never starts with a line.
        if (layout.getChildCount() > 0) {
            final View separator = new View(activity);
            separator.setBackgroundColor(268435455);
            layout.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Math.max(1, UiStyle.dpToPxInt(activity, 1))));
        }
        // Phone layout stacks the control under the labels. Otherwise the row is horizontal and
        // the label column gets weight 1 with zero width, so it takes the spare width and the
        // control sits at the right edge.
        final LinearLayout row = workspace.isPhoneLayout()
                ? UiStyle.verticalLayout(activity) : UiStyle.horizontalRow(activity);
        UiStyle.setPaddingDp(row, 16, 14, 16, 14);
        LinearLayout labels = UiStyle.verticalLayout(activity);
        TextView name = UiStyle.createLabel(activity, label, 13.5f, 500, -656385);
        labels.addView(name);
        // Both null and empty desc skip the description line; addValueRow passes null.
        if (desc != null && !desc.isEmpty()) {
            TextView description = UiStyle.createLabel(activity, desc, 12.5f, 400,
                    UiStyle.withAlpha(0.68f, -1842458));
            UiStyle.setLineSpacingDp(description, 18.75f);
            LinearLayout.LayoutParams descriptionParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(activity, descriptionParams, 0, 3, 0, 0);
            labels.addView(description, descriptionParams);
        }
        row.addView(labels, workspace.isPhoneLayout() ? UiStyle.matchParentParams()
                : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(row, UiStyle.matchParentParams());
        return row;
    }

    /**
     * Appends a button that runs action on click. The button becomes firstFocus if nothing
     * focusable was added before it.
     */
    public final void addActionRow(LinearLayout layout, final String label, String desc,
                                   String actionLabel, final Runnable action) {
        LinearLayout row = addRowContainer(layout, label, desc);
        TextView button = AudioUtil.createButton(activity, actionLabel, action);
        LinearLayout.LayoutParams buttonParams = UiStyle.wrapContentParams();
        // Wide layout spaces the button 16dp from the labels; phone layout places it 12dp below
        // them.
        UiStyle.setMarginsDp(activity, buttonParams, workspace.isPhoneLayout() ? 0 : 16,
                workspace.isPhoneLayout() ? 12 : 0, 0, 0);
        row.addView(button, buttonParams);
        if (firstFocus == null) {
            firstFocus = button;
        }
    }

    /**
     * Read-only row: the value label is not made focusable and never becomes firstFocus.
     */
    public final void addValueRow(LinearLayout layout, String label, String value) {
        LinearLayout row = addRowContainer(layout, label, null);
        TextView valueLabel = UiStyle.createLabel(activity, value, 13, 400, -6573112);
        row.addView(valueLabel);
    }

    /**
     * Switch bound to a boolean in appPrefs under key, starting on when the key is absent.
     */
    public final void addPrefToggle(LinearLayout layout, String key, String label, String desc) {
        addSwitchRow(layout, label, desc, workspace.appPrefs.prefs.getBoolean(key, true),
                new PrefToggleCallback(this, key));
    }

    /**
     * Builds a custom switch from a frame and a knob view. value is a one-element array, so the
     * refresh task, the click listener and the accessibility delegate all share one mutable state.
     */
    public final void addSwitchRow(LinearLayout layout, String label, String desc,
                                   boolean initialValue, final ValueCallback callback) {
        LinearLayout row = addRowContainer(layout, label, desc);
        FrameLayout control = new FrameLayout(activity);
        final View knob = new View(activity);
        final boolean[] value = {initialValue};
        // Holds whichever view ends up as the switch. The refresh task gets the array rather than
        // the view, so it can follow the swap to the phone hit target below.
        final View[] switchHolder = {control};
        final StateUpdateTask refresh = new StateUpdateTask(this, switchHolder, label, value, control, knob);
        control.addView(knob);
        // This first run draws the initial state on the inner control before any wrapping.
        refresh.run();
        UiStyle.makeFocusable(control, 999);
        control.setOnClickListener(new SelectionClickListener(value, refresh, callback, 1));
        View switchControl = control;
        // On phone, the 52x32dp switch is centred inside a larger hit target that takes focus and
        // clicks. The inner control is made non-focusable and non-clickable, the target forwards
        // clicks to it through ClickRouter, and the inner view is hidden from accessibility so the
        // switch is announced once.
        if (workspace.isPhoneLayout()) {
            final FrameLayout hitTarget = new FrameLayout(activity);
            hitTarget.addView(control, new FrameLayout.LayoutParams(UiStyle.dpToPxInt(activity, 52),
                    UiStyle.dpToPxInt(activity, 32), Gravity.CENTER));
            control.setFocusable(false);
            control.setClickable(false);
            UiStyle.makeFocusable(hitTarget, 12);
            AudioUtil.markFocusable(activity, hitTarget);
            hitTarget.setOnClickListener(new ClickRouter(9, control));
            control.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            switchControl = hitTarget;
        }
        final View switchView = switchControl;
        // The holder is pointed at the final view before the second refresh, so state styling
        // lands on the view that actually receives focus.
        switchHolder[0] = switchView;
        // The accessibility delegate reads the same shared value array as the click listener.
        switchView.setAccessibilityDelegate(new SwitchAccessibilityDelegate(value));
        refresh.run();
        LinearLayout.LayoutParams controlParams = UiStyle.sizedLayoutParams(activity,
                workspace.isPhoneLayout() ? 64 : 52, workspace.isPhoneLayout() ? 64 : 32);
        UiStyle.setMarginsDp(activity, controlParams, workspace.isPhoneLayout() ? 0 : 16,
                workspace.isPhoneLayout() ? 12 : 0, 0, 0);
        row.addView(switchView, controlParams);
        if (firstFocus == null) {
            firstFocus = switchView;
        }
    }

    /**
     * Builds a row of mutually exclusive chips. selected is matched against the option labels, not
     * stored keys, and every chip shares the one-element selectedOption array.
     */
    public final void addChoiceRow(LinearLayout layout, String label, String desc, final String[] options,
                                   final String[] optionIcons, String selected, final ValueCallback callback) {
        LinearLayout row = addRowContainer(layout, label, desc);
        // Choice rows are always vertical so the chips sit under the labels. The label column's
        // zero-width weighted params from addRowContainer are replaced with match-parent; in a
        // vertical row the weight applies to height, so the zero width would remain.
        row.setOrientation(LinearLayout.VERTICAL);
        row.getChildAt(0).setLayoutParams(UiStyle.matchParentParams());
        // Phone layout uses a wrapping FlowLayout with 12dp corners because chips can wrap onto
        // several lines; otherwise the chips form a single pill-shaped row.
        LinearLayout choices = workspace.isPhoneLayout() ? new FlowLayout(activity)
                : UiStyle.horizontalRow(activity);
        choices.setBackground(UiStyle.strokedRoundedDrawable(activity, -181653187,
                workspace.isPhoneLayout() ? 12 : 999, 1, 536870911));
        UiStyle.setPaddingDp(choices, 3, 3, 3, 3);
        final String[] selectedOption = {selected};
        for (int index = 0; index < options.length; index++) {
            // options and optionIcons are indexed together, so optionIcons must be at least as
            // long as options.
            final String option = options[index];
            final LinearLayout item = UiStyle.horizontalRow(activity);
            item.setGravity(Gravity.CENTER);
            UiStyle.setPaddingDp(item, 12, 0, 12, 0);
            UiStyle.makeFocusable(item, 999);
            CheckIcon optionIcon = UiStyle.createIconView(activity, optionIcons[index], 14, -6573112);
            TextView optionLabel = UiStyle.createLabel(activity, option, 12.5f, 500, -6573112);
            LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(activity, 14, 14);
            UiStyle.setMarginsDp(activity, iconParams, 0, 0, 6, 0);
            item.addView(optionIcon, iconParams);
            item.addView(optionLabel);
            // Each chip's refresher is stored under the tag key that runChildTags reads, so one
            // pass over choices can restyle every chip. The click listener is given choices as
            // that container.
            final StateUpdateTask updateChoice = new StateUpdateTask(this, option, selectedOption, item, optionIcon, optionLabel);
            item.setTag(R.mipmap.ic_launcher_round, updateChoice);
            // Focus changes rerun the chip's refresher.
            item.setOnFocusChangeListener(new FocusChangeListener(4, updateChoice));
            item.setOnClickListener(new ChoiceClickListener(this, selectedOption, option, callback, choices));
            // Draws the chip's initial selected state.
            updateChoice.run();
            AudioUtil.markFocusable(activity, item);
            item.setContentDescription(option);
            LinearLayout.LayoutParams itemParams = UiStyle.sizedLayoutParams(activity,
                    LinearLayout.LayoutParams.WRAP_CONTENT, workspace.isPhoneLayout() ? 64 : 28);
            choices.addView(item, itemParams);
            if (firstFocus == null) {
                firstFocus = item;
            }
        }
        // Chips align to the start on phone layout and to the end otherwise.
        LinearLayout.LayoutParams choicesParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, choicesParams, 0, 12, 0, 0);
        choicesParams.gravity = workspace.isPhoneLayout() ? Gravity.START : Gravity.END;
        row.addView(choices, choicesParams);
    }

    /**
     * Builds one sidebar entry. The plain tag "nav-" plus key lets focusDefault and
     * refreshNavigation find it with findViewWithTag, while the keyed tag holds its refresher;
     * View keeps these two tag slots separate.
     */
    public final LinearLayout createNavItem(final String key, final String label,
                                            final String icon, final String subtitle) {
        final LinearLayout row = UiStyle.horizontalRow(activity);
        row.setTag(NAV_TAG_PREFIX + key);
        UiStyle.setPaddingDp(row, 10, 0, 10, 0);
        UiStyle.makeFocusable(row, 8);
        CheckIcon iconView = UiStyle.createIconView(activity, icon, 18, -6573112);
        LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(activity, 18, 18);
        UiStyle.setMarginsDp(activity, iconParams, 0, 0, 10, 0);
        row.addView(iconView, iconParams);

        TextView labelView = UiStyle.createSingleLineLabel(activity, label, 14, 500, -6573112);
        // The label takes the width between the icon and the optional subtitle, which stays at the
        // right.
        row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (subtitle != null) {
            row.addView(UiStyle.createLabel(activity, subtitle, 11, 500, -6573112));
        }

        // The refresher runs on focus change, from refreshNavigation, and once here to draw the
        // initial state; clicks go to MultiClickListener with the section key.
        final OptionStateUpdater refreshState = new OptionStateUpdater(this, key, row, iconView, labelView);
        row.setOnFocusChangeListener(new FocusChangeListener(5, refreshState));
        row.setOnClickListener(new MultiClickListener(5, this, key));
        row.setTag(R.mipmap.ic_launcher_round, refreshState);
        refreshState.run();
        return row;
    }

    /**
     * Restyles every sidebar entry, for example after applyQuery changes selectedSection.
     * runChildTags covers the items inside navLayout and skips group headings, which carry no
     * keyed tag. About lives outside navLayout, so it is looked up through the root view and
     * refreshed separately.
     */
    public final void refreshNavigation() {
        if (navLayout == null) {
            return;
        }
        runChildTags(navLayout);
        View aboutView = navLayout.getRootView() == null ? null
                : navLayout.getRootView().findViewWithTag(NAV_TAG_PREFIX + SECTION_ABOUT);
        if (aboutView != null && aboutView.getTag(R.mipmap.ic_launcher_round) instanceof Runnable) {
            ((Runnable) aboutView.getTag(R.mipmap.ic_launcher_round)).run();
        }
    }

    // Rows keep their state refresher under this tag key.
    public static void runChildTags(LinearLayout layout) {
        // Only direct children are visited; a child whose keyed tag is missing or is not a
        // Runnable is skipped.
        for (int index = 0; index < layout.getChildCount(); index++) {
            Object tag = layout.getChildAt(index).getTag(R.mipmap.ic_launcher_round);
            if (tag instanceof Runnable) {
                ((Runnable) tag).run();
            }
        }
    }

    /**
     * The size of hiddenSections decides the text: 0 gives "All categories visible", and any other
     * count gives the pluralized count followed by " hidden".
     */
    public final String hiddenCategorySummary(XtreamContentType type) {
        int count = workspace.appSettings.hiddenSections(type).size();
        return count == 0 ? "All categories visible" : UiStyle.pluralize(count, "category", "categories") + " hidden";
    }

    @Override
    public final void onPause() {
        // The page becomes released and inactive, and the queued action is dropped rather than run
        // later.
        released = true;
        active = false;
        pendingAction = null;
    }

    @Override
    public final void onHide() {
        active = false;
        // Child 0 is the ScrollView that rebuildContent adds, and its offset is saved before the
        // page goes away. Nothing is saved before buildView has run.
        if (contentLayout != null && contentLayout.getChildCount() > 0
                && contentLayout.getChildAt(0) instanceof ScrollView) {
            scrollY = ((ScrollView) contentLayout.getChildAt(0)).getScrollY();
        }
    }

    @Override
    public final void onClear() {
        // Hiding and then running the search-cleared path saves the scroll offset, rebuilds the
        // page and marks it active in one step.
        onHide();
        onSearchCleared();
    }

    @Override
    public final void applyQuery(String query) {
        // A null query becomes empty. The query is trimmed and lower-cased with Locale.ROOT to
        // match the lower-case keyword strings.
        String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        // Queries under 2 characters change nothing, so a single letter never jumps between pages.
        if (normalized.length() < 2) {
            return;
        }
        for (String[] entry : SEARCH_INDEX) {
            // The entry for the current section is skipped, so a query that also matches a later
            // entry moves on. With General selected, "size" opens playback through "history size";
            // with Connection selected, "sign out" opens backup. A query that matches only the
            // current section leaves the page as it is.
            if (entry[1].contains(normalized) && !entry[0].equals(selectedSection)) {
                // Both the sidebar styling and the content are refreshed before returning at the
                // first hit.
                selectedSection = entry[0];
                refreshNavigation();
                rebuildContent();
                return;
            }
        }
    }

    @Override
    public final void onSearchCleared() {
        // active is set before the null check, so the page counts as shown even when no view has
        // been built yet.
        active = true;
        if (contentLayout == null) {
            return;
        }
        rebuildContent();
        if (contentLayout.getChildCount() > 0
                && contentLayout.getChildAt(0) instanceof ScrollView) {
            final ScrollView scroll = (ScrollView) contentLayout.getChildAt(0);
            // The scroll task is posted to the scroll view's queue, so it runs after this rebuild
            // returns rather than against the half-built view.
            scroll.post(new TaskRunnable(29, this, scroll));
        }
        // The queued action is cleared before it runs, so an action that queues another leaves the
        // new one waiting for the next show instead of being overwritten.
        if (pendingAction != null) {
            Runnable waitingAction = pendingAction;
            pendingAction = null;
            waitingAction.run();
        }
    }

    @Override
    public final void focusDefault() {
        // On phone this focuses the first content control; otherwise it focuses the sidebar item
        // for the selected section, found through the root view as About sits outside navLayout.
        if (workspace.isPhoneLayout()) {
            if (firstFocus != null) {
                firstFocus.requestFocus();
            }
            return;
        }
        View target = navLayout == null ? null : navLayout.getRootView().findViewWithTag(NAV_TAG_PREFIX + selectedSection);
        if (target != null) {
            target.requestFocus();
        }
    }

    @Override
    public final SectionType getContent() {
        return SectionType.SETTINGS;
    }

    @Override
    public final String getKey() {
        return "";
    }

    @Override
    public final String getSearchHint() {
        return "Search settings...";
    }

    /**
     * True only while the page is shown and not paused, the activity is neither finishing nor
     * destroyed, an account is connected, and serverUrl equals AudioUtil.connectionKey for the
     * activity. serverUrl must not be null, since equals is called on it.
     */
    public final boolean isCurrentAccount(String serverUrl) {
        return active && !released && !workspace.isFinishing() && !workspace.isDestroyed()
                && workspace.isConnected() && serverUrl.equals(AudioUtil.connectionKey(activity));
    }

}
