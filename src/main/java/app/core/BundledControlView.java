/*
 * Holds the state the settings and full-screen actions of the player controls act on. The
 * full-screen flag, player, settings popup, its list, the anchoring button and the adapters shown
 * in it are all public fields, set by whoever builds the view. displaySettingsWindow is the one
 * behaviour here: it puts a chosen adapter's rows into the shared popup list and opens the popup.
 * This lets the main menu, speed list and audio list all reuse one window.
 */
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
public class BundledControlView extends FrameLayout {
    /** Full-screen state. */
    public boolean isFullScreen;
    /**
     * The player the controls act on; it is assigned from outside after construction.
     */
    public Player player;
    /** Settings (main menu) adapter. */
    public SettingsAdapter settingsAdapter;
    /** Playback speed adapter. */
    public PlaybackSpeedAdapter playbackSpeedAdapter;
    /** Audio track adapter. */
    public TrackSelectionAdapter audioTrackAdapter;
    /** Settings popup window and the list shown in it. */
    public PopupWindow settingsWindow;
    /**
     * The single list inside settingsWindow; displaySettingsWindow swaps its adapter to change
     * which menu the popup shows.
     */
    public RecyclerView settingsList;
    /** Settings button the popup is anchored to. */
    public View settingsButton;

    public BundledControlView(Context context) {
        super(context);
    }

    /** Updates the full-screen state. */
    public void updateIsFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /** Shows the adapter's list in the settings popup, anchored to the view. */
    public void displaySettingsWindow(RecyclerView.Adapter adapter, View anchor) {
        // The adapter is set before the popup opens, so the window appears already showing the new
        // menu rather than the previous one.
        if (settingsList != null) {
            settingsList.setAdapter(adapter);
        }
        // Each null check lets the call do nothing for a part that is not set yet instead of
        // throwing.
        if (settingsWindow != null) {
            settingsWindow.showAsDropDown(anchor);
        }
    }
}
