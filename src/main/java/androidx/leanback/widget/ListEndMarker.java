/*
 * Carries no data beyond its kind; markers differ only by that number.
 */
package androidx.leanback.widget;

/**
 * A list end marker; ContentTab's default role keeps one as head (kind 1) and one as tail (kind 0).
 */
public final class ListEndMarker {
    public final int kind;

    public ListEndMarker(int kind) {
        this.kind = kind;
    }
}
