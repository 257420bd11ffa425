/*
 * Filters library content off the UI thread for one of two owners, chosen by kind. Both loops
 * check the thread's interrupt flag on every item and return without posting anything, so a
 * cancelled search leaves the screen untouched. Otherwise the result is posted through
 * runOnUiThread together with requestId, replaceResults and animate. Titles are lower-cased with
 * Locale.ROOT before the contains check, while the query is used as given.
 */
package app.ui;

import app.content.LibraryItem;
import app.content.LibrarySection;
import app.util.SortComparator;
import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Background filtering: kind 0 keeps the top 30 items per content type, any other kind
 * collects up to 300 title matches; results are posted back on the UI thread.
 */
public final class SearchTask implements Runnable {
    public final int kind;
    public final BaseContentTab owner;
    public final Object data;
    public final String query;
    public final int requestId;
    public final boolean animate;
    public final boolean replaceResults;

    public SearchTask(BaseContentTab owner, Object data, String query, int requestId, boolean replaceResults, boolean animate, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.query = query;
        this.requestId = requestId;
        this.replaceResults = replaceResults;
        this.animate = animate;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RecentlyAddedSection recentlyAdded = (RecentlyAddedSection) owner;
                EnumMap byType = (EnumMap) this.data, recent = new EnumMap(XtreamContentType.class);
                Comparator<LibraryItem> cmp = new SortComparator(21);
                for (XtreamContentType type : RecentlyAddedSection.CONTENT_TYPES) {
                    // The queue's head is the least item under cmp, so a new item replaces it only
                    // when it compares greater, which keeps the 30 greatest.
                    PriorityQueue<LibraryItem> top = new PriorityQueue<>(30, cmp);
                    // Items are deduplicated by id within each type, so an item listed in several
                    // sections is counted once.
                    HashSet<Object> seen = new HashSet<>();
                    for (LibrarySection section : (List<LibrarySection>) byType.get(type))
                        for (LibraryItem item : (List<LibraryItem>) section.items) {
                            if (Thread.currentThread().isInterrupted()) return;
                            // An empty query keeps every item.
                            if (seen.add(item.id) && (query.isEmpty() || item.title.toLowerCase(Locale.ROOT).contains(query))) {
                                if (top.size() < 30) top.offer(item);
                                else if (cmp.compare(item, top.peek()) > 0) {
                                    top.poll();
                                    top.offer(item);
                                }
                            }
                        }
                    ArrayList<LibraryItem> items = new ArrayList<>(top);
                    // Sorting in reverse of cmp puts the greatest item first.
                    Collections.sort(items, (a, b) -> cmp.compare(b, a));
                    recent.put(type, items);
                }
                recentlyAdded.activity.runOnUiThread(
                        new SectionsRefresher(recentlyAdded, requestId, recent, replaceResults, animate));
                break;
            default:
                SearchPanel panel = (SearchPanel) owner;
                ArrayList<LibrarySection> sections = (ArrayList) this.data;
                ArrayList<LibraryItem> results = new ArrayList<>();
                HashSet<Long> seen = new HashSet<>();
                boolean capped = false;
                outer:
                for (LibrarySection section : sections)
                    for (LibraryItem item : (List<LibraryItem>) section.items) {
                        if (Thread.currentThread().isInterrupted()) return;
                        if (!item.title.toLowerCase(Locale.ROOT).contains(query)
                                || !seen.add((((long) item.type.ordinal()) << 32) | (item.id & 0xffffffffL))) {
                            continue;
                        }
                        // The cap is checked only when a further distinct match turns up after 300
                        // are held, so capped means more than 300 matches exist.
                        if (results.size() == 300) {
                            capped = true;
                            break outer;
                        }
                        results.add(item);
                    }
                panel.activity.runOnUiThread(
                        new SearchResultsUpdater(panel, requestId, results, capped, replaceResults, animate));
                break;
        }
    }
}
