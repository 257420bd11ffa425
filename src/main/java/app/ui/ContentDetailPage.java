/*
 * Builds and refreshes a scrolling detail page for one movie or series, opened in front of the
 * section that was current when it was created. buildView lays out the hero, cast and episode
 * areas, fills them from the list item, then loadDetails requests full details or episode data
 * from the repository caches or an executor, with results delivered through EpisodesLoadCallback.
 * bindDetails and renderEpisodes rebuild their areas from the details, seriesInfo and
 * episodesBySeason fields. Watch progress, favorites and history live in the activity's stores,
 * and each render reads them again. Render methods clear and rebuild their containers, remember
 * the tag of the focused view and refocus the rebuilt view with that tag, while the released flag
 * and two generation counters mark work started before onPause.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.content.ContentTask;
import app.content.FetchTask;
import app.content.ItemGroup;
import app.content.LibraryItem;
import app.content.MovieDetails;
import app.content.WatchProgress;
import app.content.WatchStore;
import app.core.ClickRouter;
import app.core.ContentTab;
import app.image.ImageLoader;
import app.load.LoadTask;
import app.playback.events.PlayerErrors;
import app.player.BlurEffects;
import common.Checks;
import app.util.AudioUtil;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// Detail for one series or movie: backdrop hero, synopsis, episodes.
public final class ContentDetailPage extends BaseContentTab {

    // Episodes shown per page.
    private static final int EPISODE_PAGE = 40;

    /**
     * The movie or series shown; its list-level title, image, detail text and rating fill the page
     * until details arrive.
     */
    public final LibraryItem item;
    /**
     * The section that was in front when this page was constructed; getView, onEnter and the
     * search and key queries are passed on to it.
     */
    public final BaseContentTab parent;
    /**
     * Full movie or series details; null until loaded, and bindDetails returns at once while it is
     * null.
     */
    public MovieDetails details;
    /**
     * renderEpisodes returns at once while this is null, so the episode area keeps its
     * placeholders until it is set.
     */
    public ItemGroup seriesInfo;
    /**
     * Maps a season key from seasonKey to that season's episodes; insertion order sets the order
     * of the season tabs and of the flat list from collectAllEpisodes, which playback and
     * findNextEpisode use.
     */
    public final LinkedHashMap episodesBySeason = new LinkedHashMap<>();
    /**
     * Key of the season being listed; null lists no episodes.
     */
    public String selectedSeason;
    /**
     * Set by the first loadDetails call so any later call returns at once.
     */
    public boolean episodesRequested;
    /**
     * Incremented for each load request and by onPause; each callback receives the value current
     * when it was created.
     */
    public int loadGeneration;
    /**
     * Zero-based page of EPISODE_PAGE episodes within the selected season; renderEpisodes clamps
     * it to the season's last page.
     */
    public int pageIndex;
    /**
     * True lists episodes as a grid of cards, false as rows; read by renderEpisodes and
     * renderViewModeToggle.
     */
    public boolean gridMode;
    /**
     * Episode id to WatchProgress, replaced from the store at the start of each renderEpisodes so
     * the labels and episodeDescription read the same snapshot.
     */
    public LinkedHashMap progressById = new LinkedHashMap<>();
    /**
     * Incremented by each renderEpisodes and by onPause; pre-draw tasks receive the value of the
     * render that queued them.
     */
    public int renderGeneration;
    /**
     * Set by onPause and never cleared in this class, so after leaving, every method that checks
     * it returns early.
     */
    public boolean released;
    public final WorkspaceActivity host;
    public boolean pendingRefresh;
    public ImageView backdropImage;
    public FrameLayout backdropFrame;
    public FrameLayout favoriteButton;
    /**
     * Created only for movies in renderActions; stays null for a series.
     */
    public FrameLayout watchedButton;
    public ImageView posterImage;
    public TextView kickerView;
    public TextView titleView;
    public FlowLayout metaRow;
    public TextView synopsisView;
    public TextView readMoreView;
    public LinearLayout infoRow;
    public LinearLayout castRow;
    public LinearLayout episodesColumn;
    public LinearLayout playButton;
    public ScrollView scrollView;
    public LinearLayout contentColumn;
    /**
     * Holds Play, favorite, download, the movie watched toggle and More; cleared and refilled by
     * renderActions.
     */
    public FlowLayout actionRow;
    /**
     * Hidden at the start of each load request.
     */
    public TextView retryView;

    /**
     * Turns a runtime string into a label: '1:45' gives 105 minutes and '1 h 45 min', '95 min'
     * keeps only its digits and also gives '1 h 35 min', '45' gives '45 min', and a blank string
     * or a total of zero or less gives an empty string.
     */
    public static String fmtRun(String runtime) {
        if (runtime == null || runtime.trim().isEmpty()) return "";
        String s = runtime.trim();
        // Text already in per-episode form, such as '42 min/ep', is returned without parsing.
        if (s.endsWith("min/ep")) return s;
        // Minutes from the digits or from "h:mm"; unparsable text comes back unchanged.
        int total;
        try {
            if (s.contains(":")) {
                // Only the first two fields count, so '1:30:00' gives 90 minutes; a non-numeric
                // field such as '1:xx' throws and the trimmed text is returned unchanged.
                String[] parts = s.split(":");
                int h = Integer.parseInt(parts[0]);
                int m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                total = h * 60 + m;
            } else {
                // Every non-digit is dropped, so a sign is lost and '-5' becomes 5; text with no
                // digits leaves an empty string that parseInt rejects, and a digit run too long
                // for an int is rejected too, both returning the text as is.
                total = Integer.parseInt(s.replaceAll("[^0-9]", ""));
            }
        } catch (NumberFormatException e) {
            return s;
        }
        // Zero, or a negative total from the colon form such as '-1:30' (-60 + 30 = -30), yields
        // no label.
        if (total <= 0) return "";
        if (total < 60) return total + " min";
        // Example: 125 gives 125 / 60 = 2 and 125 % 60 = 5, so '2 h 5 min'; whole hours still show
        // minutes, so 120 gives '2 h 0 min'.
        return (total / 60) + " h " + (total % 60) + " min";
    }

    /**
     * Splits comma-separated text into trimmed, non-empty parts in their order, e.g. 'A, B,,C '
     * gives [A, B, C]; value must not be null.
     */
    public static ArrayList splitList(String value) {
        ArrayList out = new ArrayList<>();
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    /**
     * Formats a numeric rating with one decimal and a dot separator in every locale, e.g. '8'
     * gives '8.0'; zero, negative, unparsable or null input gives an empty string, since the catch
     * takes any exception.
     */
    public static String fmtRating(String rating) {
        try {
            double n = Double.parseDouble(rating.trim());
            if (n <= 0) return "";
            return String.format(Locale.US, "%.1f", n);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the host's current section at construction time, before this page becomes current, so
     * parent is the section the page was opened from.
     */
    public ContentDetailPage(WorkspaceActivity host, LibraryItem item) {
        super(host);
        this.item = item;
        this.host = host;
        BaseContentTab activeSection = host.currentSection();
        this.parent = activeSection;
    }

    /**
     * Removes the saved progress of the given item, then refreshes Play and, for a series, the
     * episode list; does nothing after onPause or while another section is in front.
     */
    public final void clearProgress(LibraryItem it) {
        if (released || activity.currentSection() != this) return;
        activity.progressStore.removeEntry(it.type, it.id);
        renderActions();
        if (item.type == XtreamContentType.SERIES) renderEpisodes();
        activity.showToast("Saved progress cleared. This title will start from the beginning.");
    }

    /**
     * Builds a code such as 'S02E03' for the third episode in the list of the season keyed '2'.
     */
    public final String episodeCode(LibraryItem episode) {
        int season = 1;
        try {
            // A non-numeric categoryId keeps season 1 in the code, while the list lookup below
            // still uses the raw key.
            season = Integer.parseInt(episode.categoryId);
        } catch (NumberFormatException ignored) {
        }
        List list = (List) episodesBySeason.get(seasonKey(episode));
        // The number is the episode's position in its season list plus one; with no list it is 1.
        int number = list == null ? 1 : PlayerErrors.indexOfItem(list, episode) + 1;
        // Math.max raises any number below 1 to 1; %02d pads to two digits and prints wider values
        // in full, e.g. S01E123.
        return String.format(Locale.US, "S%02dE%02d", season, Math.max(1, number));
    }

    // TalkBack announcement that names the episode and whether it has progress.
    public final String episodeDescription(LibraryItem episode) {
        // Progress comes from the snapshot taken by the last renderEpisodes, not from the store.
        WatchProgress progress = (WatchProgress) progressById.get(episode.id);
        // A saved entry that is neither completed nor in progress adds no suffix, so the text is
        // just code and title.
        boolean showProgress = progress != null && (progress.completed || progress.isInProgress());
        return episodeCode(episode) + ", " + episode.title
                + (showProgress ? ", " + progressLabel(progress) : "");
    }

    /**
     * Loads url into the backdrop and sets its look: softened means a 40dp blur with alpha 0.45 on
     * API 31 and later, where View.setRenderEffect exists, and alpha 0.25 below that; unsoftened
     * means alpha 0.6, with BlurEffects.prepareBlur applied first on API 31 and later. buildView
     * passes the poster image softened, bindDetails the details backdrop unsoftened.
     */
    public final void loadBackdrop(String url, boolean softened) {
        ImageLoader.load(url, backdropImage);
        if (softened && Build.VERSION.SDK_INT >= 31) {
            backdropImage.setRenderEffect(BlurEffects.createBlur(UiStyle.dpToPx(host, 40), UiStyle.dpToPx(host, 40)));
            backdropImage.setAlpha(0.45f);
        } else if (Build.VERSION.SDK_INT >= 31) {
            BlurEffects.prepareBlur(backdropImage);
            backdropImage.setAlpha(0.6f);
        } else {
            backdropImage.setAlpha(softened ? 0.25f : 0.6f);
        }
    }

    /**
     * Picks the episode that Play and the 'Go to' button target, in three steps over
     * collectAllEpisodes: the first stored in-progress episode that belongs to this series;
     * otherwise the episode after the most recently updated progress entry of this series, or that
     * entry's episode when it is last; otherwise the first episode. Returns null only when no
     * episodes are loaded.
     */
    public final LibraryItem findNextEpisode() {
        ArrayList episodes = collectAllEpisodes();
        if (episodes.isEmpty()) return null;
        WatchStore store = activity.progressStore;
        XtreamContentType episodeType = XtreamContentType.EPISODE;
        ArrayList progressList = new ArrayList<>();
        // Entries are scanned in the store's order, so when several episodes are in progress the
        // first one listed wins.
        ArrayList entries = store.readProgressEntries();
        int ei = 0, es = entries.size();
        while (ei < es) {
            Object o = entries.get(ei);
            ei++;
            WatchProgress wp = WatchStore.parseProgress((JSONObject) o);
            if (wp == null) continue;
            LibraryItem progressItem = wp.item;
            // Keeps only episode entries with a position above zero that are not completed; other
            // types and finished episodes are skipped.
            if (progressItem.type != episodeType || wp.completed || wp.position <= 0L) continue;
            progressList.add(progressItem);
        }
        LibraryItem resumeEpisode = null;
        if (!episodes.isEmpty() && !progressList.isEmpty()) {
            // Index of this series' episodes by id, used to discard progress belonging to other
            // series.
            LinkedHashMap episodeIndex = new LinkedHashMap<>();
            int xi = 0, xn = episodes.size();
            while (xi < xn) {
                Object o = episodes.get(xi);
                xi++;
                LibraryItem episode = (LibraryItem) o;
                if (episode != null && episode.type == XtreamContentType.EPISODE) episodeIndex.put(episode.id, episode);
            }
            int pi = 0, pn = progressList.size();
            while (pi < pn) {
                Object o = progressList.get(pi);
                pi++;
                LibraryItem wp = (LibraryItem) o;
                // progressList can hold episodes of any series; only ids found in this series are
                // accepted.
                if (wp == null || wp.type != XtreamContentType.EPISODE || !episodeIndex.containsKey(wp.id)) continue;
                resumeEpisode = (LibraryItem) episodeIndex.get(wp.id);
                break;
            }
        }
        if (resumeEpisode != null) return resumeEpisode;
        // Fallback: progress in any state, completed included, keyed by episode id.
        LinkedHashMap progressMap = activity.progressStore.progressById(XtreamContentType.EPISODE);
        if (!progressMap.isEmpty() && !episodes.isEmpty()) {
            int ti = 0, tn = episodes.size();
            long latest = -1L;
            while (ti < tn) {
                Object o = episodes.get(ti);
                ti++;
                LibraryItem episode = (LibraryItem) o;
                if (episode == null || episode.type != XtreamContentType.EPISODE) continue;
                WatchProgress wp = (WatchProgress) progressMap.get(episode.id);
                // The '<' test lets a later episode with an equal updatedAt replace an earlier
                // one; latest starts at -1, so the first entry with updatedAt of -1 or more is
                // always taken.
                if (wp == null || wp.updatedAt < latest) continue;
                latest = wp.updatedAt;
                resumeEpisode = episode;
            }
        }
        if (resumeEpisode != null) {
            int index = PlayerErrors.indexOfItem(episodes, resumeEpisode);
            // Moves one past that episode in the flat list, which can cross seasons: after the
            // last episode of season 1 comes the first of season 2; when it is last overall, or
            // not found, the episode itself is returned.
            if (index >= 0 && index + 1 < episodes.size()) return (LibraryItem) episodes.get(index + 1);
            return resumeEpisode;
        }
        // No progress for this series: start with the first episode of the first season key.
        return (LibraryItem) episodes.get(0);
    }

    /**
     * Makes the episode's season current and points pageIndex at the page holding it, e.g.
     * position 85 gives page 85 / 40 = 2, without re-rendering; nothing changes when episode is
     * null or not found in its season list.
     */
    public final void selectSeasonFor(LibraryItem episode) {
        if (episode == null) return;
        List list = (List) episodesBySeason.get(seasonKey(episode));
        int index = PlayerErrors.indexOfItem(list, episode);
        if (index < 0) return;
        selectedSeason = seasonKey(episode);
        // Open the page that contains this episode.
        pageIndex = index / EPISODE_PAGE;
    }

    /**
     * Key used in episodesBySeason: the episode's categoryId, or '1' when it is empty.
     */
    public static String seasonKey(LibraryItem episode) {
        return episode.categoryId.isEmpty() ? "1" : episode.categoryId;
    }

    /**
     * Builds a popup anchored to the given view: a play row labelled Resume when saved progress is
     * in progress, then Start from beginning and Clear saved progress only in that case, then
     * Download, then Mark as watched or unwatched by the completed flag. Each row runs
     * EpisodeActionRunnable with the episode and its own code from 7 to 11.
     */
    public final void showEpisodeMenu(View anchor, LibraryItem episode) {
        LinearLayout menu = activity.createMenuContainer();
        // Reads the store directly rather than progressById, so the menu reflects progress saved
        // since the last render.
        WatchProgress saved = activity.progressStore.findProgress(XtreamContentType.EPISODE, episode.id);
        boolean resumable = saved != null && saved.isInProgress();
        activity.addMenuRow(menu, resumable ? "Resume episode" : "Play episode", "play_arrow",
                false, new EpisodeActionRunnable(this, episode, 7));
        if (resumable) {
            activity.addMenuRow(menu, "Start from beginning", "replay",
                    false, new EpisodeActionRunnable(this, episode, 8));
            activity.addMenuRow(menu, "Clear saved progress", "clear",
                    false, new EpisodeActionRunnable(this, episode, 9));
        }
        activity.addMenuRow(menu, "Download", "file_download",
                false, new EpisodeActionRunnable(this, episode, 10));
        activity.addMenuRow(menu, saved != null && saved.completed ? "Mark as unwatched" : "Mark as watched",
                "check_circle", false, new EpisodeActionRunnable(this, episode, 11));
        activity.showAnchoredPopup(anchor, menu);
    }

    /**
     * Flips an episode between watched and not: a completed entry is removed, otherwise
     * saveProgress is called with 1, 1 and true; Play and the episode list are then rebuilt from
     * the new state.
     */
    public final void toggleEpisodeWatched(LibraryItem episode) {
        XtreamContentType episodeType = XtreamContentType.EPISODE;
        int id = episode.id, id2 = episode.id;
        WatchProgress saved = activity.progressStore.findProgress(episodeType, id);
        boolean wasCompleted = saved != null && saved.completed;
        if (wasCompleted) {
            activity.progressStore.removeEntry(episodeType, id2);
        } else {
            activity.progressStore.saveProgress(episode, 1L, 1L, true);
        }
        renderActions();
        renderEpisodes();
        // renderEpisodes already refocuses the view that had focus by its tag; this moves focus to
        // the episode's row only when nothing in the column holds focus after the rebuild, and
        // never on phones.
        View row = episodesColumn.findViewWithTag("episode-" + id2);
        if (row != null && !activity.isPhoneLayout() && !episodesColumn.hasFocus()) row.requestFocus();
    }

    /**
     * Starts the one details request for this page: for a series it shows a header and three
     * placeholder rows, then requests the episode data; for a movie it requests the movie details.
     * A cached result reaches the callback synchronously, before this returns; otherwise a
     * FetchTask is queued on the client's executor, and nothing is requested when the repository
     * has no source.
     */
    public final void loadDetails() {
        if (released || episodesRequested) return;
        episodesRequested = true;
        // Each request captures a new loadGeneration value for its callback; onPause increments
        // the field, so a value captured earlier no longer equals it.
        final int generation = ++loadGeneration;
        retryView.setVisibility(View.GONE);
        int id = item.id;
        if (item.type == XtreamContentType.SERIES) {
            // Clears the column so the placeholders replace whatever was there; renderEpisodes
            // clears them again when it runs.
            episodesColumn.removeAllViews();
            LinearLayout header = UiStyle.horizontalRow(host);
            header.addView(UiStyle.createLabel(host, "Episodes", 18, 600, -656385));
            LinearLayout.LayoutParams headerParams = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(host, headerParams, 0, 36, 0, 0);
            episodesColumn.addView(header, headerParams);
            for (int i = 0; i < 3; i++) {
                // Placeholders follow the layout: a stacked card with a 150dp block on phones,
                // otherwise a row with a number bar, a thumbnail sized like the real rows (168 by
                // 95) and two text bars.
                if (activity.isPhoneLayout()) {
                    LinearLayout row = UiStyle.verticalLayout(host);
                    row.addView(AudioUtil.skeletonBar(host, 180, 12));
                    View thumb = new View(host);
                    thumb.setBackground(UiStyle.solidRoundedDrawable(host, -15522246, 8));
                    LinearLayout.LayoutParams thumbParams = UiStyle.sizedLayoutParams(host, -1, 150);
                    UiStyle.setMarginsDp(host, thumbParams, 0, 10, 0, 10);
                    row.addView(thumb, thumbParams);
                    row.addView(AudioUtil.skeletonBar(host, 200, 10));
                    LinearLayout.LayoutParams rowParams = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(host, rowParams, 0, 12, 0, 10);
                    episodesColumn.addView(row, rowParams);
                } else {
                    LinearLayout row = UiStyle.horizontalRow(host);
                    UiStyle.setPaddingDp(row, 8, 10, 12, 10);
                    View number = AudioUtil.skeletonBar(host, 20, 12);
                    LinearLayout.LayoutParams numberParams = UiStyle.wrapContentParams();
                    UiStyle.setMarginsDp(host, numberParams, 8, 0, 24, 0);
                    row.addView(number, numberParams);
                    View thumb = new View(host);
                    thumb.setBackground(UiStyle.solidRoundedDrawable(host, UiStyle.blendAlpha(0.08f, -1646107), 6));
                    LinearLayout.LayoutParams thumbParams = UiStyle.sizedLayoutParams(host, 168, 95);
                    UiStyle.setMarginsDp(host, thumbParams, 0, 0, 16, 0);
                    row.addView(thumb, thumbParams);
                    LinearLayout text = UiStyle.verticalLayout(host);
                    text.addView(AudioUtil.skeletonBar(host, 180, 12));
                    View secondLine = AudioUtil.skeletonBar(host, 320, 9);
                    LinearLayout.LayoutParams lineParams = UiStyle.wrapContentParams();
                    UiStyle.setMarginsDp(host, lineParams, 0, 12, 0, 0);
                    text.addView(secondLine, lineParams);
                    row.addView(text);
                    LinearLayout.LayoutParams rowParams = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(host, rowParams, 0, 12, 0, 0);
                    episodesColumn.addView(row, rowParams);
                }
            }
            ContentCache cache = activity.libraryRepo;
            EpisodesLoadCallback callback = new EpisodesLoadCallback(this, generation, 1);
            // Series episode data is cached by series id in pageCache; a hit skips the fetch
            // entirely.
            ItemGroup cached = (ItemGroup) cache.pageCache.get(id);
            if (cached != null) {
                callback.onLoaded(cached);
                return;
            }
            ContentTab connection = cache.source;
            if (connection != null) {
                androidx.leanback.widget.XtreamClient worker = cache.grid;
                // The task carries the repository's generation together with this page's callback
                // and the item id.
                LoadTask task = new LoadTask(cache, cache.generation, id, callback, 2);
                ((ExecutorService) worker.i).execute(new FetchTask(worker, task, connection, id, 1));
            }
        } else {
            ContentCache cache = activity.libraryRepo;
            EpisodesLoadCallback callback = new EpisodesLoadCallback(this, generation, 0);
            // Movies use detailCache, keyed by the same item id.
            MovieDetails cached = (MovieDetails) cache.detailCache.get(id);
            if (cached != null) {
                callback.onLoaded(cached);
                return;
            }
            ContentTab connection = cache.source;
            if (connection != null) {
                androidx.leanback.widget.XtreamClient worker = cache.grid;
                LoadTask task = new LoadTask(cache, cache.generation, id, callback, 1);
                ((ExecutorService) worker.i).execute(new FetchTask(worker, task, connection, id, 0));
            }
        }
    }

    /**
     * Adds the series to history, stores this episode's id as the series' last played under
     * 'series_resume_' plus the connection's host key and the series id (series 42 and episode
     * 1007 store '1007' under a key ending in '_42'), then starts the player with this episode,
     * the flat list of all seasons and the resume flag.
     */
    public final void resumePlayback(LibraryItem episode, boolean resume) {
        activity.historyStore.addToHistory(item);
        activity.appPrefs.saveString("series_resume_" + AudioUtil.hostKey(activity.connectionProfile) + "_" + item.id, String.valueOf(episode.id));
        activity.launchPlayer(episode, collectAllEpisodes(), resume);
    }

    /**
     * Rebuilds the action row from current state: Play or Resume with a detail line, favorite,
     * download, a watched toggle for movies and More, then returns focus to the control that had
     * it. Called from buildView, bindDetails and onClear, and after progress changes in this
     * class.
     */
    public final void renderActions() {
        if (actionRow == null || released) return;
        // The focused control's tag is read before the row is cleared, since removing the views
        // drops their focus.
        View focused = actionRow.findFocus();
        Object focusTag = focused == null ? null : focused.getTag();
        actionRow.removeAllViews();
        // Button size in dp: 64 on phones, 44 elsewhere; it sets Play's minimum height and the
        // icon buttons' width and height.
        int buttonSize = activity.isPhoneLayout() ? 64 : 44;

        LibraryItem play = item;
        String playDetail = "";
        // For a series Play targets findNextEpisode, and its detail reads like 'S01E04 · Title'.
        if (item.type == XtreamContentType.SERIES) {
            play = findNextEpisode();
            if (play != null) playDetail = episodeCode(play) + " \u00b7 " + play.title;
        } else {
            WatchProgress saved = activity.progressStore.findProgress(XtreamContentType.MOVIE, item.id);
            // A movie in progress shows its progress label; otherwise the runtime from details, or
            // nothing before details load.
            if (saved != null && saved.isInProgress()) playDetail = progressLabel(saved);
            else if (details != null) playDetail = fmtRun(details.duration);
        }
        WatchProgress playProgress = play == null ? null
                : activity.progressStore.findProgress(play.type, play.id);
        // Play says Resume only when its own target has progress in progress.
        boolean resuming = playProgress != null && playProgress.isInProgress();
        String playLabel = resuming ? "Resume" : "Play";
        playButton = AudioUtil.actionButton(host, "play_arrow", playLabel, playDetail, new EpisodeActionRunnable(this, play, 0));
        // A series whose episodes have not loaded shows a disabled Play.
        if (item.type == XtreamContentType.SERIES && play == null) {
            playButton.setAlpha(0.5f);
            playButton.setEnabled(false);
            playButton.setFocusable(false);
            playButton.setContentDescription("Play unavailable until episodes load");
        } else {
            playButton.setContentDescription(playLabel
                    + (playDetail.isEmpty() ? "" : ". " + playDetail));
        }
        playButton.setTag("detail-play");
        playButton.setMinimumHeight(UiStyle.dpToPxInt(host, buttonSize));
        // Play fills the row width on phones and wraps its content elsewhere.
        LinearLayout.LayoutParams playParams = UiStyle.sizedLayoutParams(host,
                activity.isPhoneLayout() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        UiStyle.setMarginsDp(host, playParams, 0, 0,
                activity.isPhoneLayout() ? 0 : 10, activity.isPhoneLayout() ? 12 : 0);
        actionRow.addView(playButton, playParams);
        favoriteButton = AudioUtil.iconButton(host, "favorite_border", "Add to favorites", new DetailAction(this, 4));
        favoriteButton.setTag("detail-favorite");
        LinearLayout.LayoutParams favoriteParams = UiStyle.sizedLayoutParams(host, buttonSize, buttonSize);
        UiStyle.setMarginsDp(host, favoriteParams, 0, 0, 10, activity.isPhoneLayout() ? 10 : 0);
        actionRow.addView(favoriteButton, favoriteParams);
        // Must follow the assignment of favoriteButton, which renderFavoriteState reads.
        renderFavoriteState();
        View downloadButton = AudioUtil.iconButton(host, "file_download", "Download", new DetailAction(this, 7));
        downloadButton.setTag("detail-download");
        // A series cannot download before its episodes are known; the button stays visible but
        // dimmed and out of the focus order.
        if (item.type == XtreamContentType.SERIES && episodesBySeason.isEmpty()) {
            downloadButton.setEnabled(false);
            downloadButton.setFocusable(false);
            downloadButton.setAlpha(0.5f);
            downloadButton.setContentDescription("Download unavailable until episodes load");
        }
        LinearLayout.LayoutParams downloadParams = UiStyle.sizedLayoutParams(host, buttonSize, buttonSize);
        UiStyle.setMarginsDp(host, downloadParams, 0, 0,
                activity.isPhoneLayout() ? 10 : 0, activity.isPhoneLayout() ? 10 : 0);
        actionRow.addView(downloadButton, downloadParams);
        // Only movies get a page-level watched toggle; episodes have their own in the episode
        // list.
        if (item.type == XtreamContentType.MOVIE) {
            watchedButton = AudioUtil.iconButton(host, "check_circle_outline", "Mark as watched", new DetailAction(this, 8));
            watchedButton.setTag("detail-watched");
            LinearLayout.LayoutParams watchedParams = UiStyle.sizedLayoutParams(host, buttonSize, buttonSize);
            UiStyle.setMarginsDp(host, watchedParams, 0, 0, 10, activity.isPhoneLayout() ? 10 : 0);
            actionRow.addView(watchedButton, watchedParams);
            renderWatchedState();
        }
        View moreButton = AudioUtil.iconButton(host, "more_horiz", "More", null);
        moreButton.setTag("detail-more");
        // More is created without a click action and routed through ClickRouter with code 8.
        moreButton.setOnClickListener(new ClickRouter(8, this));
        actionRow.addView(moreButton, UiStyle.sizedLayoutParams(host, buttonSize, buttonSize));
        // Keep focus on the rebuilt control that had it.
        if (focusTag != null && activity.currentSection() == this && !activity.isPhoneLayout()) {
            // Only an enabled control with the same tag takes focus, so a Play disabled by this
            // rebuild is passed over.
            for (int i = 0; i < actionRow.getChildCount(); i++) {
                View action = actionRow.getChildAt(i);
                if (action.isEnabled() && focusTag.equals(action.getTag())) {
                    action.requestFocus();
                    return;
                }
            }
        }
    }

    /**
     * Shows the favorites store's state on the favorite button: icon, colour and spoken label.
     * Reads child 0 of the button as its icon TextView, so it must run after renderActions has
     * created the button.
     */
    public final void renderFavoriteState() {
        boolean favorite = activity.favoritesStore.containsId(item.type, item.id);
        favoriteButton.setContentDescription(favorite ? "Remove from favorites" : "Add to favorites");
        TextView icon = (TextView) favoriteButton.getChildAt(0);
        UiStyle.setTextOrIcon(icon, favorite ? "favorite" : "favorite_border");
        icon.setTextColor(favorite ? -38015 : -656385);
    }

    /**
     * Does the same for the movie watched button from the completed flag of the movie's saved
     * progress; returns at once for a series, where the button is never created.
     */
    public final void renderWatchedState() {
        if (watchedButton == null) return;
        WatchProgress saved = activity.progressStore.findProgress(XtreamContentType.MOVIE, item.id);
        boolean watched = saved != null && saved.completed;
        TextView icon = (TextView) watchedButton.getChildAt(0);
        UiStyle.setTextOrIcon(icon, watched ? "check_circle" : "check_circle_outline");
        icon.setTextColor(watched ? -10690400 : -656385);
        watchedButton.setContentDescription(watched ? "Mark as unwatched" : "Mark as watched");
        watchedButton.setSelected(watched);
    }

    /**
     * Rebuilds the chip row: year, runtime and genres from details, then a star rating pill, and
     * hides the row when it ends up empty.
     */
    public final void renderMeta() {
        metaRow.removeAllViews();
        ArrayList chips = new ArrayList<>();
        if (details != null) {
            String year = "";
            // Takes the first four-digit year from 1900 to 2099 anywhere in the date, e.g.
            // '2019-05-03' gives '2019'.
            Matcher yearMatch = Pattern.compile("(19|20)\\d{2}").matcher(details.releaseDate);
            if (yearMatch.find()) year = yearMatch.group();
            if (!year.isEmpty()) chips.add(year);
            String runtime = fmtRun(details.duration);
            if (!runtime.isEmpty()) chips.add(runtime);
            // Genres are split on commas or slashes; chips stop at five in total, counting year
            // and runtime, so with both present at most three genres show.
            for (String genre : details.genre.split("[,/]")) {
                if (!genre.trim().isEmpty() && chips.size() < 5) chips.add(genre.trim());
            }
        }
        int ci = 0, cn = chips.size();
        while (ci < cn) {
            Object o = chips.get(ci);
            ci++;
            String chip = (String) o;
            LinearLayout.LayoutParams chipParams = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(host, chipParams, 0, 0, 6, 0);
            metaRow.addView(UiStyle.createPill(host, chip, -656385, 500), chipParams);
        }
        // A details rating goes through fmtRating, so an unparsable value gives no pill; before
        // details, or when details has an empty rating, the list item's rating string is shown as
        // it is.
        String rating = details != null && !details.rating.isEmpty() ? fmtRating(details.rating) : item.rating;
        if (!rating.isEmpty()) {
            metaRow.addView(UiStyle.createPill(host, "★ " + rating, -12452, 600));
        }
        metaRow.setVisibility(metaRow.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies loaded details onto the views built by buildView: backdrop, poster fallback,
     * synopsis, chips, actions, the info lines and the cast strip. Returns at once until both
     * details and the view exist.
     */
    public final void bindDetails() {
        if (details == null || scrollView == null) return;
        if (!details.backdropUrl.isEmpty()) {
            // An empty details backdrop keeps the softened poster backdrop set in buildView.
            loadBackdrop(details.backdropUrl, false);
        }
        // The cover replaces the poster only when the list item had no usable image of its own.
        if (Checks.isUsable(details.coverUrl) && !Checks.isUsable(item.imageUrl))
            ImageLoader.load(details.coverUrl, posterImage);
        // An empty plot falls back to the list item's detail text; 'Read more' appears past 220
        // characters, the same threshold buildView uses.
        String synopsis = details.plot.isEmpty() ? item.detail : details.plot;
        synopsisView.setText(synopsis);
        synopsisView.setVisibility(synopsis.isEmpty() ? View.GONE : View.VISIBLE);
        readMoreView.setVisibility(synopsis.length() > 220 ? View.VISIBLE : View.GONE);
        renderMeta();
        // renderActions runs again because a movie's Play detail can use the runtime from details.
        renderActions();

        infoRow.removeAllViews();
        if (details != null) {
            LinearLayout column = UiStyle.verticalLayout(host);
            ArrayList castList = splitList(details.cast);
            if (!castList.isEmpty()) {
                LinearLayout line = UiStyle.horizontalRow(host);
                line.addView(UiStyle.createLabel(host, "Starring", 13, 500, -6573112), UiStyle.sizedLayoutParams(host, 72, -2));
                StringBuilder shown = new StringBuilder();
                // Names the first three cast members; a fourth or more adds 'and more' instead of
                // more names.
                for (int i = 0; i < Math.min(3, castList.size()); i++) shown.append(i == 0 ? "" : ", ").append((String) castList.get(i));
                line.addView(UiStyle.singleLine(host, shown.toString(), 13, 400, -656385), new LinearLayout.LayoutParams(0, -2, 1));
                if (castList.size() > 3) {
                    LinearLayout.LayoutParams moreParams = UiStyle.wrapContentParams();
                    UiStyle.setMarginsDp(host, moreParams, 8, 0, 0, 0);
                    line.addView(UiStyle.createLabel(host, "and more", 13, 400, -6573112), moreParams);
                }
                column.addView(line, UiStyle.matchParentParams());
            }
            if (!details.director.trim().isEmpty()) {
                LinearLayout line = UiStyle.horizontalRow(host);
                line.addView(UiStyle.createLabel(host, "Director", 13, 500, -6573112), UiStyle.sizedLayoutParams(host, 72, -2));
                line.addView(UiStyle.singleLine(host, details.director.trim(), 13, 400, -656385), new LinearLayout.LayoutParams(0, -2, 1));
                LinearLayout.LayoutParams lineParams = UiStyle.matchParentParams();
                UiStyle.setMarginsDp(host, lineParams, 0, 4, 0, 0);
                column.addView(line, lineParams);
            }
            // Phones stack the rating block under the cast and director lines; elsewhere it sits
            // beside them in a row.
            LinearLayout row = activity.isPhoneLayout() ? UiStyle.verticalLayout(host) : UiStyle.horizontalRow(host);
            row.setGravity(Gravity.TOP);
            row.addView(column,
                    activity.isPhoneLayout() ? UiStyle.matchParentParams()
                            : new LinearLayout.LayoutParams(0, -2, 1));
            // The rating block appears only when fmtRating yields a value.
            String rating = fmtRating(details.rating);
            if (!rating.isEmpty()) {
                LinearLayout rate = UiStyle.verticalLayout(host);
                rate.addView(UiStyle.createLabel(host, "Rating", 13, 400, -6573112));
                LinearLayout.LayoutParams valueParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(host, valueParams, 0, 3, 0, 0);
                rate.addView(UiStyle.createLabel(host, rating, 14, 500, -656385), valueParams);
                LinearLayout.LayoutParams rateParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(host, rateParams, activity.isPhoneLayout() ? 0 : 24, activity.isPhoneLayout() ? 12 : 0, 0, 0);
                row.addView(rate, rateParams);
            }
            infoRow.addView(row, UiStyle.matchParentParams());
        }

        this.castRow.removeAllViews();
        if (details != null) {
            ArrayList people = new ArrayList<>();
            // The director comes first with a role label; cast members follow with an empty role,
            // which adds no role line.
            if (!details.director.trim().isEmpty()) people.add(new String[]{details.director.trim(), "Director"});
            ArrayList list = splitList(details.cast);
            int li = 0, ln = list.size();
            while (li < ln) {
                Object o = list.get(li);
                li++;
                people.add(new String[]{(String) o, ""});
            }
            if (!people.isEmpty()) {
                LinearLayout header = UiStyle.horizontalRow(host);
                header.addView(UiStyle.createLabel(host, "Cast & crew", 18, 600, -656385));
                LinearLayout.LayoutParams countParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(host, countParams, 10, 0, 0, 0);
                // The count shown includes the director.
                header.addView(UiStyle.createLabel(host, String.valueOf(people.size()), 12.5f, 400, -6573112), countParams);
                LinearLayout.LayoutParams headerParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(host, headerParams, 0, 36, 0, 0);
                castRow.addView(header, headerParams);

                HorizontalScrollView scroll = new HorizontalScrollView(host);
                scroll.setHorizontalScrollBarEnabled(false);
                scroll.setClipChildren(false);
                LinearLayout row = UiStyle.horizontalRow(host);
                row.setGravity(Gravity.TOP);
                int pi = 0, pn = people.size();
                while (pi < pn) {
                    Object o = people.get(pi);
                    pi++;
                    String[] person = (String[]) o;
                    LinearLayout personColumn = UiStyle.verticalLayout(host);
                    personColumn.setGravity(Gravity.CENTER_HORIZONTAL);
                    String[] words = person[0].trim().split("\\s+");
                    StringBuilder initials = new StringBuilder();
                    // Initials take the first code point of at most the first two words,
                    // upper-cased, so a three-word name gives two letters and a one-word name
                    // gives one; appendCodePoint keeps characters outside the basic plane whole.
                    for (String word : words) if (!word.isEmpty() && initials.length() < 2) initials.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
                    TextView avatar = UiStyle.createLabel(host, initials.toString(), 18, 600, -6573112);
                    avatar.setGravity(Gravity.CENTER);
                    GradientDrawable ring = UiStyle.circleDrawable(-15522246);
                    ring.setStroke(Math.max(1, UiStyle.dpToPxInt(host, 1)), 620756991);
                    avatar.setBackground(ring);
                    personColumn.addView(avatar, UiStyle.sizedLayoutParams(host, 72, 72));
                    TextView name = UiStyle.singleLine(host, person[0], 12.5f, 400, -656385);
                    name.setGravity(Gravity.CENTER); name.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    // Names and roles get a 96dp width, wider than the 72dp avatar above them.
                    LinearLayout.LayoutParams nameParams = UiStyle.sizedLayoutParams(host, 96, -2);
                    UiStyle.setMarginsDp(host, nameParams, 0, 8, 0, 0);
                    personColumn.addView(name, nameParams);
                    if (!person[1].isEmpty()) {
                        TextView role = UiStyle.singleLine(host, person[1], 11.5f, 400, -6573112);
                        role.setGravity(Gravity.CENTER); role.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                        LinearLayout.LayoutParams roleParams = UiStyle.sizedLayoutParams(host, 96, -2);
                        UiStyle.setMarginsDp(host, roleParams, 0, 2, 0, 0);
                        personColumn.addView(role, roleParams);
                    }
                    LinearLayout.LayoutParams personParams = UiStyle.wrapContentParams();
                    UiStyle.setMarginsDp(host, personParams, 0, 0, 14, 0);
                    row.addView(personColumn, personParams);
                }
                scroll.addView(row);
                LinearLayout.LayoutParams scrollParams = UiStyle.matchParentParams();
                UiStyle.setMarginsDp(host, scrollParams, 0, 22, 0, 8);
                castRow.addView(scroll, scrollParams);
            }
        }
    }

    /**
     * Rebuilds the whole episode area for the selected season: a header with season tabs, count
     * and view toggle, a shortcut to the target episode, page controls when the season has more
     * than EPISODE_PAGE episodes, then one page of cards or rows, or an empty state. It ends by
     * refocusing the view whose tag matches the one focused before.
     */
    public final void renderEpisodes() {
        if (seriesInfo == null || released) return;
        ++renderGeneration;
        progressById = activity.progressStore.progressById(XtreamContentType.EPISODE);
        View focused = episodesColumn.findFocus();
        // Walks up from the focused view to the nearest ancestor with a tag, stopping at the
        // column, so focus on an untagged child still maps to its row or button.
        while (focused != null && focused != episodesColumn && focused.getTag() == null) {
            focused = focused.getParent() instanceof View ? (View) focused.getParent() : null;
        }
        Object focusTag = focused == null ? null : focused.getTag();
        episodesColumn.removeAllViews();
        // A season key missing from the map is handled like no season: an empty list and the empty
        // state.
        List visible = selectedSeason == null ? new ArrayList<>() : (List) episodesBySeason.get(selectedSeason);
        if (visible == null) visible = new ArrayList<>();
        // totalPages holds the last page index: 85 episodes give (85 - 1) / 40 = 2, pages 0 to 2;
        // an empty list gives -1 / 40 = 0, since Java integer division truncates toward zero.
        int totalPages = Math.max(0, (visible.size() - 1) / EPISODE_PAGE);
        pageIndex = Math.max(0, Math.min(pageIndex, totalPages));
        LinearLayout headerRow = activity.isPhoneLayout() ? UiStyle.verticalLayout(host) : UiStyle.horizontalRow(host);
        TextView epHead = UiStyle.createLabel(host, "Episodes", 18, 600, -656385);
        LinearLayout.LayoutParams headParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(host, headParams, 0, 0, 10, 0);
        headerRow.addView(epHead, headParams);
        HorizontalScrollView seasons = new HorizontalScrollView(host);
        seasons.setHorizontalScrollBarEnabled(false);
        LinearLayout seasonRow = UiStyle.horizontalRow(host);
        // Tabs follow the map's insertion order; each click goes to MultiClickListener with its
        // season key.
        Iterator keys = episodesBySeason.keySet().iterator();
        while (keys.hasNext()) {
            String season = (String) keys.next();
            boolean active = season.equals(selectedSeason);
            TextView tab = UiStyle.createLabel(host, "Season " + season, 13, active ? 500 : 400, active ? -656385 : -6573112);
            tab.setGravity(Gravity.CENTER);
            UiStyle.setPaddingDp(tab, 12, 0, 12, 0);
            tab.setBackground(UiStyle.stateSelector(
                    active ? UiStyle.strokedRoundedDrawable(host, -15522246, 999, 1, UiStyle.borderColor) : UiStyle.strokedRoundedDrawable(host, 0, 999, 1, 0),
                    UiStyle.strokedRoundedDrawable(host, active ? -15522246 : 352321535, 999, 1, UiStyle.borderColor)
            ));
            UiStyle.makeFocusable(tab, 999);
            tab.setOnClickListener(new MultiClickListener(1, this, season));
            tab.setSelected(active);
            tab.setContentDescription("Season " + season + (active ? ", selected" : ""));
            // The 'season-' tag lets focus come back to the same tab after a rebuild.
            tab.setTag("season-" + season);
            tab.setMinimumHeight(UiStyle.dpToPxInt(host, activity.isPhoneLayout() ? 64 : 30));
            LinearLayout.LayoutParams tabParams = UiStyle.sizedLayoutParams(host, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            UiStyle.setMarginsDp(host, tabParams, 0, 0, 4, 0);
            seasonRow.addView(tab, tabParams);
        }
        seasons.addView(seasonRow);
        if (activity.isPhoneLayout()) {
            LinearLayout.LayoutParams seasonsParams = UiStyle.matchParentParams();
            UiStyle.setMarginsDp(host, seasonsParams, 0, 12, 0, 10);
            headerRow.addView(seasons, seasonsParams);
            LinearLayout controls = UiStyle.horizontalRow(host);
            controls.addView(UiStyle.createLabel(host, UiStyle.pluralize(visible.size(), "episode", "episodes"), 18, 400, -6573112), new LinearLayout.LayoutParams(0, -2, 1));
            controls.addView(renderViewModeToggle());
            headerRow.addView(controls, UiStyle.matchParentParams());
        } else {
            headerRow.addView(seasons, new LinearLayout.LayoutParams(0, -2, 1));
            TextView count = UiStyle.createLabel(host, UiStyle.pluralize(visible.size(), "episode", "episodes"), 12.5f, 400, -6573112);
            LinearLayout.LayoutParams countParams = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(host, countParams, 10, 0, 0, 0);
            headerRow.addView(count, countParams);
            headerRow.addView(renderViewModeToggle());
        }
        LinearLayout.LayoutParams headerParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(host, headerParams, 0, 36, 0, 14);
        episodesColumn.addView(headerRow, headerParams);
        // Queued to run before the next draw with this render's generation, passing ContentTask
        // the season row, the selected key and their scroll view.
        episodesColumn.getViewTreeObserver().addOnPreDrawListener(new RunWhenDrawn(this, renderGeneration, new ContentTask(this, seasonRow, selectedSeason, seasons)));
        // The 'Go to' button targets the same episode as the page's Play button.
        LibraryItem next = findNextEpisode();
        if (next != null) {
            View nextButton = activity.createSecondaryButton("Go to " + episodeCode(next), new EpisodeActionRunnable(this, next, 12));
            nextButton.setTag("episode-current"); nextButton.setContentDescription("Go to current episode, " + episodeCode(next) + ", " + next.title); AudioUtil.markFocusable(host, nextButton);
            LinearLayout.LayoutParams nextParams = UiStyle.wrapContentParams();
            UiStyle.setMarginsDp(host, nextParams, 0, 0, 0, 8);
            episodesColumn.addView(nextButton, nextParams);
        }
        // Slice bounds for this page, e.g. page 2 of 85 episodes gives 80 to 85.
        int pageStart = pageIndex * EPISODE_PAGE, pageEnd = Math.min(pageStart + EPISODE_PAGE, visible.size());
        if (visible.size() > EPISODE_PAGE) addPageControls(visible.size(), pageStart, pageEnd, "top");
        if (gridMode) {
            List pageItems = visible.subList(pageStart, pageEnd);
            // Screen width in dp: pixels divided by the pixel size of 1dp.
            int screenDp = Math.round(host.getResources().getDisplayMetrics().widthPixels / UiStyle.dpToPx(host, 1));
            int sidePanel = parent != null && parent.getView() != null && !activity.isPhoneLayout() ? 270 : 0;
            // Usable width: the screen less 196dp and, when the parent view exists, a 270dp side
            // panel (both only off phones), less 32dp on phones or 64dp elsewhere, never under
            // 100.
            int safeRowWidth = Math.max(100, screenDp - (activity.isPhoneLayout() ? 0 : 196) - sidePanel - (activity.isPhoneLayout() ? 32 : 64));
            // Worked example off phone with the parent view present: 1280dp gives 1280 - 196 - 270
            // - 64 = 750, and (750 + 12) / 210 = 3 columns; phones always get one.
            int columns = activity.isPhoneLayout() ? 1 : Math.max(1, Math.min(4, (safeRowWidth + 12) / 210));
            // Continuing the example, (750 - 2 * 12) / 3 - 8 = 234dp per card, whose thumbnail is
            // round(107 * 234 / 190) = 132dp high.
            int cardWidth = Math.max(80, (safeRowWidth - (columns - 1) * 12) / columns - 8);
            LinearLayout gridRow = null;
            for (int i = 0; i < pageItems.size(); i++) {
                // A new row starts every columns cards; with one column each card gets its own
                // row.
                if (i % columns == 0) {
                    gridRow = UiStyle.horizontalRow(host); gridRow.setGravity(Gravity.TOP);
                    LinearLayout.LayoutParams rowParams = UiStyle.matchParentParams();
                    UiStyle.setMarginsDp(host, rowParams, 0, 0, 0, 16);
                    episodesColumn.addView(gridRow, rowParams);
                }
                LibraryItem episode = (LibraryItem) pageItems.get(i); androidx.leanback.widget.XtreamClient meta = androidx.leanback.widget.XtreamClient.episodeMeta(episode); int id = episode.id;
                LinearLayout card = UiStyle.verticalLayout(host); UiStyle.makeFocusable(card, 8); card.setBackground(UiStyle.stateSelector(new GradientDrawable(), UiStyle.solidRoundedDrawable(host, -15522246, 8))); UiStyle.setPaddingDp(card, 4, 4, 4, 8);
                // The thumbnail loads meta.i when it is non-empty, otherwise the series image.
                FrameLayout thumbFrame = new FrameLayout(host); thumbFrame.setBackground(UiStyle.solidRoundedDrawable(host, UiStyle.blendAlpha(0.08f, -1646107), 6)); thumbFrame.setClipToOutline(true); ImageView thumb = AudioUtil.createPoster(host, thumbFrame); thumb.setScaleType(ImageView.ScaleType.CENTER_CROP); ImageLoader.load(!((String) meta.i).isEmpty() ? (String) meta.i : item.imageUrl, thumb); thumbFrame.addView(thumb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                float width = cardWidth;
                card.addView(thumbFrame, UiStyle.sizedLayoutParams(host, width, Math.round(107f * width / 190f)));
                // Numbers count from the season's start, not the page's, so the first card on page
                // 1 is 41; two fixed lines keep the cards in a row level.
                TextView title = UiStyle.createLabel(host, (pageStart + i + 1) + ". " + episode.title, 13, 600, -656385); title.setMaxLines(2); title.setMinLines(2); title.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams titleParams = UiStyle.sizedLayoutParams(host, width, -2); UiStyle.setMarginsDp(host, titleParams, 0, 8, 0, 0); card.addView(title, titleParams);
                TextView detail = UiStyle.singleLine(host, meta.runtimeText(), 11.5f, 400, -6573112);
                LinearLayout.LayoutParams detailParams = UiStyle.sizedLayoutParams(host, width, -2); UiStyle.setMarginsDp(host, detailParams, 0, 3, 0, 0); card.addView(detail, detailParams);
                // Progress text appears only for completed or in-progress entries.
                WatchProgress saved = (WatchProgress) progressById.get(id);
                if (saved != null) {
                    boolean completed = saved.completed;
                    if (saved.isInProgress() || completed) {
                        TextView progress = UiStyle.singleLine(host, progressLabel(saved), 11.5f, 500, completed ? -10690400 : -13048613);
                        LinearLayout.LayoutParams progressParams = UiStyle.sizedLayoutParams(host, width, -2); UiStyle.setMarginsDp(host, progressParams, 0, 4, 0, 0);
                        card.addView(progress, progressParams);
                    }
                }
                // The 'episode-' tag is what toggleEpisodeWatched and the focus restore look up.
                card.setTag("episode-" + id); card.setContentDescription(episodeDescription(episode)); card.setOnClickListener(new ItemClickListener(this, episode, 0)); card.setOnLongClickListener(new ItemLongClickListener(this, episode, 0)); card.setOnKeyListener(new MenuKeyListener(this, episode, 0));
                // Phones add an options button inside the card.
                if (activity.isPhoneLayout()) { TextView phoneMenu = activity.createSecondaryButton("Episode options", new LayoutRefreshRunnable(this, card, episode, 0)); AudioUtil.markFocusable(host, phoneMenu); card.addView(phoneMenu, UiStyle.matchParentParams()); }
                AudioUtil.markFocusable(host, card);
                LinearLayout.LayoutParams cardParams = UiStyle.wrapContentParams();
                UiStyle.setMarginsDp(host, cardParams, 0, 0, activity.isPhoneLayout() ? 0 : 12, 0);
                gridRow.addView(card, cardParams);
            }
        } else {
            // Indexes here are positions in the whole season, so the numbers shown are i + 1.
            for (int i = pageStart; i < pageEnd; i++) {
                LibraryItem episode = (LibraryItem) visible.get(i); LinearLayout row;
                if (activity.isPhoneLayout()) {
                    // Phone card: a numbered title of up to three lines, a 180dp image, the
                    // runtime and up to three lines of meta.j text, then Play or Resume, Download
                    // and More, and a status line for watched or in-progress entries.
                    androidx.leanback.widget.XtreamClient meta = androidx.leanback.widget.XtreamClient.episodeMeta(episode); row = UiStyle.verticalLayout(host); UiStyle.setPaddingDp(row, 12, 12, 12, 12); row.setBackground(UiStyle.solidRoundedDrawable(host, -15522246, 10)); TextView name = UiStyle.createLabel(host, (i + 1) + ". " + episode.title, 20, 600, -656385); name.setMaxLines(3); name.setEllipsize(TextUtils.TruncateAt.END); row.addView(name, UiStyle.matchParentParams());
                    FrameLayout imageFrame = new FrameLayout(host); ImageView art = AudioUtil.createPoster(host, imageFrame); art.setScaleType(ImageView.ScaleType.CENTER_CROP); imageFrame.addView(art, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); ImageLoader.load(!((String) meta.i).isEmpty() ? (String) meta.i : item.imageUrl, art);
                    LinearLayout.LayoutParams imageParams = UiStyle.sizedLayoutParams(host, -1, 180); UiStyle.setMarginsDp(host, imageParams, 0, 10, 0, 10); row.addView(imageFrame, imageParams);
                    if (!meta.runtimeText().isEmpty()) { TextView duration = UiStyle.createLabel(host, meta.runtimeText(), 18, 400, -6573112); row.addView(duration, UiStyle.matchParentParams()); }
                    if (!((String) meta.j).isEmpty()) { TextView plot = UiStyle.createLabel(host, (String) meta.j, 18, 400, -6573112); plot.setMaxLines(3); LinearLayout.LayoutParams plotParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, plotParams, 0, 8, 0, 10); row.addView(plot, plotParams); }
                    FlowLayout actions = new FlowLayout(host); WatchProgress saved = (WatchProgress) progressById.get(episode.id); String playLabel = saved != null && saved.isInProgress() ? "Resume episode" : "Play episode"; View play = activity.createPrimaryButton(playLabel, new EpisodeActionRunnable(this, episode, 5)); play.setContentDescription(playLabel + ", " + episodeDescription(episode)); AudioUtil.markFocusable(host, play);
                    LinearLayout.LayoutParams playParams = UiStyle.wrapContentParams(); UiStyle.setMarginsDp(host, playParams, 0, 0, 8, 8); actions.addView(play, playParams);
                    View download = activity.createSecondaryButton("Download", new EpisodeActionRunnable(this, episode, 6)); AudioUtil.markFocusable(host, download); download.setContentDescription("Download " + episodeCode(episode) + ", " + episode.title); actions.addView(download, UiStyle.wrapContentParams()); View more = activity.createSecondaryButton("More", new LayoutRefreshRunnable(this, row, episode, 1)); more.setContentDescription("Options for " + episodeCode(episode) + ", " + episode.title); AudioUtil.markFocusable(host, more); actions.addView(more, UiStyle.wrapContentParams()); row.addView(actions, UiStyle.matchParentParams());
                    if (saved != null) { boolean completed = saved.completed; if (completed || saved.isInProgress()) { TextView status = UiStyle.createLabel(host, progressLabel(saved), 16, 400, completed ? -10690400 : -6573112); row.addView(status, UiStyle.matchParentParams()); } }
                } else {
                    // Non-phone row: number, thumbnail with a shade and play badge, an optional
                    // progress bar, the text column, then watched, options and download buttons.
                    androidx.leanback.widget.XtreamClient meta = androidx.leanback.widget.XtreamClient.episodeMeta(episode); int id = episode.id; row = UiStyle.horizontalRow(host); UiStyle.setPaddingDp(row, 8, 10, 12, 10); UiStyle.makeFocusable(row, 10); row.setBackground(UiStyle.stateSelector(new GradientDrawable(), UiStyle.solidRoundedDrawable(host, -15522246, 10)));
                    TextView number = UiStyle.createLabel(host, String.valueOf(i + 1), 15, 600, -6573112); number.setGravity(Gravity.CENTER); LinearLayout.LayoutParams numberParams = UiStyle.sizedLayoutParams(host, 36, -2); UiStyle.setMarginsDp(host, numberParams, 0, 0, 16, 0); row.addView(number, numberParams);
                    FrameLayout thumbFrame = new FrameLayout(host); thumbFrame.setBackground(UiStyle.strokedRoundedDrawable(host, UiStyle.blendAlpha(0.08f, -1646107), 6, 1, UiStyle.blendAlpha(0.12f, -1646107)));
                    // The thumbnail loads meta.i when non-empty, else the series image only when
                    // usable, else an empty string.
                    thumbFrame.setClipToOutline(true); ImageView art = new ImageView(host); art.setScaleType(ImageView.ScaleType.CENTER_CROP); ImageLoader.load(!((String) meta.i).isEmpty() ? (String) meta.i : (Checks.isUsable(item.imageUrl) ? item.imageUrl : ""), art); thumbFrame.addView(art, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    View shade = new View(host); shade.setBackgroundColor(1493501707); thumbFrame.addView(shade, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    FrameLayout badge = new FrameLayout(host); badge.setBackground(UiStyle.circleDrawable(-218958600)); badge.addView(UiStyle.createIconView(host, "play_arrow", 18, -16314081), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    thumbFrame.addView(badge, new FrameLayout.LayoutParams(UiStyle.dpToPxInt(host, 34), UiStyle.dpToPxInt(host, 34),
                            Gravity.CENTER));
                    WatchProgress saved = (WatchProgress) progressById.get(id);
                    // The bar splits its width by layout weights: 30% watched gives fill 30 and
                    // rest 70, a completed episode is drawn full at 100 and 0, and a
                    // percentWatched of 0 draws no bar.
                    if (saved != null) { boolean completed = saved.completed; if (saved.percentWatched() > 0) { LinearLayout bar = UiStyle.horizontalRow(host); bar.setBackgroundColor(1711276032); View fill = new View(host); fill.setBackgroundColor(completed ? -10690400 : -13048613); bar.addView(fill, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, completed ? 100f : saved.percentWatched()));
                        View rest = new View(host); bar.addView(rest, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, completed ? 0f : 100 - saved.percentWatched())); thumbFrame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiStyle.dpToPxInt(host, 3), Gravity.BOTTOM)); } }
                    LinearLayout.LayoutParams thumbParams = UiStyle.sizedLayoutParams(host, 168, 95); UiStyle.setMarginsDp(host, thumbParams, 0, 0, 16, 0); row.addView(thumbFrame, thumbParams);
                    LinearLayout text = UiStyle.verticalLayout(host);
                    TextView episodeTitle = UiStyle.createLabel(host, episode.title, 14.5f, 600, -656385); episodeTitle.setMaxLines(2); episodeTitle.setEllipsize(TextUtils.TruncateAt.END); text.addView(episodeTitle, UiStyle.matchParentParams());
                    String summary = meta.runtimeText();
                    if (!summary.isEmpty()) { TextView summaryView = UiStyle.singleLine(host, summary, 12, 400, -6573112); LinearLayout.LayoutParams summaryParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, summaryParams, 0, 4, 0, 0); text.addView(summaryView, summaryParams); }
                    if (!((String) meta.j).isEmpty()) { TextView plot = UiStyle.createLabel(host, (String) meta.j, 12.5f, 400, -4867125); plot.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START); UiStyle.setLineSpacingDp(plot, 18.1f); plot.setMaxLines(2); plot.setEllipsize(TextUtils.TruncateAt.END); LinearLayout.LayoutParams plotParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, plotParams, 0, 4, 0, 0); text.addView(plot, plotParams); }
                    row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
                    boolean isWatched = saved != null && saved.completed;
                    // Button tags carry the episode id so the focus restore can land on the same
                    // button after a rebuild.
                    View watched = activity.createIconButton(isWatched ? "check_circle" : "check_circle_outline", 24, isWatched ? "Mark episode as unwatched" : "Mark episode as watched", new ItemClickListener(this, episode, 1)); watched.setTag("episode-watched-" + id); LinearLayout.LayoutParams watchedParams = UiStyle.sizedLayoutParams(host, 44, 44); UiStyle.setMarginsDp(host, watchedParams, 8, 0, 4, 0); row.addView(watched, watchedParams);
                    View options = activity.createIconButton("more_horiz", 24, "Episode options", new ItemClickListener(this, episode, 2)); options.setTag("episode-options-" + id); row.addView(options, UiStyle.sizedLayoutParams(host, 44, 44));
                    View download = activity.createIconButton("file_download", 24, "Download episode", new ItemClickListener(this, episode, 3)); download.setTag("episode-download-" + id); row.addView(download, UiStyle.sizedLayoutParams(host, 44, 44));
                    row.setContentDescription(episodeDescription(episode)); row.setOnClickListener(new ItemClickListener(this, episode, 4)); row.setOnLongClickListener(new ItemLongClickListener(this, episode, 1)); row.setOnKeyListener(new MenuKeyListener(this, episode, 1));
                }
                // Tagged after either branch so both layouts can be found by 'episode-' and the
                // id.
                row.setTag("episode-" + ((LibraryItem) visible.get(i)).id);
                LinearLayout.LayoutParams rowParams = UiStyle.matchParentParams();
                UiStyle.setMarginsDp(host, rowParams, 0, 0, 0, activity.isPhoneLayout() ? 10 : 2);
                episodesColumn.addView(row, rowParams);
            }
        }
        // The empty state shows only when the season has no episodes; bottom page controls repeat
        // the top ones under different tags.
        if (visible.isEmpty()) episodesColumn.addView(AudioUtil.emptyState(host, null, "No episodes", "This show has no episodes available."), UiStyle.matchParentParams()); else if (visible.size() > EPISODE_PAGE) addPageControls(visible.size(), pageStart, pageEnd, "bottom");
        // Focus is restored only off phones and while this page is in front.
        if (focusTag != null && !activity.isPhoneLayout() && activity.currentSection() == this) {
            View rebuilt = episodesColumn.findViewWithTag(focusTag);
            if (rebuilt != null) rebuilt.requestFocus();
        }
    }

    /**
     * Adds a label such as 'Episodes 41–80 of 85' with Previous and Next buttons; Previous is
     * disabled on the first page and Next once end reaches total, and a disabled button leaves the
     * focus order and dims to 0.4. position, 'top' or 'bottom', keeps the tags of the two sets
     * apart.
     */
    public final void addPageControls(int total, int start, int end, String position) {
        FlowLayout controls = new FlowLayout(host);
        LinearLayout.LayoutParams labelParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(host, labelParams, 0, 0, 12, 8);
        controls.addView(UiStyle.createLabel(host, "Episodes " + (start + 1) + "–" + end + " of " + total, 14, 500, -6573112), labelParams);
        TextView previous = activity.createSecondaryButton("Previous page", new DetailAction(this, 5)), next = activity.createSecondaryButton("Next page", new DetailAction(this, 6));
        previous.setTag("episode-page-previous-" + position); next.setTag("episode-page-next-" + position);
        previous.setContentDescription("Previous page of episodes"); next.setContentDescription("Next page of episodes");
        AudioUtil.markFocusable(host, previous); AudioUtil.markFocusable(host, next);
        previous.setEnabled(start > 0); previous.setFocusable(start > 0); previous.setAlpha(start > 0 ? 1f : 0.4f);
        next.setEnabled(end < total); next.setFocusable(end < total); next.setAlpha(end < total ? 1f : 0.4f);
        LinearLayout.LayoutParams previousParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(host, previousParams, 0, 0, 8, 8);
        controls.addView(previous, previousParams);
        LinearLayout.LayoutParams nextParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(host, nextParams, 0, 0, 0, 8);
        controls.addView(next, nextParams);
        LinearLayout.LayoutParams controlsParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(host, controlsParams, 0, 8, 0, 12);
        episodesColumn.addView(controls, controlsParams);
    }

    /**
     * Moves pageIndex by delta, clamped to the season's pages, and re-renders; a move that lands
     * on the same page does nothing, e.g. 85 episodes on page 2 with delta +1 stays put.
     */
    public final void changePage(int delta) {
        List visible = (List) episodesBySeason.get(selectedSeason);
        if (visible == null || visible.isEmpty() || released) return;
        int total = Math.max(0, (visible.size() - 1) / EPISODE_PAGE), next = Math.max(0, Math.min(pageIndex + delta, total));
        if (next == pageIndex) return;
        pageIndex = next; renderEpisodes();
        // The new page's first episode goes to an EpisodeActionRunnable queued before the next
        // draw with the generation of the render just done.
        LibraryItem first = (LibraryItem) visible.get(pageIndex * EPISODE_PAGE);
        episodesColumn.getViewTreeObserver().addOnPreDrawListener(new RunWhenDrawn(this, renderGeneration, new EpisodeActionRunnable(this, first, 1)));
    }

    /**
     * Concatenates every season's list in map order into a new flat list; findNextEpisode and the
     * player rely on this order to move across seasons.
     */
    public final ArrayList collectAllEpisodes() {
        ArrayList out = new ArrayList<>();
        Collection lists = episodesBySeason.values();
        Iterator it = lists.iterator();
        while (it.hasNext()) out.addAll((List) it.next());
        return out;
    }

    /**
     * 'Watched' for completed entries, 'In progress' when the duration is zero or less, otherwise
     * a label such as '37% watched' from percentWatched.
     */
    public static String progressLabel(WatchProgress progress) {
        if (progress.completed) return "Watched";
        if (progress.duration <= 0) return "In progress";
        return progress.percentWatched() + "% watched";
    }

    /**
     * Builds the grid and list pair; the button matching gridMode is drawn selected and bright,
     * and each click hands FlagClickListener whether it is the grid button.
     */
    public final LinearLayout renderViewModeToggle() {
        LinearLayout toggle = UiStyle.horizontalRow(host);
        toggle.setBackground(UiStyle.strokedRoundedDrawable(host, -15522246, 8, 1, UiStyle.borderColor));
        UiStyle.setPaddingDp(toggle, 2, 2, 2, 2);
        String[] icons = new String[]{"grid_view", "view_list"};
        for (int i = 0; i < 2; i++) {
            final boolean grid = i == 0;
            boolean on = grid == gridMode;
            FrameLayout button = new FrameLayout(host);
            button.setBackground(UiStyle.stateSelector(
                on ? UiStyle.solidRoundedDrawable(host, UiStyle.glassCard, 6) : new GradientDrawable(),
                UiStyle.solidRoundedDrawable(host, UiStyle.blendAlpha(0.2f, -1646107), 6)));
            UiStyle.makeFocusable(button, 6);
            button.addView(UiStyle.createIconView(host, icons[i], activity.isPhoneLayout() ? 32 : 16, on ?
            -656385 : -6573112),
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            button.setSelected(on);
            button.setContentDescription(grid ? "Episode grid view" : "Episode list view");
            button.setTag(grid ? "episode-grid-view" : "episode-list-view");
            button.setOnClickListener(new FlagClickListener(this, grid));
            toggle.addView(button, UiStyle.sizedLayoutParams(host, activity.isPhoneLayout() ? 64 : 30, activity.isPhoneLayout() ? 64 : 26));
        }
        return toggle;
    }

    /**
     * Creates the page tree: a ScrollView over a frame whose 572dp backdrop sits behind a column
     * of hero, cast and episodes. The hero row is bottom-aligned with a 432dp minimum height off
     * phones, so poster and text rest on the lower part of the backdrop. The views are filled from
     * the list item and loadDetails starts only at the end, because the render methods use these
     * fields.
     */
    @Override
    public final View buildView() {
        scrollView = new ScrollView(host);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setClipChildren(false);
        scrollView.setSmoothScrollingEnabled(true);
        FrameLayout page = new FrameLayout(host);
        page.setClipChildren(false);
        backdropFrame = new FrameLayout(host); backdropFrame.setOutlineProvider(ViewOutlineProvider.BOUNDS); backdropFrame.setClipToOutline(true);
        backdropImage = new ImageView(host); backdropImage.setScaleType(ImageView.ScaleType.CENTER_CROP); backdropImage.setAlpha(0.55f); backdropFrame.addView(backdropImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Two gradient layers over the backdrop darken it toward the left edge and toward the
        // bottom.
        View left = new View(host); left.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{UiStyle.blendAlpha(0.92f, -15918293), UiStyle.blendAlpha(0.55f, -15918293), UiStyle.blendAlpha(0.15f, -15918293)})); backdropFrame.addView(left, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View bottom = new View(host); bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{-15918293, UiStyle.blendAlpha(0.35f, -15918293), UiStyle.blendAlpha(0f, -15918293)})); backdropFrame.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        page.addView(backdropFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiStyle.dpToPxInt(host, 572)));
        contentColumn = UiStyle.verticalLayout(host); contentColumn.setClipChildren(false);
        FrameLayout hero = new FrameLayout(host); hero.setMinimumHeight(activity.isPhoneLayout() ? 0 : UiStyle.dpToPxInt(host, 432));
        LinearLayout heroRow = activity.isPhoneLayout() ? UiStyle.verticalLayout(host) : UiStyle.horizontalRow(host); heroRow.setGravity(activity.isPhoneLayout() ? Gravity.TOP : Gravity.BOTTOM); UiStyle.setPaddingDp(heroRow, activity.isPhoneLayout() ? 16 : 32, activity.isPhoneLayout() ? 20 : 40, activity.isPhoneLayout() ? 16 : 32, 0); heroRow.setClipChildren(false);
        // The poster is clipped to the RoundedOutline shape and raised by an 18dp elevation.
        FrameLayout poster = new FrameLayout(host); poster.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-14013910, -15066598})); poster.setClipToOutline(true); poster.setOutlineProvider(new RoundedOutline(this)); poster.setElevation(UiStyle.dpToPx(host, 18));
        posterImage = AudioUtil.createPoster(host, poster); posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP); poster.addView(posterImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The poster is 190 by 285dp, or 140 by 210 on phones, both in a 2:3 ratio.
        LinearLayout.LayoutParams posterParams = UiStyle.sizedLayoutParams(host, activity.isPhoneLayout() ? 140 : 190, activity.isPhoneLayout() ? 210 : 285);
        UiStyle.setMarginsDp(host, posterParams, 0, 0, activity.isPhoneLayout() ? 0 : 32, activity.isPhoneLayout() ? 18 : 0);
        if (activity.isPhoneLayout()) posterParams.gravity = Gravity.CENTER_HORIZONTAL;
        heroRow.addView(poster, posterParams);
        LinearLayout text = UiStyle.verticalLayout(host); kickerView = UiStyle.singleLine(host, "", 11, 600, -6573112); kickerView.setLetterSpacing(0.12f); text.addView(kickerView);
        titleView = UiStyle.createLabel(host, item.title, activity.isPhoneLayout() ? 28 : 40, 700, -656385); titleView.setMaxLines(2); titleView.setEllipsize(TextUtils.TruncateAt.END); titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        LinearLayout.LayoutParams titleParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, titleParams, 0, 14, 0, 0); text.addView(titleView, titleParams);
        metaRow = new FlowLayout(host); LinearLayout.LayoutParams metaParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, metaParams, 0, 14, 0, 0); text.addView(metaRow, metaParams);
        synopsisView = UiStyle.createLabel(host, "", 13.5f, 400, -2627339); UiStyle.setLineSpacingDp(synopsisView, 20.9f); synopsisView.setMaxLines(activity.isPhoneLayout() ? 5 : 3); synopsisView.setEllipsize(TextUtils.TruncateAt.END); synopsisView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        LinearLayout.LayoutParams synopsisParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, synopsisParams, 0, 14, 0, 0); text.addView(synopsisView, synopsisParams);
        readMoreView = activity.createSecondaryButton("Read more", new DetailAction(this, 0)); AudioUtil.markFocusable(host, readMoreView); readMoreView.setVisibility(View.GONE); text.addView(readMoreView, UiStyle.wrapContentParams());
        retryView = activity.createSecondaryButton("Details unavailable. Retry", new DetailAction(this, 1)); AudioUtil.markFocusable(host, retryView); retryView.setVisibility(View.GONE); text.addView(retryView, UiStyle.matchParentParams());
        actionRow = new FlowLayout(host); actionRow.setClipChildren(false); LinearLayout.LayoutParams actionParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, actionParams, 0, 14, 0, 0); text.addView(actionRow, actionParams);
        infoRow = UiStyle.verticalLayout(host); LinearLayout.LayoutParams infoParams = UiStyle.matchParentParams(); UiStyle.setMarginsDp(host, infoParams, 0, 14, 0, 0); text.addView(infoRow, infoParams);
        heroRow.addView(text, activity.isPhoneLayout() ? UiStyle.matchParentParams() : new LinearLayout.LayoutParams(0, -2, 1));
        hero.addView(heroRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        contentColumn.addView(hero, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        castRow = UiStyle.verticalLayout(host); UiStyle.setPaddingDp(castRow, activity.isPhoneLayout() ? 16 : 32, 0, activity.isPhoneLayout() ? 16 : 32, 0);
        contentColumn.addView(castRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        episodesColumn = UiStyle.verticalLayout(host); UiStyle.setPaddingDp(episodesColumn, activity.isPhoneLayout() ? 16 : 32, 0, activity.isPhoneLayout() ? 16 : 32, 24);
        contentColumn.addView(episodesColumn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        page.addView(contentColumn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // Before details load, the list item's image serves as poster and, softened, as backdrop;
        // an unusable image becomes an empty string.
        String synopsis = this.item.detail, poster2 = this.item.imageUrl;
        String imageUrl = Checks.isUsable(poster2)
            ? (poster2)
            : "";
        ImageLoader.load(imageUrl, posterImage);
        loadBackdrop(imageUrl, true);
        String type = item.type == XtreamContentType.SERIES ? "Series" : "Movie";
        // The kicker reads like 'SERIES · ' plus the connection title; Locale.ROOT keeps
        // upper-casing the same in every locale.
        kickerView.setText((type + " · " + activity.resolveConnectionTitle()).toUpperCase(Locale.ROOT));
        synopsisView.setText(synopsis); synopsisView.setVisibility(synopsis.isEmpty() ? View.GONE : View.VISIBLE); readMoreView.setVisibility(synopsis.length() > 220 ? View.VISIBLE : View.GONE);
        renderMeta(); renderActions(); loadDetails(); return scrollView;
    }

    /**
     * Returns the parent's view rather than scrollView, or null without a parent.
     */
    @Override public final View getView() { return parent != null ? parent.getView() : null; }

    /**
     * Delegates entering to the parent when it has a view; otherwise focuses Play or favorite.
     */
    @Override public final void onEnter() {
        if (parent == null || parent.getView() == null) { focusDefault(); return; } parent.onEnter();
    }

    /**
     * Marks the page released and increments both generations so pending load callbacks and
     * pre-draw tasks hold outdated values, then clears the image tags and stops their animations.
     */
    @Override public final void onPause() {
        released = true;
        loadGeneration++;
        renderGeneration++;
        if (posterImage != null) { posterImage.setTag(null); posterImage.animate().cancel(); }
        if (backdropImage != null) { backdropImage.setTag(null); backdropImage.animate().cancel(); }
    }

    /**
     * Rebuilds Play and, for a series, the episode list from the stores; after onPause both return
     * early because of released.
     */
    @Override public final void onClear() { renderActions(); if (item.type == XtreamContentType.SERIES) renderEpisodes(); }

    /**
     * Only while this page is in front: the query becomes the parent's pending query and this page
     * is popped, so the parent shows it and applies it as if it had been typed there.
     */
    @Override public final void applyQuery(String query) {
        if (parent == null || activity.currentSection() != this) return;
        parent.pendingQuery = query == null ? "" : query; activity.popSection();
    }

    /**
     * Play takes focus when enabled; otherwise favorite does, as for a series whose episodes have
     * not loaded.
     */
    @Override public final void focusDefault() {
        if (playButton != null && playButton.isEnabled()) playButton.requestFocus(); else if (favoriteButton != null) favoriteButton.requestFocus();
    }
    /**
     * Search hint, applied query and key come from the parent, with fixed fallbacks when there is
     * none.
     */
    @Override public final String getSearchHint() { return parent != null ? parent.getSearchHint() : "Search in this section..."; }
    @Override public final String getAppliedQuery() { return parent != null ? parent.getQuery() : ""; }
    @Override public final String getKey() { return parent != null ? parent.getKey() : null; }
    /**
     * Without a parent, a series maps to SERIES and any other item to VOD.
     */
    @Override public final SectionType getContent() { return parent != null ? parent.getContent() : item.type == XtreamContentType.SERIES ? SectionType.SERIES : SectionType.VOD; }
}
