/*
 * Handles a tap on one option of a settings choice row. Every option of the row gets its own
 * listener, and they all share one selected array and one row layout. A tap records the option,
 * repaints the row, then reports the option to the callback.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.SettingsPage;
import app.ui.ValueCallback;

/**
 * Selects one option of a settings choice row: the shared selection changes, every option of the
 * row repaints, then the callback stores the option.
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final SettingsPage page;
    /**
     * A one-element array shared by every option's listener in the row, so a write from one tap is
     * seen by all of them when they repaint.
     */
    public final String[] selected;
    public final String option;
    public final ValueCallback callback;
    public final LinearLayout choices;

    public ChoiceClickListener(SettingsPage page, String[] selected, String option, ValueCallback callback, LinearLayout choices) {
        this.page = page;
        this.selected = selected;
        this.option = option;
        this.callback = callback;
        this.choices = choices;
    }

    @Override
    public void onClick(View view) {
        // The selection is written before the repaint so that each option redraws against the
        // option just chosen, and the callback runs last, after the row already shows it.
        selected[0] = option;
        SettingsPage.runChildTags(choices);
        callback.set(option);
    }
}
