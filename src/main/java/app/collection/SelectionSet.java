/*
 * Wraps the given sparse boolean array without copying it, so later changes to that array show
 * through.
 */
package app.collection;

import android.util.SparseBooleanArray;

/**
 * An immutable set of int flags, as SelectionBuilder.build returns it.
 */
public final class SelectionSet {
    public final SparseBooleanArray flags;

    public SelectionSet(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
