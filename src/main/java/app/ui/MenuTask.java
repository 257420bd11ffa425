/*
 * Runs one of two deferred actions for a content tab. Kind 0 restores focus to the tab only if it
 * is still the current section, no overlay is open and the layout is not the phone layout. Any
 * other kind clears the activity's pending search. If the activity has started and the tab is
 * still current, it then applies the tab's stored query once.
 */
package app.ui;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class MenuTask implements Runnable {
    public final int kind;
    public final WorkspaceActivity activity;
    public final BaseContentTab owner;

    public MenuTask(WorkspaceActivity activity, BaseContentTab owner, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (activity.currentSection() == owner && activity.overlayStackItems.isEmpty() && !activity.isPhoneLayout())
                    owner.restoreFocus();
                break;
            default:
                activity.pendingSearch = null;
                if (activity.started && activity.currentSection() == owner) {
                    // pendingQuery is consumed once: it is cleared before applyQuery so the same query is
                    // not applied again.
                    String query = owner.pendingQuery;
                    owner.pendingQuery = null;
                    if (query != null) owner.applyQuery(query);
                }
                break;
        }
    }
}
