/*
 * Holds a search entry's icon and its label together; the constructor takes the icon first.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class SearchViewPair {
    public final TextView label;
    public final View icon;

    public SearchViewPair(View view, TextView textView) {
        this.label = textView;
        this.icon = view;
    }
}
