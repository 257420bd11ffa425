/*
 * Restyles a navigation view every time its focus changes, choosing the styling by kind. target is
 * read only for kinds other than 0 and 1.
 */
package ui;

import android.view.View;

import app.ui.SectionType;
import app.ui.UiStyle;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * Focus styling of the workspace navigation. Kind 0: a sidebar Search or Downloads row; 1: the
 * connection card; 2: a phone tab (target is its SectionType).
 */
public final class NavFocusListener implements View.OnFocusChangeListener {
    public final WorkspaceActivity activity;
    public final Object target;
    public final int kind;

    public NavFocusListener(WorkspaceActivity activity, Object target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        switch (kind) {
            case 0:
                // Selection is read from the view itself, so a selected row keeps its selected
                // look when focus leaves it.
                activity.styleRailItem(view, focused, view.isSelected());
                break;
            // Only the stroke width, 1 or 2, and the stroke colour depend on focus. The fill and
            // the 10 corner radius stay the same.
            case 1:
                // Same card look as buildConnectionCard, with the focus outline while focused.
                view.setBackground(UiStyle.strokedRoundedDrawable(activity, UiStyle.blendAlpha(0.05F, -656385),
                        10.0F, focused ? 2.0F : 1.0F, focused ? UiStyle.FOCUS : -13545110));
                break;
            default:
                // Any other kind lands here, and target must then be a SectionType or the cast
                // throws. The item counts as selected when it is the same object as the activity's
                // current section.
                activity.styleSidebarItem(view, focused, activity.selectedSection == (SectionType) target);
                break;
        }
    }
}
