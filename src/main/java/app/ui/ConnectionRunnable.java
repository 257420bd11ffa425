/*
 * A Runnable for the Connection page buttons that picks its action by kind. Kind 0 opens the
 * connection dialog with no profile, for signing in. Kind 1 opens the LIVE section. Kind 2 opens
 * the dialog with the current profile, for editing. Any other value builds and shows a sign-out
 * confirmation overlay. ConnectionPage creates kinds 0 to 3.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class ConnectionRunnable implements Runnable {
    public final int kind;
    public final ConnectionPage owner;

    public ConnectionRunnable(ConnectionPage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.owner.activity.showConnectionDialog(null);
                break;
            }
            case 1: {
                this.owner.activity.openSection(SectionType.LIVE);
                break;
            }
            case 2: {
                WorkspaceActivity activity = this.owner.activity;
                activity.showConnectionDialog(activity.connectionProfile);
                break;
            }
            // Handles kind 3 and any other value above 2.
            default: {
                ConnectionPage page = this.owner;
                WorkspaceActivity activity = page.activity;
                LinearLayout layout = UiStyle.verticalLayout(activity);
                layout.setBackground(UiStyle.solidRoundedDrawable(activity, -15522246, 20.0f));
                UiStyle.setPaddingDp(layout, 24.0f, 24.0f, 24.0f, 18.0f);
                layout.addView(UiStyle.createLabel(activity, "Sign out?", 26.0f, 600, -656385));
                // This label only describes what signing out keeps; the sign-out itself is done by
                // WorkspaceAction kind 5.
                TextView view = UiStyle.createLabel(activity, "Downloads pause. Saved favorites, history and completed videos stay on this device.", 18.0f, 400, -6573112);
                LinearLayout.LayoutParams params = UiStyle.matchParentParams();
                UiStyle.setMarginsDp(activity, params, 0.0f, 12.0f, 0.0f, 18.0f);
                layout.addView(view, params);
                LinearLayout layout1;
                if (activity.isPhoneLayout()) {
                    layout1 = new FlowLayout(activity);
                } else {
                    layout1 = UiStyle.horizontalRow(activity);
                }
                // End gravity pushes the dialog buttons to the trailing edge.
                layout1.setGravity(8388613);
                // Cancel runs WorkspaceAction 0 and the confirm button runs WorkspaceAction 5;
                // both are sized through the page's addRow.
                TextView view1 = activity.createSecondaryButton("Cancel", new WorkspaceAction(activity, 0));
                page.addRow(layout1, view1);
                page.addRow(layout1, activity.createPrimaryButton("Sign out", new WorkspaceAction(activity, 5)));
                layout.addView(layout1);
                activity.showOverlay(layout, 540.0f, null);
                // Focus goes to Cancel, not Sign out, and is requested only after showOverlay has
                // added the panel.
                view1.requestFocus();
            }
        }
    }
}
