/*
 * Pairs a LibraryItem with a display label. NavigationAction reads the category of the hero entry
 * at heroIndex.
 */
package app.ui;

import app.content.LibraryItem;

public final class LabeledCategory {
    public final LibraryItem category;
    public final String label;

    public LabeledCategory(final LibraryItem item, final String name) {
        category = item;
        label = name;
    }
}
