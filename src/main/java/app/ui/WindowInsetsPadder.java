/*
 * Pads the view by the window insets it receives and returns them unchanged. On API 30 and later,
 * the bottom padding covers whichever is taller, the system bars or the keyboard. While the
 * keyboard is up the side rail is hidden, and the activity repositions its toast.
 */
package app.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class WindowInsetsPadder implements View.OnApplyWindowInsetsListener {
    public final WorkspaceActivity activity;

    public WindowInsetsPadder(WorkspaceActivity workspaceActivity) {
        this.activity = workspaceActivity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 30) {
            Insets systemBars = windowInsets.getInsets(WindowInsets.Type.systemBars());
            int keyboardBottom = windowInsets.getInsets(WindowInsets.Type.ime()).bottom;
            // For example, a 48 px navigation bar with an 800 px keyboard open gives 800 px bottom
            // padding; once the keyboard closes it falls back to 48.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, Math.max(systemBars.bottom, keyboardBottom));
            WorkspaceActivity workspaceActivity = this.activity;
            if (workspaceActivity.railFrame != null) {
                workspaceActivity.railFrame.setVisibility(keyboardBottom > 0 ? View.GONE : View.VISIBLE);
            }
            this.activity.repositionToast();
        } else {
            // Below API 30, only stable insets apply. The keyboard is ignored and repositionToast
            // is not called.
            view.setPadding(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
        }
        return windowInsets;
    }
}
