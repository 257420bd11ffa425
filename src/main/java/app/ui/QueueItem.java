/*
 * An immutable queue entry that pairs a library item with a display label and a progress
 * percentage.
 */
package app.ui;

import app.content.LibraryItem;

public final class QueueItem {
    public final LibraryItem item;
    public final String label;
    public final int percent;

    public QueueItem(LibraryItem item, String label, int percent) {
        this.item = item;
        this.label = label == null ? "" : label;
        // Clamped to the range 0..100, so 130 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
    }
}
