/*
 * Holds a title and category pair, storing a null title as an empty string and a null or blank
 * category as "Uncategorized".
 */
package app.content;

public final class CategoryLabel {
    public final String title;
    public final String category;

    public CategoryLabel(String title, String category) {
        this.title = title == null ? "" : title;
        this.category = (category == null || category.trim().isEmpty()) ? "Uncategorized" : category.trim();
    }
}
