/*
 * Builds a home dashboard for a connected Xtream playlist: a rotating hero card on top and, below
 * it, a column of horizontal rails for continue watching, live favorites, recent live TV, favorite
 * movies and series, the source card and recently added items. Without a playlist it shows a
 * sign-in screen instead. buildView creates the hero before the rail container, and rebuildRails
 * then fills both from the progress, favorites, history and library stores. Library load callbacks
 * reach onItemsLoaded, which refreshes the hero and rails. The heroRotator runnable is posted on
 * the activity's main handler, and onHide stops both the listener and the rotation.
 */
package app.ui;

import static app.playback.events.PlayerErrors.mergeUnique;
import static app.image.ImageLoader.load;
import static app.ui.ContentCache.topItems;
import static app.ui.ContentCache.uniqueItems;
import static app.ui.MotionUtils.animationsEnabled;
import static app.ui.UiStyle.attachFocusHighlight;
import static app.ui.UiStyle.blendAlpha;
import static app.ui.UiStyle.createIconView;
import static app.ui.UiStyle.createLabel;
import static app.ui.UiStyle.createPill;
import static app.ui.UiStyle.createSingleLineLabel;
import static app.ui.UiStyle.dpToPx;
import static app.ui.UiStyle.dpToPxInt;
import static app.ui.UiStyle.horizontalRow;
import static app.ui.UiStyle.makeFocusable;
import static app.ui.UiStyle.matchParentParams;
import static app.ui.UiStyle.setMarginsDp;
import static app.ui.UiStyle.setPaddingDp;
import static app.ui.UiStyle.sizedLayoutParams;
import static app.ui.UiStyle.solidRoundedDrawable;
import static app.ui.UiStyle.verticalLayout;
import static app.ui.UiStyle.wrapContentParams;
import static common.Checks.isUsable;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import app.content.LibraryItem;
import app.content.WatchProgress;
import app.util.AudioUtil;
import com.galtalix.player.R;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class XtreamHomePage extends BaseContentTab implements ContentListener {
    /**
     * Read once in the constructor, so this page keeps its playlist or sign-in layout even if the
     * connection changes later.
     */
    public final boolean hasPlaylist;
    public final WorkspaceActivity workspaceActivity;
    public ScrollView scrollRoot;
    public LinearLayout contentColumn;
    public FrameLayout heroCard;
    public ImageView heroPoster;
    public ImageView heroBackdrop;
    public TextView heroKicker;
    public TextView heroTitle;
    public TextView heroSubtitle;
    public LinearLayout heroDetailsButton;
    public LinearLayout heroDots;
    public LinearLayout railContainer;
    /**
     * Hero slides in display order; loadHeroItems refills the list and showHero indexes into it.
     */
    public final ArrayList<LabeledCategory> heroItems = new ArrayList<>();
    /**
     * Index of the slide on screen. It is kept across reloads and wrapped into range by showHero
     * when the list changes size.
     */
    public int heroIndex;
    /**
     * Posted on the main handler by scheduleHeroRotation and removed in onHide, so at most one
     * delayed run is pending.
     */
    public final Runnable heroRotator = new NavigationAction(this, 0);
    /**
     * First focusable target of the current layout: the first rail row or source card built, or
     * the sign-in button on the empty home. It is reset on every rebuild.
     */
    public View initialFocus;

    public XtreamHomePage(WorkspaceActivity activity) {
        super(activity);
        this.workspaceActivity = activity;
        hasPlaylist = activity.isConnected();
    }

    /**
     * Returns null when there is no playlist, so the sign-in screen gets no key text.
     */
    @Override public String getKey() { return hasPlaylist ? "Advanced search" : null; }
    @Override public SectionType getContent() { return SectionType.DASHBOARD; }
    @Override public String getSearchHint() { return "Search in this playlist..."; }

    /**
     * Wraps each item with an empty label and 0 percent, because these rails show no progress.
     */
    public static ArrayList<QueueItem> toRailItems(ArrayList<LibraryItem> items) {
        ArrayList<QueueItem> railItems = new ArrayList<>();
        for (LibraryItem item : items) {
            railItems.add(new QueueItem(item, "", 0));
        }
        return railItems;
    }

    // Formats the time still to watch, rounded up to whole minutes.
    private static String remainingText(long position, long duration) {
        if (duration > 0L && position < duration) {
            long remaining = duration - Math.max(0L, position);
            // The outer max makes any positive remainder show at least "1m left".
            long minutes = Math.max(1L, remaining / 60000L + (remaining % 60000L == 0L ? 0L : 1L));
            if (minutes >= 60L) {
                long hours = minutes / 60L;
                long rest = minutes % 60L;
                return rest == 0L ? hours + "h left" : hours + "h " + rest + "m left";
            }
            return minutes + "m left";
        }
        return "";
    }

    @Override public View buildView() {
        // Returns before any hero or rail field is set, so these fields stay null on the sign-in
        // screen; onItemsLoaded and focusDefault check for that.
        if (!hasPlaylist) return buildEmptyHome();

        scrollRoot = new ScrollView(activity);
        scrollRoot.setVerticalScrollBarEnabled(false);
        scrollRoot.setClipChildren(false);
        contentColumn = verticalLayout(activity);
        contentColumn.setClipChildren(false);
        scrollRoot.addView(contentColumn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must run before the rails are built, because rebuildRails calls showHero, which uses
        // heroCard and its child views.
        buildHero();

        railContainer = verticalLayout(activity);
        railContainer.setClipChildren(false);
        setPaddingDp(railContainer, 28, 0, 28, 32);
        contentColumn.addView(railContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // railContainer has to exist before this call, since rebuildRails reads its focus and
        // clears its children.
        rebuildRails();
        return scrollRoot;
    }

    /**
     * Stacks layers in the order they are added, so later views draw on top. The stack is the
     * blurred backdrop, a left-to-right shade, a bottom shade, the poster at the top right, the
     * text block along the bottom and the dots at the bottom right. The card is 320dp tall and
     * clipped to its bounds.
     */
    private void buildHero() {
        heroCard = new FrameLayout(activity);
        heroCard.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        heroCard.setClipToOutline(true);

        heroBackdrop = new ImageView(activity);
        heroBackdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The backdrop is dimmed here, and on newer systems showHero also blurs it, so the text
        // over it stays readable.
        heroBackdrop.setAlpha(0.6f);
        heroCard.addView(heroBackdrop, new FrameLayout.LayoutParams(-1, -1));

        View horizontalShade = new View(activity);
        // Opaque on the left, where the text sits, and fading to almost clear on the right so the
        // backdrop shows behind the poster.
        horizontalShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF0D1B2B, blendAlpha(0.70f, 0xFF0D1B2B), blendAlpha(0.05f, 0xFF0D1B2B)}));
        heroCard.addView(horizontalShade, new FrameLayout.LayoutParams(-1, -1));

        View verticalShade = new View(activity);
        // A 160dp band that darkens from the bottom edge upward behind the text block.
        verticalShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xFF0D1B2B, blendAlpha(0f, 0xFF0D1B2B)}));
        heroCard.addView(verticalShade, new FrameLayout.LayoutParams(-1, dpToPxInt(activity, 160), Gravity.BOTTOM));

        FrameLayout poster = new FrameLayout(activity);
        poster.setBackground(solidRoundedDrawable(activity, 0xFF13263A, 12));
        // Clips the poster image to the rounded background so its corners match.
        poster.setClipToOutline(true);
        poster.setElevation(dpToPx(activity, 16));
        heroPoster = new ImageView(activity);
        heroPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.addView(heroPoster, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout.LayoutParams posterParams = new FrameLayout.LayoutParams(dpToPxInt(activity, 164),
                dpToPxInt(activity, 246), Gravity.END | Gravity.TOP);
        posterParams.setMargins(0, dpToPxInt(activity, 24), dpToPxInt(activity, 96), 0);
        heroCard.addView(poster, posterParams);

        LinearLayout text = verticalLayout(activity);
        setPaddingDp(text, 28, 0, 28, 30);
        heroKicker = createSingleLineLabel(activity, "", 11, 600, 0xFFBBBFCA);
        heroKicker.setLetterSpacing(0.14f);
        text.addView(heroKicker);

        heroTitle = createLabel(activity, "", 43.52f, 700, 0xFFF5FBFF);
        heroTitle.setMaxLines(2);
        heroTitle.setMaxWidth(dpToPxInt(activity, 700));
        heroTitle.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = wrapContentParams();
        setMarginsDp(activity, titleParams, 0, 12, 0, 0);
        text.addView(heroTitle, titleParams);

        heroSubtitle = createPill(activity, "", 0xFFBBBFCA, 500);
        LinearLayout.LayoutParams subtitleParams = wrapContentParams();
        setMarginsDp(activity, subtitleParams, 0, 10, 0, 0);
        text.addView(heroSubtitle, subtitleParams);

        LinearLayout buttons = horizontalRow(activity);
        heroDetailsButton = AudioUtil.actionButton(activity, "info", "Details", null,
                new NavigationAction(this, 5));
        buttons.addView(heroDetailsButton, sizedLayoutParams(activity, -2, 38));
        LinearLayout.LayoutParams buttonParams = wrapContentParams();
        setMarginsDp(activity, buttonParams, 0, 16, 0, 0);
        text.addView(buttons, buttonParams);
        heroCard.addView(text, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

        heroDots = horizontalRow(activity);
        FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END);
        dotsParams.setMargins(0, 0, dpToPxInt(activity, 148), dpToPxInt(activity, 18));
        heroCard.addView(heroDots, dotsParams);

        contentColumn.addView(heroCard, new LinearLayout.LayoutParams(-1, dpToPxInt(activity, 320)));
    }

    /**
     * Fills the slides in three stages. First come merged movie and episode progress entries,
     * labelled as continue watching. Then come movie and then series favorites, but only while the
     * list holds fewer than 6 entries. Last, only if fewer than 3 slides exist by then, recently
     * added movies are appended. The break ends the inner loop only, but the series loop then
     * stops at its first check, so favorites never take the list past 6.
     */
    public final void loadHeroItems() {
        heroItems.clear();
        for (WatchProgress progress : (ArrayList<WatchProgress>) mergeUnique(
                activity.progressStore.progressById(XtreamContentType.MOVIE).values(),
                activity.progressStore.progressById(XtreamContentType.EPISODE).values(), 3)) {
            heroItems.add(new LabeledCategory(progress.item,
                    (progress.item.type == XtreamContentType.EPISODE ? "Episode" : "Movie") + "  ·  Continue watching"));
        }
        for (XtreamContentType type : new XtreamContentType[]{XtreamContentType.MOVIE, XtreamContentType.SERIES}) {
            for (LibraryItem item : (ArrayList<LibraryItem>) activity.favoritesStore.readEntries(type)) {
                if (heroItems.size() >= 6) break;
                heroItems.add(new LabeledCategory(item, (type == XtreamContentType.SERIES ? "Series" : "Movie")
                        + "  ·  Favorite"));
            }
        }
        // The fallback runs only for sparse lists, and it can take the list past 3 slides.
        if (heroItems.size() < 3) {
            for (LibraryItem item : (ArrayList<LibraryItem>) topItems(3, uniqueItems(activity.libraryRepo.itemsFor(XtreamContentType.MOVIE)))) {
                heroItems.add(new LabeledCategory(item, "Movie  ·  Recently added"));
            }
        }
    }

    /**
     * Rebuilds every rail from the stores. Rails are added in a fixed order, and each one is
     * skipped when its preference is off (each defaults to on) or it has no items. The first rail
     * or card added becomes initialFocus.
     */
    public final void rebuildRails() {
        // Read before removeAllViews, because removing the views drops the focus. This lets focus
        // return to the new first rail only when the user was already inside the rails.
        boolean keepInitialFocus = railContainer.hasFocus();
        loadHeroItems();
        // Reapplies the stored index against the newly loaded slide list, which shows the hero
        // again or hides it when the list is empty.
        showHero(heroIndex);
        railContainer.removeAllViews();
        initialFocus = null;

        List<WatchProgress> continueItems = mergeUnique(
                activity.progressStore.progressById(XtreamContentType.MOVIE).values(),
                activity.progressStore.progressById(XtreamContentType.EPISODE).values(), 20);
        // Both conditions are needed: a rail with no items is never added, even when its
        // preference is on.
        if (activity.appPrefs.prefs.getBoolean("rail_continue", true) && !continueItems.isEmpty()) {
            ArrayList<QueueItem> railItems = new ArrayList<>();
            for (WatchProgress progress : continueItems) {
                // Unlike the other rails, each card here carries a remaining-time label and a
                // watched percentage.
                railItems.add(new QueueItem(progress.item, remainingText(progress.position, progress.duration), progress.percentWatched()));
            }
            addRail("Continue Watching", railItems, false, null);
        }

        ArrayList<LibraryItem> favoriteLive = activity.favoritesStore.readEntries(XtreamContentType.LIVE);
        if (activity.appPrefs.prefs.getBoolean("rail_live_favorites", true) && !favoriteLive.isEmpty()) {
            addRail("Live now on your favorites", toRailItems(favoriteLive), true,
                    new NavigationAction(this, 1));
        }

        ArrayList<LibraryItem> recentLive = activity.historyStore.readEntries(XtreamContentType.LIVE);
        if (activity.appPrefs.prefs.getBoolean("rail_recent_live", true) && !recentLive.isEmpty()) {
            addRail("Recently watched live TV", toRailItems(recentLive), true,
                    new NavigationAction(this, 2));
        }

        // Copied into a new list so that adding the series favorites does not change the list
        // returned for movies.
        ArrayList<LibraryItem> favoriteVod = new ArrayList<>(activity.favoritesStore.readEntries(XtreamContentType.MOVIE));
        favoriteVod.addAll(activity.favoritesStore.readEntries(XtreamContentType.SERIES));
        if (activity.appPrefs.prefs.getBoolean("rail_favorite_vod", true) && !favoriteVod.isEmpty()) {
            addRail("Favorite movies & series", toRailItems(favoriteVod), false,
                    new NavigationAction(this, 3));
        }

        // Depends only on its preference and always shows a single card for the current
        // connection.
        if (activity.appPrefs.prefs.getBoolean("rail_sources", true)) {
            LinearLayout header = AudioUtil.createRailHeader(activity, "Recently Used Sources", 1, "See all", new NavigationAction(this, 7));
            LinearLayout.LayoutParams headerParams = matchParentParams();
            // Like addRail, the first header in the container gets a 14dp top margin and every
            // later one 30dp.
            setMarginsDp(activity, headerParams, 2, railContainer.getChildCount() == 0 ? 14 : 30, 0, 12);
            railContainer.addView(header, headerParams);
            LinearLayout card = verticalLayout(activity);
            FrameLayout cardArt = new FrameLayout(activity);
            GradientDrawable artBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{0xFF27314A, 0xFF1A1F2B});
            artBg.setCornerRadius(dpToPx(activity, 12));
            artBg.setStroke(Math.max(1, dpToPxInt(activity, 1)), 0x0DFFFFFF);
            cardArt.setBackground(artBg);
            cardArt.addView(createIconView(activity, "cloud", 44, 0xFF5B8BD9), new FrameLayout.LayoutParams(-1, -1));
            CheckIcon more = createIconView(activity, "more_vert", 18, 0xFF9BB3C8);
            cardArt.addView(more, new FrameLayout.LayoutParams(dpToPxInt(activity, 28), dpToPxInt(activity, 28), Gravity.END | Gravity.TOP));
            card.addView(cardArt, sizedLayoutParams(activity, 170, 96));
            TextView cardTitle = createSingleLineLabel(activity, activity.resolveConnectionTitle(), 14, 600, 0xFFF5FBFF);
            LinearLayout.LayoutParams cardTitleParams = sizedLayoutParams(activity, 170, -2);
            setMarginsDp(activity, cardTitleParams, 2, 10, 0, 0);
            card.addView(cardTitle, cardTitleParams);
            TextView cardSubtitle = createSingleLineLabel(activity, "Xtream", 12, 400, 0xFF9BB3C8);
            LinearLayout.LayoutParams cardSubtitleParams = wrapContentParams();
            setMarginsDp(activity, cardSubtitleParams, 2, 3, 0, 0);
            card.addView(cardSubtitle, cardSubtitleParams);
            // Only the art frame takes focus and clicks, and the card column is made unfocusable,
            // so remote navigation stops on the artwork while the highlight is applied to the
            // whole card.
            makeFocusable(cardArt, 12);
            card.setFocusable(false);
            cardArt.setOnClickListener(v -> new NavigationAction(this, 7).run());
            attachFocusHighlight(cardArt, card);
            LinearLayout cardRow = horizontalRow(activity);
            cardRow.addView(card);
            railContainer.addView(cardRow, matchParentParams());
            // Chosen only when no rail was added above, so an earlier rail keeps priority.
            if (initialFocus == null) initialFocus = cardArt;
        }

        // Added last, below the source card, and also called from onItemsLoaded when only the hero
        // is refreshed.
        addRecentlyAddedRail();
        if (keepInitialFocus && initialFocus != null) initialFocus.requestFocus();
    }

    public final void addRecentlyAddedRail() {
        // Takes up to 12 movies and 8 series, each passed through uniqueItems, then passes the
        // combined list through topItems with 20.
        ArrayList<LibraryItem> recent = new ArrayList<>(topItems(12, uniqueItems(activity.libraryRepo.itemsFor(XtreamContentType.MOVIE))));
        recent.addAll(topItems(8, uniqueItems(activity.libraryRepo.itemsFor(XtreamContentType.SERIES))));
        recent = topItems(20, recent);
        if (activity.appPrefs.prefs.getBoolean("rail_recently_added", true) && !recent.isEmpty()) {
            addRail("Recently Added on Xtream", toRailItems(recent), false,
                    new NavigationAction(this, 6)).setTag("rail-recently-added");
        }
    }

    /**
     * Adds a header and then a horizontal grid to railContainer and returns the grid. Live rails
     * use the wider 220 card setting, and others use 172. The header gets a See all link only when
     * a seeAll action is given.
     */
    public final HorizontalGridView addRail(String title, ArrayList<QueueItem> items, boolean live, Runnable seeAll) {
        LinearLayout header = AudioUtil.createRailHeader(activity, title, items.size(),
                seeAll != null ? "See all" : null, seeAll);
        LinearLayout.LayoutParams headerParams = matchParentParams();
        setMarginsDp(activity, headerParams, 2, railContainer.getChildCount() == 0 ? 14 : 30, 0, 12);
        railContainer.addView(header, headerParams);

        HorizontalGridView row = AudioUtil.createHorizontalGrid(activity);
        RowAdapter adapter = new RowAdapter(activity, live, live ? 220 : 172, new SelectionBuilder(this, live));
        ArrayList<QueueItem> current = adapter.rows;
        // Only replace the adapter's items when they differ from the new ones.
        boolean same = current.size() == items.size();
        for (int i = 0; same && i < current.size(); i++) {
            QueueItem old = current.get(i);
            QueueItem next = items.get(i);
            // Items count as equal only when percent, label and the wrapped library item all
            // match. Any one mismatch replaces the whole list and notifies the adapter.
            if (old.percent != next.percent || !old.label.equals(next.label)
                    || !EpisodeListAdapter.sameItems(Collections.singletonList(old.item), Collections.singletonList(next.item))) {
                same = false;
            }
        }
        if (!same) {
            current.clear();
            current.addAll(items);
            adapter.notifyDataSetChanged();
        }
        row.setAdapter(adapter);
        // The row height adds the card height to room for the header area. Example: a live rail on
        // a phone is 124 + 80 = 204dp, and a non-live rail elsewhere is 258 + 64 = 322dp.
        int cardHeight = Math.round(live ? 123.75f : 258f);
        railContainer.addView(row, new LinearLayout.LayoutParams(-1, dpToPxInt(activity, (activity.isPhoneLayout() ? 80 : 64) + cardHeight)));
        if (initialFocus == null) initialFocus = row;
        return row;
    }

    public final void scheduleHeroRotation() {
        // Removing the pending callback first means repeated calls, from onSearchCleared,
        // onItemsLoaded and the rotator itself, leave at most one rotation queued.
        activity.mainHandler.removeCallbacks(heroRotator);
        // Nothing is queued with a single slide or when animations are off. In both cases the
        // removal above has already cancelled any earlier run.
        if (heroItems.size() > 1 && animationsEnabled(activity)) {
            activity.mainHandler.postDelayed(heroRotator, 8000);
        }
    }

    /**
     * Shows the slide at the given index, wrapped into range, or hides the whole card when there
     * are no slides.
     */
    public final void showHero(int index) {
        if (heroItems.isEmpty()) {
            heroCard.setVisibility(View.GONE);
            return;
        }
        heroCard.setVisibility(View.VISIBLE);
        // Adding the size first lets index -1 wrap to the last slide. Example: with 4 slides, -1
        // gives 3 and 4 gives 0.
        heroIndex = (heroItems.size() + index) % heroItems.size();
        LabeledCategory slide = heroItems.get(heroIndex);
        heroKicker.setText(slide.label.toUpperCase(Locale.ROOT));
        heroTitle.setText(slide.category.title);
        heroSubtitle.setText(activity.resolveConnectionTitle());
        String imageUrl = slide.category.imageUrl;
        // Unusable URLs are replaced by an empty string, which is passed to both loads and hides
        // the poster frame below.
        if (!isUsable(imageUrl)) imageUrl = "";
        load(imageUrl, heroBackdrop);
        load(imageUrl, heroPoster);
        ((View) heroPoster.getParent()).setVisibility(imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        // RenderEffect exists only from API 31, so older devices get just the dimmed backdrop.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            heroBackdrop.setRenderEffect(RenderEffect.createBlurEffect(dpToPx(activity, 30), dpToPx(activity, 30), Shader.TileMode.CLAMP));
        }

        // Rebuilt on every call, so only the active dot is drawn 18dp wide and the others 6dp. The
        // 999 corner radius makes them pills. Dots are shown only when there are at least two
        // slides.
        heroDots.removeAllViews();
        if (heroItems.size() > 1) {
            for (int i = 0; i < heroItems.size(); i++) {
                View dot = new View(activity);
                boolean active = i == heroIndex;
                dot.setBackground(solidRoundedDrawable(activity, active ? 0xFFF5FBFF : blendAlpha(0.3f, 0xFFF5FBFF), 999));
                LinearLayout.LayoutParams params = sizedLayoutParams(activity, active ? 18 : 6, 6);
                setMarginsDp(activity, params, 3, 0, 3, 0);
                heroDots.addView(dot, params);
            }
        }
    }

    /**
     * Shows artwork for the phone or landscape layout under a centered wordmark, heading, hint and
     * sign-in button. The button becomes initialFocus so focusDefault can reach it.
     */
    private View buildEmptyHome() {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xFF07111F);
        ImageView art = new ImageView(activity);
        art.setImageResource(activity.isPhoneLayout() ? R.drawable.galtalix_signal_portrait : R.drawable.galtalix_signal_landscape);
        art.setScaleType(ImageView.ScaleType.CENTER_CROP);
        art.setAlpha(0.65f);
        // The artwork is decorative, so accessibility services skip it.
        art.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        root.addView(art, new FrameLayout.LayoutParams(-1, -1));

        ScrollView scroll = new ScrollView(activity);
        // Fills the viewport so the centered column stays in the middle on tall screens and can
        // still scroll on short ones.
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        LinearLayout column = verticalLayout(activity);
        column.setGravity(Gravity.CENTER);
        setPaddingDp(column, 32, 40, 32, 40);
        ImageView wordmark = new ImageView(activity);
        wordmark.setImageResource(R.drawable.galtalix_wordmark);
        wordmark.setContentDescription("GALTALIX");
        wordmark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(wordmark, sizedLayoutParams(activity, 260, 100));

        TextView heading = createLabel(activity, "Your library", 30, 700, 0xFFF5FBFF);
        heading.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams headingParams = matchParentParams();
        setMarginsDp(activity, headingParams, 0, 24, 0, 0);
        column.addView(heading, headingParams);
        TextView detail = createLabel(activity, "Sign in with your Xtream Codes account.", 18, 400, 0xFFD7E8F5);
        detail.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams detailParams = matchParentParams();
        setMarginsDp(activity, detailParams, 0, 10, 0, 0);
        column.addView(detail, detailParams);
        TextView login = activity.createPrimaryButton("Sign in", new NavigationAction(this, 4));
        LinearLayout.LayoutParams loginParams = sizedLayoutParams(activity, 220, -2);
        setMarginsDp(activity, loginParams, 0, 28, 0, 0);
        column.addView(login, loginParams);
        initialFocus = login;
        scroll.addView(column, new FrameLayout.LayoutParams(-1, -1));
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    /**
     * Tries, in order, the hero Details button while the hero is visible, then initialFocus, then
     * the sidebar's dashboard entry. On the sign-in screen the hero fields are null, so the first
     * branch is skipped.
     */
    @Override public void focusDefault() {
        if (heroDetailsButton != null && heroCard != null && heroCard.getVisibility() == View.VISIBLE) {
            heroDetailsButton.requestFocus();
        } else if (initialFocus != null) {
            initialFocus.requestFocus();
        } else {
            View dashboard = activity.sidebarItems.get(SectionType.DASHBOARD);
            if (dashboard != null) dashboard.requestFocus();
        }
    }

    @Override public void applyQuery(String query) {
        // Queries shorter than 3 characters after trimming are ignored. Each accepted query pushes
        // a new search panel rather than reusing one.
        if (query != null && query.trim().length() >= 3) {
            SearchPanel panel = new SearchPanel(activity);
            String trimmed = query.trim();
            panel.query = trimmed == null ? "" : trimmed.trim();
            activity.pushSection(panel);
        }
    }

    /**
     * Pairs with onHide: this adds the listener and restarts the rotation that onHide removes.
     */
    @Override public void onSearchCleared() {
        if (!hasPlaylist) return;
        // Registers for load callbacks before starting loads, so a load that finishes at once
        // still reaches onItemsLoaded. Types already in itemsByType are not loaded again.
        activity.libraryRepo.addListener(this);
        for (XtreamContentType type : new XtreamContentType[]{XtreamContentType.MOVIE, XtreamContentType.SERIES}) {
            if (!activity.libraryRepo.itemsByType.containsKey(type)) activity.libraryRepo.loadItems(type, false, this);
        }
        scheduleHeroRotation();
    }

    @Override public void onItemsLoaded(XtreamContentType type, List items, boolean complete) {
        // A null container means the sign-in screen or a view not yet built, so there is nothing
        // to refresh.
        if (railContainer == null) return;
        // Only movie and series loads feed the hero and the recently added rail, so other types
        // are ignored.
        if (type != XtreamContentType.MOVIE && type != XtreamContentType.SERIES) return;
        // While the user is inside a rail, tearing the rails down would lose their focus and
        // scroll position. So only the hero is refreshed, and the recently-added rail is appended
        // if it is not there yet. Otherwise everything is rebuilt. Either way the rotation is
        // scheduled again, as the hero may now have more than one slide.
        if (railContainer.hasFocus()) {
            loadHeroItems();
            showHero(heroIndex);
            if (railContainer.findViewWithTag("rail-recently-added") == null) addRecentlyAddedRail();
        } else {
            rebuildRails();
        }
        scheduleHeroRotation();
    }

    /**
     * Rebuilds only with a playlist, because the sign-in screen has no rails to rebuild.
     */
    @Override public void onClear() {
        if (hasPlaylist) rebuildRails();
    }

    @Override public void onTypeChanged(XtreamContentType type) {}

    /**
     * Stops library callbacks and cancels any queued rotation, so a hidden page does not rebuild
     * views or switch slides.
     */
    @Override public void onHide() {
        activity.libraryRepo.removeListener(this);
        activity.mainHandler.removeCallbacks(heroRotator);
    }

    /**
     * Pausing is treated like hiding. Callbacks and rotation start again only through
     * onSearchCleared.
     */
    @Override public void onPause() { onHide(); }
}
