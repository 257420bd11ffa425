/*
 * Builds one row of the downloads list with its child views, and keeps references to the views the
 * adapter fills in. The layout depends on isPhoneLayout: on phone the text column sits above a
 * button row with taller buttons, and on tablet they sit side by side with the text taking the
 * spare width. Both buttons send their clicks through a DelayedRunnable around a
 * DownloadEntryAction, kind 0 for the primary button and kind 1 for remove. Each action is given
 * this holder rather than a job, so the listeners are created once and serve every job the holder
 * is later bound to.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadInfo;
import app.util.AudioUtil;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * One row of the downloads list: title, state line, progress bar (scale 0-1000), error text, the
 * Play/Pause/Resume/Retry button and the remove button. DownloadListAdapter binds it.
 */
public final class DownloadItemHolder extends RecyclerView.ViewHolder {
    public final DownloadsPage host;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView errorView;
    public final ProgressBar progressBar;
    public final TextView primaryButton;
    public final View removeButton;
    /** The job the row shows now; the buttons act on it. */
    public DownloadInfo progressListener;

    public DownloadItemHolder(DownloadsPage host) {
        // The root comes from UiStyle.horizontalRow and is cast to LinearLayout below, so that
        // helper must keep returning a LinearLayout.
        super(UiStyle.horizontalRow(host.activity));
        this.host = host;
        WorkspaceActivity activity = host.activity;
        boolean phone = activity.isPhoneLayout();
        LinearLayout row = (LinearLayout) itemView;
        // On phone the buttons go under the text, so long titles keep the full width.
        row.setOrientation(phone ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setBackground(UiStyle.strokedRoundedDrawable(activity, -15522246, 14, 1, 318767103));
        UiStyle.setPaddingDp(row, 18, 14, 18, 14);

        LinearLayout text = UiStyle.verticalLayout(activity);
        // Titles are kept to one line here; the full width they get on phone comes from the
        // vertical orientation set above.
        titleView = UiStyle.createSingleLineLabel(activity, "", 18, 600, -656385);
        text.addView(titleView);
        subtitleView = UiStyle.createLabel(activity, "", 14, 400, -6573112);
        LinearLayout.LayoutParams subtitleParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, subtitleParams, 0, 4, 0, 0);
        text.addView(subtitleView, subtitleParams);
        // The horizontal style attribute is needed because a plain ProgressBar draws an
        // indeterminate spinner.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 1000, a progress value of 375 fills 37.5% of the bar.
        progressBar.setMax(1000);
        progressBar.setProgressTintList(ColorStateList.valueOf(UiStyle.ACCENT));
        // The bar is hidden from accessibility services, so it is not announced as its own
        // element.
        progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams barParams = UiStyle.sizedLayoutParams(activity, -1, 6);
        UiStyle.setMarginsDp(activity, barParams, 0, 8, 0, 0);
        text.addView(progressBar, barParams);
        errorView = UiStyle.createLabel(activity, "", 14, 500, -38022);
        LinearLayout.LayoutParams errorParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, errorParams, 0, 6, 0, 0);
        text.addView(errorView, errorParams);
        // On tablet, width 0 with weight 1 lets the text take whatever space the button row
        // leaves.
        row.addView(text, phone ? UiStyle.matchParentParams()
                : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout actions = UiStyle.horizontalRow(activity);
        // Kind 0 is the primary button's action; the same holder is passed so the action is tied
        // to whichever job the row is showing.
        primaryButton = activity.createPrimaryButton("", new DelayedRunnable(host, new DownloadEntryAction(this, 0), 1));
        // Keeps labels such as Resume or Retry on one line inside the fixed-height button.
        primaryButton.setSingleLine(true);
        AudioUtil.markFocusable(activity, primaryButton);
        // Buttons are 64 tall on phone and 44 otherwise; the remove button uses the same heights.
        LinearLayout.LayoutParams primaryParams = UiStyle.sizedLayoutParams(activity, -2, phone ? 64 : 44);
        UiStyle.setMarginsDp(activity, primaryParams, 0, 0, 10, 0);
        actions.addView(primaryButton, primaryParams);
        removeButton = activity.createSecondaryButton("Remove", new DelayedRunnable(host, new DownloadEntryAction(this, 1), 1));
        AudioUtil.markFocusable(activity, removeButton);
        actions.addView(removeButton, UiStyle.sizedLayoutParams(activity, -2, phone ? 64 : 44));
        LinearLayout.LayoutParams actionParams = UiStyle.wrapContentParams();
        // On phone the button row gets a top gap under the text; on tablet it gets a start gap
        // beside it instead.
        UiStyle.setMarginsDp(activity, actionParams, phone ? 0 : 16, phone ? 12 : 0, 0, 0);
        row.addView(actions, actionParams);
    }
}
