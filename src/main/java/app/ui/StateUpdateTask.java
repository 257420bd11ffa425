/*
 * Reads state from one-element arrays shared with the code that builds the control, so a value
 * written to value[0] or selected[0] appears on the next run. The constructor used fixes the role:
 * the other role's fields stay null, and run branches on choice. run only reads that state and
 * sets drawables, colours, layout params and the content description.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Repaints one settings control from its shared state. The switch role paints the track and moves
 * the knob for value[0]; the choice role paints one option of a segmented choice as selected,
 * focused or plain. SettingsPage runs it after each change, FocusChangeListener 4 on focus.
 */
public final class StateUpdateTask implements Runnable {
    public final SettingsPage page;
    public final boolean choice;
    public final View[] focusHolder;
    public final String label;
    public final boolean[] value;
    public final FrameLayout track;
    public final View knob;
    public final String option;
    public final String[] selected;
    public final LinearLayout item;
    public final CheckIcon icon;
    public final TextView text;

    /** Switch role: focusHolder[0] is the view that takes focus and is announced. */
    public StateUpdateTask(SettingsPage page, View[] focusHolder, String label, boolean[] value, FrameLayout track, View knob) {
        this.page = page;
        this.choice = false;
        this.focusHolder = focusHolder;
        this.label = label;
        this.value = value;
        this.track = track;
        this.knob = knob;
        this.option = null;
        this.selected = null;
        this.item = null;
        this.icon = null;
        this.text = null;
    }

    /** Choice role: option is selected while it equals selected[0]. */
    public StateUpdateTask(SettingsPage page, String option, String[] selected, LinearLayout item, CheckIcon icon, TextView text) {
        this.page = page;
        this.choice = true;
        this.focusHolder = null;
        this.label = null;
        this.value = null;
        this.track = null;
        this.knob = null;
        this.option = option;
        this.selected = selected;
        this.item = item;
        this.icon = icon;
        this.text = text;
    }

    @Override
    public final void run() {
        Context context = page.activity;
        if (choice) {
            // option must not be null; selected[0] may be null, which simply counts as not
            // selected.
            boolean isSelected = option.equals(selected[0]);
            boolean focused = item.isFocused();
            item.setSelected(isSelected);
            // Selected wins over focused, so a focused selected option keeps the accent fill. The
            // very large radius gives the pill fully rounded ends.
            item.setBackground(isSelected ? UiStyle.solidRoundedDrawable(context, UiStyle.ACCENT, 999)
                    : focused ? UiStyle.solidRoundedDrawable(context, 352321535, 999) : null);
            // Icon and text always take the same colour, chosen in the same selected, focused,
            // plain order.
            int color = isSelected ? -16313819 : focused ? -656385 : -6573112;
            icon.setTextColor(color);
            text.setTextColor(color);
            return;
        }
        boolean on = value[0];
        // On shows a filled accent track; off shows an outlined track with a 1 dp stroke.
        track.setBackground(on ? UiStyle.solidRoundedDrawable(context, UiStyle.ACCENT, 999)
                : UiStyle.strokedRoundedDrawable(context, 352321535, 999, 1, -6573112));
        knob.setBackground(UiStyle.circleDrawable(on ? -16313819 : -6573112));
        // The knob is 22 dp with a 5 dp margin on both sides, so it sits 5 dp inside whichever end
        // its gravity picks.
        int size = UiStyle.dpToPxInt(context, 22);
        // The knob sits at the end of the track when on and at the start when off.
        FrameLayout.LayoutParams knobParams = new FrameLayout.LayoutParams(size, size,
                Gravity.CENTER_VERTICAL | (on ? Gravity.END : Gravity.START));
        int margin = UiStyle.dpToPxInt(context, 5);
        knobParams.setMargins(margin, 0, margin, 0);
        // Setting new params on each run also requests a layout, which is what moves the knob.
        knob.setLayoutParams(knobParams);
        // Only the label becomes the content description; the on or off state is not part of it.
        focusHolder[0].setContentDescription(label);
    }
}
