/*
 * One focus-change listener serves several unrelated views. The kind code decides both how target
 * is cast and what a focus change does. The target must be the type its kind expects, or the first
 * focus change throws ClassCastException. Kinds 1 and 3 to 5 and the search bar react to both
 * gaining and losing focus. Kind 0, and the bind callback of kind 2, act only on gaining focus.
 */
package app.playback.events;

import android.view.View;
import android.widget.TextView;

import app.accessibility.TaskRunnable;
import app.ui.ConnectionRow;
import app.ui.FavoriteItemHolder;
import app.ui.FavoritesSection;
import app.ui.OptionStateUpdater;
import app.ui.StateUpdateTask;
import app.ui.UiStyle;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                TextView button = (TextView) target;
                // Kind 0 moves focus to the target button whenever this view gains focus.
                if (hasFocus) button.requestFocus();
                break;
            case 1:
                ConnectionRow row = (ConnectionRow) target;
                row.applyState(hasFocus);
                break;
            case 2:
                FavoriteItemHolder cursor = (FavoriteItemHolder) target;
                cursor.applyFocusState(hasFocus);
                TaskRunnable bindCallback = cursor.bindCallback;
                // The holder's visual state is applied first. Its bind callback then runs only on
                // gaining focus, and only if one is set.
                if (bindCallback != null && hasFocus) bindCallback.run();
                break;
            case 3:
                FavoritesSection group = (FavoritesSection) target;
                group.updateTabs();
                break;
            case 4:
                StateUpdateTask container = (StateUpdateTask) target;
                container.run();
                break;
            case 5:
                OptionStateUpdater dropdown = (OptionStateUpdater) target;
                dropdown.run();
                break;
            default:
            {
                WorkspaceActivity screen = (WorkspaceActivity) target;
                // When focused, the search bar gets a blended fill, a 1.5 stroke and a fully
                // opaque stroke color. When unfocused, it gets low-alpha fill and stroke with a 1
                // stroke. The corner radius is 10 in both states.
                int bg = hasFocus ? UiStyle.blendAlpha(0.08f, -1) : 0x0DFFFFFF;
                int stroke = hasFocus ? 0xFF71F8ED : 0x17FFFFFF;
                screen.searchBar.setBackground(UiStyle.strokedRoundedDrawable(screen, bg, 10f, hasFocus ? 1.5f : 1f, stroke));
            }
        }
    }
}
