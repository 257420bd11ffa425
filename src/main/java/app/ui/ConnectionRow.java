/*
 * A RecyclerView row holder: a horizontal row with a title that takes the remaining width and a
 * chip badge at the end. The root is focusable and clickable. Its minimum height and how the title
 * wraps depend on whether the screen is a TV. applyState restyles the row from the externally set
 * selected flag and the focus flag it is given, and a FocusChangeListener built with this holder
 * is attached to the root.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.playback.events.FocusChangeListener;

public final class ConnectionRow extends RecyclerView.ViewHolder {
    /**
     * Set from outside the holder; applyState reads it on each call to pick the styling branch.
     */
    public boolean selected;
    /**
     * Assigned null in the constructor, so for rows built here the accessory colour updates in
     * applyState are skipped.
     */
    public final CheckIcon accessory;
    public final TextView titleView;
    public final TextView badgeView;

    public ConnectionRow(Context context) {
        super(new LinearLayout(context));
        LinearLayout root = (LinearLayout) this.itemView;
        root.setOrientation(0);
        root.setGravity(16);
        UiStyle.setPaddingDp(root, 4.0f, 6.0f, 4.0f, 6.0f);
        root.setFocusable(true);
        root.setClickable(true);
        // The minimum height is 64dp on TV screens and 33dp elsewhere.
        root.setMinimumHeight(UiStyle.dpToPxInt(context, UiStyle.isTvScreen(context) ? 64.0f : 33.0f));
        this.accessory = null;
        this.titleView = UiStyle.createSingleLineLabel(context, "", 16.0f, 400, -6573112);
        this.badgeView = UiStyle.createChip(context, "");
        // On TV the title may wrap to two lines and ends in an ellipsis instead of being held to
        // one line.
        if (UiStyle.isTvScreen(context)) {
            this.titleView.setSingleLine(false);
            this.titleView.setMaxLines(2);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // A width of 0 with weight 1 makes the title fill whatever space the wrap-content badge
        // leaves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
        UiStyle.setMarginsDp(context, params, 1.0f, 0.0f, 10.0f, 0.0f);
        root.addView(this.titleView, params);
        LinearLayout.LayoutParams params2 = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(context, params2, 0.0f, 0.0f, 1.0f, 0.0f);
        root.addView(this.badgeView, params2);
        root.setOnFocusChangeListener(new FocusChangeListener(1, this));
    }

    /**
     * selected decides background and colours regardless of focus, and the focus outline
     * foreground follows focused in both cases.
     */
    public final void applyState(boolean focused) {
        View view = this.itemView;
        Context context = view.getContext();
        TextView textView = this.titleView;
        TextView textView2 = this.badgeView;
        // A selected row looks the same whether or not it is focused; only the foreground outline
        // at the end depends on focus.
        if (this.selected) {
            view.setBackground(UiStyle.roundedStrokeDrawable(context, 10.0f));
            textView.setTextColor(-13048613);
            textView.setTypeface(UiStyle.typefaceForWeight(600));
            textView2.setTextColor(-13048613);
            textView2.setBackground(UiStyle.solidRoundedDrawable(context, UiStyle.alphaLow, 999.0f));
            CheckIcon iconView = this.accessory;
            if (iconView != null) {
                iconView.setTextColor(-13048613);
            }
            // Lifts a selected row by 1dp; the other branch resets the translation to 0 so a
            // recycled holder does not keep the offset.
            view.setTranslationY(-UiStyle.dpToPx(context, 1.0f));
        } else {
            // An unselected row has a background only while it is focused, and its title is
            // brighter while focused.
            view.setBackground(focused ? UiStyle.solidRoundedDrawable(context, UiStyle.alphaLow, 10.0f) : null);
            textView.setTextColor(focused ? -656385 : -6573112);
            textView.setTypeface(UiStyle.typefaceForWeight(400));
            textView2.setTextColor(-5061162);
            // The badge typeface is set only in this branch, so a selected row keeps whatever
            // badge typeface it had before.
            textView2.setTypeface(UiStyle.typefaceForWeight(500));
            textView2.setBackground(UiStyle.solidRoundedDrawable(context, -14665396, 999.0f));
            CheckIcon iconView2 = this.accessory;
            if (iconView2 != null) {
                iconView2.setTextColor(-6573112);
            }
            view.setTranslationY(0.0f);
        }
        view.setForeground(focused ? UiStyle.outlineDrawable(context, 10.0f) : null);
    }
}
