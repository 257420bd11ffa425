/*
 * Makes accessibility services report a view as a checkable switch.
 */
package app.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SwitchAccessibilityDelegate extends View.AccessibilityDelegate {

    public final boolean[] checked;

    public SwitchAccessibilityDelegate(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName("android.widget.Switch");
        info.setCheckable(true);
        // The state is read from the shared array each time node info is built, so updating that
        // element changes the reported state.
        info.setChecked(checked[0]);
    }
}
