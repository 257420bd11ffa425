/*
 * Opens or restarts the overlay's stream only if the request is still current. Each task holds the
 * generation number it was created for and does nothing once the overlay has moved on, so late
 * callbacks from earlier requests cannot replace the current stream.
 */
package app.ui;

import android.net.Uri;

import java.util.ArrayList;

import com.google.common.collect.ImmutableList;
import app.content.NetworkClient;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import app.accessibility.PlayerController;
import app.playback.events.PlayerErrors;

public final class StreamOpenTask implements Runnable {
    public final int kind;
    public final int requestId;
    public final PlayerOverlay view;

    public StreamOpenTask(PlayerOverlay playerOverlay, int requestId, int kind) {
        this.kind = kind;
        this.view = playerOverlay;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // Any nonzero kind loads the url into the player. Kind 0 only restarts playback, and only
        // if playback is still wanted.
        if (this.kind != 0) {
            if (this.view.player != null && this.requestId == this.view.generation) {
                // An http url while offline is reported as an error at once rather than loaded.
                if (PlayerErrors.isHttpUrl(this.view.url) && NetworkClient.isOffline()) {
                    this.view.showError("No network connection. Connect to Wi-Fi or mobile data and try again.");
                    return;
                }
                try {
                    PlayerController player = this.view.player;
                    MediaItem mediaEntry = MediaItem.fromUri(Uri.parse(this.view.url));
                    ImmutableList<MediaItem> entries = ImmutableList.of(mediaEntry);
                    player.checkThread();
                    ArrayList list = player.createMediaSources(entries);
                    player.checkThread();
                    // The single-item list replaces the player's sources, with -1 and C.TIME_UNSET
                    // as the start index and position arguments.
                    player.setMediaSources(list, -1, C.TIME_UNSET, true);
                    PlayerController playerController = this.view.player;
                    playerController.checkThread();
                    // The play-when-ready flag follows the overlay's playing state and is set
                    // before prepare.
                    playerController.setPlayWhenReady(1, this.view.playing);
                    this.view.player.prepare();
                    return;
                } catch (IllegalArgumentException | IllegalStateException e) {
                    // Either exception from building or setting the sources becomes an error
                    // message for the user.
                    this.view.showError("This stream address or format cannot be opened. Choose another channel.");
                    return;
                }
            }
            return;
        }
        if (this.view.player != null && this.view.playing && this.requestId == this.view.generation) {
            this.view.startPlayback();
        }
    }
}
