/*
 * Maps the small integer codes for browse sorting and download states to display strings, and
 * offers two string joins. Every mapping falls back to its first choice for any value not listed,
 * so 0, 1 or out-of-range codes never throw.
 */
package app.accessibility;

/**
 * Labels and icon names of the browse sort choices and the download states, and small text joins.
 */
public final class SortLabels {
    private SortLabels() {
    }

    /**
     * The name of an item sort option (BrowseScreen.sortOrder, 1..7; OneBasedConstants.ordinal maps it
     * to the comparator). Option 1 keeps the provider's order.
     */
    public static String labelFor(int sortOption) {
        switch (sortOption) {
            case 2: return "Recently added";
            case 3: return "Oldest added";
            case 4: return "Title A\u2013Z";
            case 5: return "Title Z\u2013A";
            case 6: return "Highest rated";
            case 7: return "Lowest rated";
            // Covers 1 and anything outside 2..7, for example 0 or 8.
            default: return "Default order";
        }
    }

    /**
     * The icon of the Sort categories button for a category sort mode (BrowseScreen.sortMode): 1
     * source order, 2 by name, 3 by item count.
     */
    public static String iconFor(int categorySortMode) {
        switch (categorySortMode) {
            case 2: return "sort_by_alpha";
            case 3: return "filter_list";
            // Mode 1 and any unknown mode share the generic sort icon.
            default: return "sort";
        }
    }

    /** The name of a category sort mode, as the Sort categories menu lists it. */
    public static String categorySortLabel(int categorySortMode) {
        switch (categorySortMode) {
            case 2: return "Name A\u2013Z";
            case 3: return "Most items";
            // Mode 1 and unknown modes both read as provider order.
            default: return "Provider order";
        }
    }

    /** The name of a download state (DownloadQueue.STATE_*, 1..5), as a download row shows it. */
    public static String stateName(int state) {
        switch (state) {
            case 2: return "DOWNLOADING";
            case 3: return "PAUSED";
            case 4: return "FAILED";
            case 5: return "COMPLETED";
            // State 1 and any unknown state show as QUEUED, so a new state code would also display
            // as queued.
            default: return "QUEUED";
        }
    }

    /** prefix + count + suffix, for example ", 12 items". */
    public static String join(int count, String prefix, String suffix) {
        return prefix + count + suffix;
    }

    /** text followed by the number. */
    public static String concat(String text, int value) {
        // For example, concat("Page ", 3) gives "Page 3"; no separator is added.
        return text + value;
    }
}
