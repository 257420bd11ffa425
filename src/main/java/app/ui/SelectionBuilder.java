/*
 * Collects integer ids into a SparseBooleanArray and hands them to a SelectionSet once. After
 * build, frozen makes any further add or build fail through Checks.checkState. The second
 * constructor stores an XtreamHomePage and a flag in the same two fields.
 */
package app.ui;

import android.util.SparseBooleanArray;

import common.Checks;
import app.collection.SelectionSet;

public final class SelectionBuilder {
    public final Object ids;
    public boolean frozen;

    public SelectionBuilder() {
        ids = new SparseBooleanArray();
    }

    public void add(final int id) {
        Checks.checkState(!frozen);
        ((SparseBooleanArray) ids).append(id, true);
    }

    public SelectionSet build() {
        Checks.checkState(!frozen);
        frozen = true;
        return new SelectionSet((SparseBooleanArray) ids);
    }

    public SelectionBuilder(final XtreamHomePage page, final boolean flag) {
        ids = page;
        frozen = flag;
    }
}
