/*
 * Builds and drives the self-update dialog, which has a title, a message, a hidden progress bar
 * with its percentage text and a two-button row. Callers change its content through setMessage,
 * setActions and setProgress. The buttons and the Back key read primaryAction and onBack at the
 * moment they are used, so new actions take effect without rebuilding any views. The dialog cannot
 * be cancelled by the system, so Back goes through DialogKeyListener and window focus changes go
 * to WindowFocusListener, which are both given this instance.
 */
package app.update2;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.UiStyle;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.Locale;

/**
 * The self-update dialog: a title, a message, a progress bar with its text and two buttons. Back
 * runs the secondary action; the window focus drives the success-notice poll.
 */
public final class UpdateDialog {

    public final Dialog dialog;

    public final LinearLayout root;

    public final TextView title;

    public final TextView message;

    public final ProgressBar progressBar;

    public final TextView progressText;

    public final TextView primaryButton;

    public final TextView secondaryButton;

    /**
     * The secondary button's action, also run when Back is released; null while no action may
     * interrupt (installing).
     */
    public Runnable onBack;

    /** Run when the dialog window gains or loses focus. */
    public UpdateStepRunnable onFocusChange;

    /**
     * This is the action the primary button runs. A null value makes a click do nothing, through
     * run.
     */
    public Runnable primaryAction;

    public UpdateDialog(WorkspaceActivity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back is handled by DialogKeyListener, and a touch outside must not drop an update.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this));

        root = UiStyle.verticalLayout(activity);
        root.setBackground(UiStyle.solidRoundedDrawable(activity, -15522246, 28.0F));
        UiStyle.setPaddingDp(root, 24.0F, 20.0F, 24.0F, 20.0F);

        title = UiStyle.createLabel(activity, "", 28.0F, 600, -656385);
        root.addView(title, UiStyle.matchParentParams());

        message = UiStyle.createLabel(activity, "", 18.0F, 400, -6573112);
        LinearLayout.LayoutParams messageParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, messageParams, 0.0F, 8.0F, 0.0F, 0.0F);
        root.addView(message, messageParams);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 1000 matches the permille value that setProgress computes, which gives a
        // resolution of a tenth of a percent.
        progressBar.setMax(1000);
        // The bar and its text stay hidden until the first setProgress call shows them.
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams barParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, barParams, 0.0F, 16.0F, 0.0F, 0.0F);
        root.addView(progressBar, barParams);

        progressText = UiStyle.createLabel(activity, "", 14.0F, 400, -6573112);
        progressText.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressTextParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, progressTextParams, 0.0F, 4.0F, 0.0F, 0.0F);
        root.addView(progressText, progressTextParams);

        LinearLayout buttonRow = UiStyle.horizontalRow(activity);
        buttonRow.addView(UiStyle.spacer(activity));
        // The lambda reads onBack when it is clicked and not when it is built, so the button
        // always runs the action set most recently by setActions.
        secondaryButton = activity.createSecondaryButton("", () -> run(onBack));
        LinearLayout.LayoutParams secondaryParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(activity, secondaryParams, 0.0F, 0.0F, 8.0F, 0.0F);
        buttonRow.addView(secondaryButton, secondaryParams);
        primaryButton = activity.createPrimaryButton("", () -> run(primaryAction));
        buttonRow.addView(primaryButton);
        LinearLayout.LayoutParams rowParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(activity, rowParams, 0.0F, 20.0F, 0.0F, 0.0F);
        root.addView(buttonRow, rowParams);

        // The content is laid out at match_parent width (-1) and wrap_content height (-2).
        dialog.setContentView(root, new ViewGroup.LayoutParams(-1, -2));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded corners of the root drawable show,
            // and no window frame is drawn around them.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        root.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(this));
    }

    /**
     * A null action is simply ignored, so buttons and Back can point at an action that is not set
     * yet.
     */
    public static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    public void setMessage(String titleText, String body) {
        title.setText(titleText);
        message.setText(body);
    }

    /**
     * An empty label with a null action hides that button. Back runs the secondary action, and
     * focus moves to the primary button, or to the secondary one when it is the only button.
     */
    public void setActions(String primaryLabel, Runnable primary, String secondaryLabel, Runnable secondary) {
        primaryAction = primary;
        onBack = secondary;
        primaryButton.setText(primaryLabel);
        // A button hides only when both its label is empty and its action is null. An empty label
        // with an action keeps it visible but blank, and a label with a null action shows a button
        // that does nothing.
        primaryButton.setVisibility(primary == null && primaryLabel.isEmpty() ? View.GONE : View.VISIBLE);
        secondaryButton.setText(secondaryLabel);
        secondaryButton.setVisibility(secondary == null && secondaryLabel.isEmpty() ? View.GONE : View.VISIBLE);
        // Focus is requested again on every call, so a D-pad user lands on the new primary button
        // after each step of the update flow.
        if (primaryButton.getVisibility() == View.VISIBLE) {
            primaryButton.requestFocus();
        } else if (secondaryButton.getVisibility() == View.VISIBLE) {
            secondaryButton.requestFocus();
        }
    }

    /** Shows the bar and its percentage; (1, 1) shows it full. */
    public void setProgress(long done, long total) {
        // The fraction is clamped to 0..1000, and total 0 gives 0. For example, done 512 and total
        // 2048 give 250, which the text shows as "25%".
        int permille = total > 0 ? (int) Math.max(0L, Math.min(1000L, done * 1000L / total)) : 0;
        progressBar.setProgress(permille);
        // Integer division rounds down, so 999 permille shows as "99%" and only a full bar reads
        // "100%".
        progressText.setText(String.format(Locale.ROOT, "%d%%", permille / 10));
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }
}
