package app.util;

import java.util.Comparator;

/**
 * Comparators selected by kind.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            // 13 and 20: browse category entries (app.ui.FacetItem), by name A-Z and by item
            // count, largest first.
            case 13:
                return String.CASE_INSENSITIVE_ORDER.compare(((app.ui.FacetItem) a).label, ((app.ui.FacetItem) b).label);
            case 20:
                return Integer.compare(((app.ui.FacetItem) b).count, ((app.ui.FacetItem) a).count);
            // 14..19: library items for the sort options 2..7 (app.accessibility.SortLabels).
            // 12 (recently added, ContentCache.topItems) is 14: newest added first.
            case 12:
            case 14:
                return Long.compare(((app.content.LibraryItem) b).added, ((app.content.LibraryItem) a).added);
            case 15:
                return Long.compare(((app.content.LibraryItem) a).added, ((app.content.LibraryItem) b).added);
            case 16:
                return String.CASE_INSENSITIVE_ORDER.compare(((app.content.LibraryItem) a).title, ((app.content.LibraryItem) b).title);
            case 17:
                return String.CASE_INSENSITIVE_ORDER.compare(((app.content.LibraryItem) b).title, ((app.content.LibraryItem) a).title);
            case 18:
                return Double.compare(app.ui.BrowseScreen.parseRating((app.content.LibraryItem) b),
                        app.ui.BrowseScreen.parseRating((app.content.LibraryItem) a));
            case 19:
                return Double.compare(app.ui.BrowseScreen.parseRating((app.content.LibraryItem) a),
                        app.ui.BrowseScreen.parseRating((app.content.LibraryItem) b));
            // 21: library items, greater = added later (ties: greater id).
            case 21: {
                app.content.LibraryItem first = (app.content.LibraryItem) a;
                app.content.LibraryItem second = (app.content.LibraryItem) b;
                int byAdded = Long.compare(first.added, second.added);
                return byAdded != 0 ? byAdded : Integer.compare(first.id, second.id);
            }
            // 6: watch progress, most recently updated first (continue watching).
            case 6:
                return Long.compare(((app.content.WatchProgress) b).updatedAt, ((app.content.WatchProgress) a).updatedAt);
            // 8: cache files, newest modification time first (ContentTask keeps the first 8).
            case 8:
                return Long.compare(((java.io.File) b).lastModified(), ((java.io.File) a).lastModified());
            // 11: cache files, least recently used (oldest modification time) first.
            case 11:
                return Long.compare(((java.io.File) a).lastModified(), ((java.io.File) b).lastModified());
            // 9: watch progress rows (JSON, backup import), most recently updated first.
            case 9:
                return Long.compare(((org.json.JSONObject) b).optLong("updatedAt"), ((org.json.JSONObject) a).optLong("updatedAt"));
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
