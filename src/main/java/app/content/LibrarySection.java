/*
 * Holds a section title, trimmed or "Uncategorized" when null or blank, and a read-only copy of
 * its LibraryItem list.
 */
package app.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LibrarySection {
    public final String title;
    public final List items;

    public LibrarySection(String title, List<LibraryItem> list) {
        this.title = (title == null || title.trim().isEmpty()) ? "Uncategorized" : title.trim();
        this.items = Collections.unmodifiableList(new ArrayList(list));
    }
}
