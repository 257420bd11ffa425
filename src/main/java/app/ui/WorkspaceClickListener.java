/*
 * Turns a click on a workspace control into a navigation call on the activity, chosen by the
 * action code fixed at construction. onClick tests the code against each value in turn and then
 * calls into the activity's section stack, overlay, sidebar, downloads page or search input. Both
 * search actions need a connection; without one they open the connection dialog with a null
 * argument.
 */
package app.ui;

import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * Shared click listener for workspace controls. Actions 0 and 4 open search, 1 and 5 open
 * downloads, 2 goes back a section, 3 toggles panes, 6 clears and focuses search, and any other value goes
 * back.
 */
public final class WorkspaceClickListener implements View.OnClickListener {
    public final int action;
    public final WorkspaceActivity activity;

    public WorkspaceClickListener(WorkspaceActivity workspaceActivity, int action) {
        this.action = action;
        this.activity = workspaceActivity;
    }

    @Override
    public void onClick(View view) {
        int i = this.action;
        // This content type is compared with the current section to decide whether search is
        // already open.
        SectionType search = SectionType.SEARCH;
        WorkspaceActivity workspaceActivity = this.activity;
        if (i != 0) {
            if (i != 5) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            if (i != 6) {
                                if (i != 1) {
                                    workspaceActivity.popOverlay();
                                } else {
                                    workspaceActivity.openDownloads();
                                }
                            } else {
                                workspaceActivity.searchInput.setText("");
                                workspaceActivity.searchInput.requestFocus();
                            }
                        } else if (!workspaceActivity.isConnected()) {
                            workspaceActivity.showConnectionDialog(null);
                        } else if (workspaceActivity.currentSection() == null || workspaceActivity.currentSection().getContent() != search) {
                            SearchPanel searchPanel = new SearchPanel(workspaceActivity);
                            workspaceActivity.pushSection(searchPanel);
                        } else {
                            workspaceActivity.searchInput.requestFocus();
                        }
                    } else if (workspaceActivity.leftPane.getVisibility() == View.VISIBLE) {
                        workspaceActivity.hideSidebarPanel();
                    } else {
                        workspaceActivity.revealLeftPane();
                    }
                    return;
                } else {
                    workspaceActivity.popSection();
                }
            } else {
                workspaceActivity.openDownloads();
            }
        } else if (workspaceActivity.isConnected()) {
            if (workspaceActivity.currentSection() == null || workspaceActivity.currentSection().getContent() != search) {
                SearchPanel searchPanel3 = new SearchPanel(workspaceActivity);
                workspaceActivity.pushSection(searchPanel3);
            } else {
                workspaceActivity.searchInput.requestFocus();
            }
        } else {
            workspaceActivity.showConnectionDialog(null);
        }
    }
}
