package app.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for the state of a bundled copy of Media3's player control view that ClickRouter kinds
 * 0 to 4 act on: full-screen flag, player, settings popup and its adapters.
 */
public class u_2 extends FrameLayout {
    /** Full-screen state. */
    public boolean r0;
    public Player q0;
    /** Settings (main menu) adapter. */
    public p_2 m;
    /** Playback speed adapter. */
    public m_2 n;
    /** Audio track adapter. */
    public i_2 p;
    /** Settings popup window and the list shown in it. */
    public PopupWindow r;
    public RecyclerView settingsList;
    /** Settings button the popup is anchored to. */
    public View G;

    public u_2(Context context) {
        super(context);
    }

    /** Updates the full-screen state. */
    public void o(boolean fullScreen) {
        r0 = fullScreen;
    }

    /** Shows the adapter's list in the settings popup, anchored to the view. */
    public void e(RecyclerView.Adapter adapter, View anchor) {
        if (settingsList != null) {
            settingsList.setAdapter(adapter);
        }
        if (r != null) {
            r.showAsDropDown(anchor);
        }
    }
}
