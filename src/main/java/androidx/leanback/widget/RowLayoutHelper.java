/*
 * Wraps one view; refreshLayout only schedules a new layout pass through requestLayout and
 * measures nothing itself.
 */
package androidx.leanback.widget;

import android.view.View;

/** Lays out a row view again once its content has changed. */
public final class RowLayoutHelper {
    public final View view;

    public RowLayoutHelper(View view) {
        this.view = view;
    }

    public void refreshLayout() {
        view.requestLayout();
    }
}
