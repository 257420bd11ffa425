/*
 * An AnalyticsListener that overrides none of the interface's default methods, so every event it
 * receives reaches an empty handler.
 */
package app.playback;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Options the live preview hands to its player right after building it (BrowseScreen.playChannel,
 * kind 3). It is registered as an analytics listener and keeps the player's default reporting.
 */
public final class RenderOptions implements AnalyticsListener {
    public final int kind;

    public RenderOptions(int kind) {
        this.kind = kind;
    }
}
