/*
 * Self-rescheduling runnable with two modes. Kind 0 saves progress every 15 seconds while playing.
 * Any other kind drives the next-episode countdown once per second until it reaches zero or is
 * stopped.
 */
package app.playback.events;

import android.os.SystemClock;

import com.galtalix.player.PlayerActivity;

public final class PlaybackTicker implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlaybackTicker(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayerActivity owner = this.activity;
        switch (this.kind) {
            case 0:
                if (!owner.destroyed && owner.player != null) {
                    if (owner.player.isPlaying()) owner.saveProgress();
                    // It reschedules even while paused, so saving resumes without a new post. The
                    // loop ends only once the activity is destroyed or the player is null.
                    owner.handler.postDelayed(this, 15000);
                }
                break;
            default:
                if (!owner.countdownActive || owner.destroyed || owner.isFinishing() || owner.isDestroyed())
                    break;
                // countdownDeadline is an elapsedRealtime time. Clamping at 0 means an
                // overdue deadline starts the next episode.
                long remaining = Math.max(0, owner.countdownDeadline - SystemClock.elapsedRealtime());
                if (remaining == 0) {
                    owner.playNextEpisode();
                } else {
                    // Seconds round up. For example, 1500 ms shows (1500+999)/1000 = 2s and 1 ms
                    // shows 1s, so "0s" never appears before playNextEpisode runs.
                    owner.nextEpisodeTitle.setText("Next episode · " + ((remaining + 999) / 1000) + "s");
                    owner.handler.postDelayed(this, 1000);
                }
        }
    }
}
