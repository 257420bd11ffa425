/*
 * Redraws one toggle row to match its current state. The row is either a content-type or
 * hidden-filter option in the search panel, or a section entry in the settings page. The settings
 * variant colours the row by whether it is the selected section or has focus. The search variant
 * draws a filled box with a check glyph or an empty outlined box, and updates the row's selected
 * flag and spoken description.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.data.XtreamContentType;

public final class OptionStateUpdater implements Runnable {
    public final int kind;
    public final BaseContentTab section;
    public final Object item;
    public final CheckIcon icon;
    public final LinearLayout row;
    public final String description;

    public OptionStateUpdater(SearchPanel searchPanel, XtreamContentType xtreamContentType, CheckIcon iconView, LinearLayout linearLayout, String str) {
        this.kind = 0;
        this.section = searchPanel;
        this.item = xtreamContentType;
        this.icon = iconView;
        this.row = linearLayout;
        this.description = str;
    }

    /**
     * In this variant the item field holds the text view, and run casts it back.
     */
    public OptionStateUpdater(SettingsPage settingsPage, String str, LinearLayout linearLayout, CheckIcon iconView, TextView textView) {
        this.kind = 1;
        this.section = settingsPage;
        this.description = str;
        this.row = linearLayout;
        this.icon = iconView;
        this.item = textView;
    }

    @Override
    public final void run() {
        boolean selected;
        if (this.kind != 0) {
            // Selection takes precedence over focus. A selected row keeps its highlight and accent
            // text even while focused, and a row that is neither selected nor focused gets no
            // background.
            boolean current = this.description.equals(((SettingsPage) this.section).selectedSection);
            View row = this.row;
            boolean isFocused = row.isFocused();
            row.setBackground(current ? UiStyle.solidRoundedDrawable(((SettingsPage) this.section).activity, UiStyle.alphaLow, 8.0f) : isFocused ? UiStyle.solidRoundedDrawable(((SettingsPage) this.section).activity, 352321535, 8.0f) : null);
            this.icon.setTextColor(current ? -13048613 : -6573112);
            ((TextView) this.item).setTextColor(current ? -13048613 : isFocused ? -656385 : -6573112);
            return;
        }
        // A null content type marks the row that toggles the hidden filter rather than a type.
        if (((XtreamContentType) this.item) == null) {
            selected = ((SearchPanel) this.section).filterHidden;
        } else {
            XtreamContentType xtreamContentType = (XtreamContentType) this.item;
            // Boolean.TRUE.equals treats a type missing from the map as not selected.
            selected = Boolean.TRUE.equals(((SearchPanel) this.section).typeEnabled.get(xtreamContentType));
        }
        GradientDrawable solidRoundedDrawable = selected ? UiStyle.solidRoundedDrawable(((SearchPanel) this.section).activity, -13048613, 2.0f) : UiStyle.strokedRoundedDrawable(((SearchPanel) this.section).activity, 0, 2.0f, 2.0f, -6573112);
        CheckIcon iconView = this.icon;
        iconView.setBackground(solidRoundedDrawable);
        iconView.setText(selected ? UiStyle.iconGlyph("check") : "");
        this.row.setSelected(selected);
        // For example, the description "Movies" becomes "Movies, selected" or "Movies, not
        // selected".
        this.row.setContentDescription(this.description.concat(!selected ? ", not selected" : ", selected"));
    }
}
