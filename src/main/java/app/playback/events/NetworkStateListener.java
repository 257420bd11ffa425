/*
 * Reacts to network status changes on the player screen, but only while the activity is alive and
 * the stream is HTTP(S). Status 1 while buffering shows the no-network error. Status 3 rewrites
 * the message only when the offline flag is set and the error panel is visible. It then clears the
 * flag, so the rewrite happens once per offline episode.
 */
package app.playback.events;

import android.view.View;

import androidx.media3.common.Player;

import app.content.NetworkListener;

import com.galtalix.player.PlayerActivity;

public final class NetworkStateListener implements NetworkListener {
    public final PlayerActivity activity;

    public NetworkStateListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(int status) {
        if (activity.destroyed || !PlayerErrors.isHttpUrl(activity.streamUrl)) return;
        if (status == 1 && activity.player != null && activity.player.getPlaybackState() == Player.STATE_BUFFERING) {
            activity.errorText.setText("No network connection. Connect to Wi-Fi or mobile data and try again.");
            activity.showError();
        } else if (status == 3 && activity.offline && activity.errorPanel.getVisibility() == View.VISIBLE) {
            activity.errorText.setText("Network connection restored. Select Retry to continue.");
            activity.offline = false;
        }
    }
}
