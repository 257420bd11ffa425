package app.ui;

/** A facet list entry: id, label and item count. */
public final class FacetItem {
    public final String id;
    public final String label;
    public final int count;

    /**
     * Note the argument order: count comes first, then id and label.
     */
    public FacetItem(int count, String id, String label) {
        this.id = id;
        this.label = label;
        this.count = count;
    }
}
