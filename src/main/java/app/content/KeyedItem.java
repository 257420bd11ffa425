/*
 * Pairs a LibraryItem with a string key, storing a null key as an empty string.
 */
package app.content;

public final class KeyedItem {
    public final String key;
    public final LibraryItem item;

    public KeyedItem(LibraryItem libraryItem, String key) {
        this.key = key == null ? "" : key;
        this.item = libraryItem;
    }
}
