/*
 * Restyles a view when it gains or loses focus, with the behavior picked by mode. Mode 0 swaps a
 * FrameLayout's background between two drawables. Mode 1 draws an outline foreground and forwards
 * the event to an optional second listener. Mode 2 and every other mode ask the activity to
 * restyle a navigation item, passing whether its section is the selected one. The three-argument
 * constructor always yields mode 3.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class FocusDispatcher implements View.OnFocusChangeListener {

    /**
     * Chooses the branch in onFocusChange; what primary, secondary and target hold depends on it.
     */
    public final int mode;

    public final KeyEvent.Callback target;

    public final Object primary;
    public final Object secondary;

    public FocusDispatcher(KeyEvent.Callback callback, Object primary, Object secondary,
                           int mode) {
        this.mode = mode;
        this.target = callback;
        this.primary = primary;
        this.secondary = secondary;
    }

    public FocusDispatcher(WorkspaceActivity activity, FrameLayout item, SectionType section) {
        this.mode = 3;
        this.primary = activity;
        this.target = item;
        this.secondary = section;
    }

    @Override  // android.view.View$OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        int mode = this.mode;
        boolean isCurrent = false;
        Object primary = this.primary;
        Object secondary = this.secondary;
        KeyEvent.Callback target = this.target;
        switch(mode) {
            case 0: {
                ((FrameLayout)target).setBackground((hasFocus ? ((GradientDrawable)primary) : ((GradientDrawable)secondary)));
                return;
            }
            case 1: {
                ((FrameLayout)target).setForeground((hasFocus ? UiStyle.outlineDrawable(((Context)primary), 12.0f) : null));
                View.OnFocusChangeListener listener = (View.OnFocusChangeListener)secondary;
                if(listener != null) {
                    listener.onFocusChange(view, hasFocus);
                    return;
                }
                return;
            }
            case 2: {
                WorkspaceActivity activity = (WorkspaceActivity)target;
                LinearLayout railItem = (LinearLayout)primary;
                SectionType section = (SectionType)secondary;
                int defaultIndex = WorkspaceActivity.defaultIndex;
                // isCurrent is true only when this item's section is the activity's
                // selectedSection, so the selected item can keep a distinct style without focus.
                if(activity.selectedSection == section) {
                    isCurrent = true;
                }
                activity.styleSidebarItem(railItem, hasFocus, isCurrent);
                return;
            }
            default: {
                WorkspaceActivity activity = (WorkspaceActivity)primary;
                FrameLayout sidebarItem = (FrameLayout)target;
                SectionType section = (SectionType)secondary;
                if(activity.selectedSection == section) {
                    isCurrent = true;
                }
                activity.styleRailItem(sidebarItem, hasFocus, isCurrent);
            }
        }
    }
}
