package app.ui;

import app.content.LibraryItem;

/**
 * Receives click, focus and long-press events for library items shown in a list.
 */
public interface ItemActionListener {
    void onItemClicked(LibraryItem item);

    void onItemFocused(LibraryItem item, int position);

    void onItemLongPressed(LibraryItem item, int position);
}
