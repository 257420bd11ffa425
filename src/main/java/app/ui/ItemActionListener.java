package app.ui;

import app.content.LibraryItem;

/**
 * Receives click, remove, "more" and long-press (options) events for library items shown in a list.
 */
public interface ItemActionListener {
    void onItemSelected(LibraryItem item);

    void onRemove(LibraryItem item, int position);

    void onMore(LibraryItem item, int position);

    void onItemOptions(LibraryItem item, int position);
}
