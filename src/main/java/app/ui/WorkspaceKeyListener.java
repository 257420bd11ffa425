/*
 * Handles D-pad keys on the workspace: for the sidebar in mode 0, and for the search input in any
 * other mode. Only key-down events are acted on, and true is returned for the keys handled.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class WorkspaceKeyListener implements View.OnKeyListener {
    public final int mode;
    public final WorkspaceActivity activity;

    public WorkspaceKeyListener(WorkspaceActivity workspaceActivity, int i) {
        this.mode = i;
        this.activity = workspaceActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        WorkspaceActivity workspaceActivity = this.activity;
        switch (this.mode) {
            case 0:
                ArrayList arrayList = workspaceActivity.sidebarViews;
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Up and down move focus to the neighbouring sidebar view, clamped to the ends of
                // the list. A view not in the list has index -1, so both keys land on index 0.
                int indexOf = arrayList.indexOf(view);
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && workspaceActivity.currentSection() != null) {
                        // If several entries map to this view, the last one found gives the
                        // section.
                        Iterator it = workspaceActivity.sidebarItems.entrySet().iterator();
                        SectionType navSection = null;
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            if (entry.getValue() == view) {
                                navSection = (SectionType) entry.getKey();
                            }
                        }
                        // Right opens that section when it differs from the current one or when
                        // sections are stacked. Then, unless the overlay layer is visible, it
                        // posts action 12 so the current section's onEnter runs after the open.
                        if (navSection != null && (workspaceActivity.currentSection().getContent() != navSection || workspaceActivity.sectionStack.size() > 1)) {
                            workspaceActivity.openSection(navSection);
                        }
                        if (workspaceActivity.overlayLayer.getVisibility() != View.VISIBLE) {
                            workspaceActivity.mainHandler.post(new WorkspaceAction(workspaceActivity, 12));
                        }
                    } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left is consumed without action. Right with no current section, and any
                        // other key, is passed on.
                        return false;
                    }
                } else {
                    ((View) arrayList.get(Math.max(0, Math.min(arrayList.size() - 1, indexOf + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1))))).requestFocus();
                }
                return true;
            default:
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                View view2;
                // Left moves to the sidebar view of the selected section only when the cursor sits
                // at position 0 with no selection. If that view is missing, Left falls through and
                // is not consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && workspaceActivity.searchInput.getSelectionStart() == 0 && workspaceActivity.searchInput.getSelectionEnd() == 0
                        && (view2 = workspaceActivity.sidebarItems.get(workspaceActivity.selectedSection)) != null) {
                    view2.requestFocus();
                } else {
                    // Down enters the current section when one exists.
                    if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || workspaceActivity.currentSection() == null) {
                        return false;
                    }
                    workspaceActivity.currentSection().onEnter();
                }
                return true;
        }
    }
}
