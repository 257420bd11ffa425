/*
 * Builds one row for the category manager's list: a check icon, a title that fills the free width,
 * and a count chip on the right. Sizes grow in phone layout (row height 64dp vs 42dp, icon 24/32dp
 * vs 14/18dp). The three child views are kept in final fields so each row can be filled in without
 * searching the view tree.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.workspace.WorkspaceActivity;

import androidx.recyclerview.widget.RecyclerView;

public final class CategoryRowHolder extends RecyclerView.ViewHolder {
    public final CheckIcon checkIcon;
    public final TextView titleText;
    public final TextView countText;

    public CategoryRowHolder(final CategoryManagerDialog dialog) {
        super(UiStyle.horizontalRow(dialog.activity));
        LinearLayout row = (LinearLayout) itemView;
        WorkspaceActivity activity = dialog.activity;
        UiStyle.setPaddingDp(row, 8.0f, 8.0f, 10.0f, 8.0f);
        // The row itself is made focusable, so focus and selection move by whole rows rather than
        // by child views.
        UiStyle.makeFocusable(row, 8.0f);
        WorkspaceActivity host = dialog.host;
        row.setMinimumHeight(UiStyle.dpToPxInt(activity, host.isPhoneLayout() ? 64.0f : 42.0f));
        row.setBackground(UiStyle.stateSelector(new GradientDrawable(), UiStyle.solidRoundedDrawable(activity, 352321535, 8.0f)));

        checkIcon = UiStyle.createIconView(activity, "check", host.isPhoneLayout() ? 24.0f : 14.0f, -16313819);
        LinearLayout.LayoutParams iconParams = UiStyle.sizedLayoutParams(activity, host.isPhoneLayout() ? 32.0f : 18.0f, host.isPhoneLayout() ? 32.0f : 18.0f);
        UiStyle.setMarginsDp(activity, iconParams, 0.0f, 0.0f, 12.0f, 0.0f);
        row.addView(checkIcon, iconParams);

        titleText = UiStyle.createSingleLineLabel(activity, "", 14.0f, 400, -656385);
        // In phone layout titles may wrap onto a second line instead of staying on one line.
        if (host.isPhoneLayout()) {
            titleText.setSingleLine(false);
            titleText.setMaxLines(2);
        }
        // Width 0 with weight 1 (height -2, WRAP_CONTENT) makes the title take all the space left
        // between the icon and the chip, pushing the chip to the row's end.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        UiStyle.setMarginsDp(activity, titleParams, 0.0f, 0.0f, 8.0f, 0.0f);
        row.addView(titleText, titleParams);

        countText = UiStyle.createChip(activity, "");
        row.addView(countText);
    }
}
