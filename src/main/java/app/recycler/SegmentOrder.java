/*
 * Supplies a comparator that sorts runs by ascending old start x.
 */
package app.recycler;

import java.util.Comparator;

/** Orders matching runs by their old position. */
public final class SegmentOrder {
    public static final Comparator<DiffSegment> COMPARATOR = (first, second) -> first.x - second.x;

    private SegmentOrder() {
    }
}
