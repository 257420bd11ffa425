package app.ui;

import android.view.View;

import app.content.LibraryItem;

import java.util.ArrayList;

/**
 * Applies one search (SearchTask kind 1) to the Search page on the UI thread. Results of an older
 * request, or for a hidden or released page, are dropped.
 */
public final class SearchResultsUpdater implements Runnable {
    public final SearchPanel panel;
    public final int requestId;
    public final ArrayList<LibraryItem> results;
    /** More than 300 titles matched; only the first 300 are shown. */
    public final boolean capped;
    /** An enabled type was still loading when the search started. */
    public final boolean loading;
    /** An enabled type failed to load. */
    public final boolean failed;

    public SearchResultsUpdater(SearchPanel panel, int requestId, ArrayList<LibraryItem> results, boolean capped,
            boolean loading, boolean failed) {
        this.panel = panel;
        this.requestId = requestId;
        this.results = results;
        this.capped = capped;
        this.loading = loading;
        this.failed = failed;
    }

    @Override
    public final void run() {
        SearchPanel panel = this.panel;
        // The request id must match the panel's current one, so only the latest search can write
        // to the panel.
        if (!panel.active || panel.destroyed || requestId != panel.requestId) {
            return;
        }
        // searchTask is cleared only for the current request, so a newer task's reference is never
        // lost.
        panel.searchTask = null;
        panel.resultsAdapter.setItems(results);
        panel.emptyNote.setText("First 300 results");
        panel.emptyNote.setVisibility(capped ? View.VISIBLE : View.GONE);
        if (results.isEmpty()) {
            // With no results, loading takes priority over failed: if both are true, the title
            // reads Searching... and the hint mentions the library still loading.
            panel.titleText.setText(loading ? "Searching..." : failed ? "Some sections could not load" : "No results");
            panel.hintText.setText(loading ? "The library is still loading."
                    : failed ? "Retry to search them as well." : "Try another title or turn on more content types.");
            panel.hintContainer.setVisibility(View.VISIBLE);
        } else {
            panel.hintContainer.setVisibility(View.GONE);
        }
    }
}
