package app.ui;

import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * A click on a navigation item opens its section. Kind 1 is a sidebar row, 0 a phone tab.
 */
public final class NavItemClickListener implements View.OnClickListener {
    public final WorkspaceActivity activity;
    public final SectionType type;
    public final int kind;

    public NavItemClickListener(WorkspaceActivity activity, SectionType type, int kind) {
        this.activity = activity;
        this.type = type;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.openSection(type);
    }
}
