/*
 * Describes one library entry and normalizes its fields once in the constructor, so readers never
 * see null strings or a negative timestamp.
 */
package app.content;

import com.galtalix.player.data.XtreamContentType;

public final class LibraryItem {
    public final XtreamContentType type;
    public final String title;
    public final int id;
    public final String categoryId;
    public final String imageUrl;
    public final String detail;
    public final String extension;
    public final String rating;
    public final long added;

    public LibraryItem(XtreamContentType xtreamContentType, String title, int id, String categoryId, String imageUrl, String detail, String extension) {
        // The shorter form fills rating with an empty string and added with 0.
        this(xtreamContentType, title, id, categoryId, imageUrl, detail, extension, "", 0L);
    }

    public LibraryItem(XtreamContentType xtreamContentType, String title, int id, String categoryId, String imageUrl, String detail, String extension, String rating, long added) {
        this.type = xtreamContentType;
        // Blank or null titles become "Untitled"; other titles are stored trimmed.
        this.title = (title == null || title.trim().isEmpty()) ? "Untitled" : title.trim();
        this.id = id;
        this.categoryId = categoryId == null ? "" : categoryId;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        this.detail = detail == null ? "" : detail;
        // A null or blank extension falls back to "mp4", unlike LibraryCache, which uses "ts" only
        // when the key is absent.
        this.extension = (extension == null || extension.trim().isEmpty()) ? "mp4" : extension.trim();
        this.rating = rating == null ? "" : rating.trim();
        // Negative times clamp to zero, e.g. -5 becomes 0.
        this.added = Math.max(0L, added);
    }
}
