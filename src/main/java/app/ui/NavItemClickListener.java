/*
 * Forwards a click on a navigation item to WorkspaceActivity.openSection with the item's
 * SectionType, whichever view was clicked.
 */
package app.ui;

import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * A click on a navigation item opens its section. Kind 1 (a sidebar row) and 0 (a phone tab) act
 * the same.
 */
public final class NavItemClickListener implements View.OnClickListener {
    public final WorkspaceActivity activity;
    public final SectionType type;

    public NavItemClickListener(WorkspaceActivity activity, SectionType type, int kind) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        activity.openSection(type);
    }
}
