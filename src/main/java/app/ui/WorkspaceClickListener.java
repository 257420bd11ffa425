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
        SectionType search = SectionType.SEARCH;
        WorkspaceActivity workspaceActivity = this.activity;
        if (i != 0) {
            if (i != 5) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            if (i != 6) {
                                if (i != 1) {
                                    i = WorkspaceActivity.defaultIndex;
                                    workspaceActivity.popOverlay();
                                } else {
                                    i = WorkspaceActivity.defaultIndex;
                                    workspaceActivity.openDownloads();
                                }
                            } else {
                                workspaceActivity.searchInput.setText("");
                                workspaceActivity.searchInput.requestFocus();
                            }
                        } else if (!workspaceActivity.isConnected()) {
                            i = WorkspaceActivity.defaultIndex;
                            workspaceActivity.showConnectionDialog(null);
                        } else if (workspaceActivity.currentSection() == null || workspaceActivity.currentSection().getContent() != search) {
                            i = WorkspaceActivity.defaultIndex;
                            SearchPanel searchPanel = new SearchPanel(workspaceActivity);
                            workspaceActivity.pushSection(searchPanel);
                        } else {
                            i = WorkspaceActivity.defaultIndex;
                            workspaceActivity.searchInput.requestFocus();
                        }
                    } else if (workspaceActivity.leftPane.getVisibility() == View.VISIBLE) {
                        workspaceActivity.hideSidebarPanel();
                    } else {
                        workspaceActivity.revealLeftPane();
                    }
                    return;
                } else {
                    i = WorkspaceActivity.defaultIndex;
                    workspaceActivity.popSection();
                }
            } else {
                i = WorkspaceActivity.defaultIndex;
                workspaceActivity.openDownloads();
            }
        } else if (workspaceActivity.isConnected()) {
            if (workspaceActivity.currentSection() == null || workspaceActivity.currentSection().getContent() != search) {
                i = WorkspaceActivity.defaultIndex;
                SearchPanel searchPanel3 = new SearchPanel(workspaceActivity);
                workspaceActivity.pushSection(searchPanel3);
            } else {
                i = WorkspaceActivity.defaultIndex;
                workspaceActivity.searchInput.requestFocus();
            }
        } else {
            i = WorkspaceActivity.defaultIndex;
            workspaceActivity.showConnectionDialog(null);
        }
    }
}
