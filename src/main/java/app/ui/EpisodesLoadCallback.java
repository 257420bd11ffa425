/*
 * Delivers a detail page's info result to that page. A generation check against
 * page.loadGeneration makes any callback from an older load, or for a released page, do nothing. A
 * movie result is stored and bound. A series result is grouped into seasons and sorted, and
 * page.episodesBySeason is refilled; the season of the next episode is chosen, then the details
 * bind and the episodes render. onError makes the request possible again and shows Retry.
 */
package app.ui;

import android.view.View;

import app.content.ItemGroup;
import app.content.LibraryItem;
import app.content.MovieDetails;
import app.content.NetworkClient;
import app.util.AudioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Receives a detail page's get_vod_info (mode 0, a MovieDetails) or get_series_info (mode 1, an
 * ItemGroup) result on the main thread. A result for a released page or an older request is
 * dropped.
 */
public final class EpisodesLoadCallback {
    public final ContentDetailPage page;
    public final int generation;
    public final int mode;

    public EpisodesLoadCallback(ContentDetailPage page, int generation, int mode) {
        this.page = page;
        this.generation = generation;
        this.mode = mode;
    }

    public final boolean isCurrent() {
        // A callback is current only while the page is not released and no newer load has changed
        // loadGeneration since this callback was created.
        return !page.released && generation == page.loadGeneration;
    }

    public final void onLoaded(Object result) {
        if (!isCurrent()) return;
        if (mode == 0) {
            page.details = (MovieDetails) result;
            page.bindDetails();
            return;
        }
        ItemGroup group = (ItemGroup) result;
        page.seriesInfo = group;
        page.details = group.header;
        // Seasons in numeric order (non-numeric keys after them), episodes in the order given.
        LinkedHashMap bySeason = new LinkedHashMap<>();
        // The LinkedHashMap keeps seasons in first-seen order, and Collections.sort is stable, so
        // keys that tie (all non-numeric ones) stay in the order they first appeared.
        for (Object o : group.items) {
            LibraryItem episode = (LibraryItem) o;
            String key = ContentDetailPage.seasonKey(episode);
            List list = (List) bySeason.get(key);
            if (list == null) {
                list = new ArrayList<>();
                bySeason.put(key, list);
            }
            list.add(episode);
        }
        ArrayList keys = new ArrayList<>(bySeason.keySet());
        // Example: the keys " 10", "2" and "x" map to 10, 2 and Long.MAX_VALUE, giving the order
        // 2, 10, x.
        Collections.sort(keys, (a, b) -> Long.compare(seasonNumber((String) a), seasonNumber((String) b)));
        page.episodesBySeason.clear();
        for (Object key : keys) page.episodesBySeason.put(key, bySeason.get(key));
        // The season and page of the episode Play would start.
        page.selectSeasonFor(page.findNextEpisode());
        // Details bind only after the season has been selected, so the render that follows starts
        // at that season.
        page.bindDetails();
        page.renderEpisodes();
    }

    /**
     * Lets Retry load again and shows it; a series also replaces its skeleton rows with the reason.
     */
    public final void onError(Exception error) {
        if (!isCurrent()) return;
        page.episodesRequested = false;
        page.retryView.setVisibility(View.VISIBLE);
        if (mode == 1) {
            // The column is emptied first so the empty state replaces the skeleton rows instead of
            // being appended after them.
            page.episodesColumn.removeAllViews();
            page.episodesColumn.addView(AudioUtil.emptyState(page.host, null, "Episodes unavailable",
                    NetworkClient.errorMessage(error)), UiStyle.matchParentParams());
        }
    }

    /** Numeric seasons sort by value; any other key sorts after them. */
    public static long seasonNumber(String key) {
        try {
            // The key must not be null; surrounding spaces are ignored, so " 3 " sorts as 3.
            return Long.parseLong(key.trim());
        } catch (NumberFormatException e) {
            // Every key that is not a whole number, such as "Specials", maps to the same maximum
            // and so sorts after all numbered seasons.
            return Long.MAX_VALUE;
        }
    }
}
