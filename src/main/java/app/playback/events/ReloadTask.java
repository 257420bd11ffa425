/*
 * Deferred playback restart carrying a load token. Each run does nothing unless the token still
 * equals the activity's loadToken, so tasks queued for an older load become no-ops once a newer
 * load begins. Kind 0 only calls startPlayback if playback is still wanted. Other kinds rebuild
 * the player's media source straight from streamUrl, restoring position and play-when-ready.
 */
package app.playback.events;

import android.net.Uri;

import app.accessibility.PlayerController;
import app.content.NetworkClient;

import com.galtalix.player.PlayerActivity;

import java.util.ArrayList;

import com.google.common.collect.ImmutableList;

import androidx.media3.common.MediaItem;

public final class ReloadTask implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    /**
     * Snapshot of the activity's loadToken, compared on each run to detect stale tasks.
     */
    public final int token;

    public ReloadTask(PlayerActivity activity, int token, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Requiring playWhenReady means a pause made before the delay ends cancels the
                // restart.
                if (this.activity.player != null && !this.activity.destroyed && this.token == this.activity.loadToken && this.activity.playWhenReady) {
                    this.activity.startPlayback();
                }
                break;
            default:
                if (this.activity.player != null && !this.activity.destroyed && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.token == this.activity.loadToken) {
                    // Local files reload regardless of connectivity. HTTP(S) streams reload only
                    // while not offline.
                    if (!PlayerErrors.isHttpUrl(this.activity.streamUrl) || !NetworkClient.isOffline()) {
                        // Live streams restart from 0 instead of the saved position. A negative
                        // saved position is clamped to 0.
                        long position = !this.activity.isLiveStream() ? Math.max(0L, this.activity.resumePosition) : 0L;
                        boolean ready = this.activity.playWhenReady;
                        try {
                            PlayerController player = this.activity.player;
                            MediaItem item = MediaItem.fromUri(Uri.parse(this.activity.streamUrl));
                            ImmutableList<MediaItem> source = ImmutableList.of(item);
                            player.checkThread();
                            ArrayList sources = player.createMediaSources(source);
                            player.checkThread();
                            player.setMediaSources(sources, 0, position, false);
                            PlayerController current = this.activity.player;
                            current.checkThread();
                            current.setPlayWhenReady(1, ready);
                            this.activity.player.prepare();
                            // loadingStream is cleared and the position recorded only after
                            // prepare returns. The catch below clears loadingStream as well, so
                            // the flag never stays set after a failed reload.
                            this.activity.loadingStream = false;
                            this.activity.resumePosition = position;
                        } catch (IllegalArgumentException | IllegalStateException error) {
                            this.activity.loadingStream = false;
                            this.activity.errorText.setText("This stream address or format cannot be opened. Go back and refresh the library.");
                            this.activity.showError();
                        }
                    } else {
                        this.activity.errorText.setText("No network connection. Connect to Wi-Fi or mobile data and try again.");
                        this.activity.showError();
                    }
                }
        }
    }
}
