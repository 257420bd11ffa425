package b0;

import app.playback.events.PlaybackListener;

import com.galtalix.player.PlayerActivity;

/**
 * Delayed check tagged with the playback token current when it was posted. Kind 2 (posted by
 * PlaybackListener 60 s after playback starts) clears the player's retry count once the same
 * playback has kept playing that long, so a later outage gets the full retry budget again.
 */
public final class PlaybackTokenCheck implements Runnable {
    public final int token;
    public final int kind;
    public final Object target;

    public PlaybackTokenCheck(int token, int kind, Object target) {
        this.token = token;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2: {
                PlayerActivity act = (PlayerActivity) ((PlaybackListener) this.target).target;
                if (!act.destroyed && this.token == act.playbackToken && act.player != null && act.player.isPlaying()) {
                    act.retries = 0;
                }
                return;
            }
            default:
                return;
        }
    }
}
