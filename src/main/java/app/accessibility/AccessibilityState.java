/*
 * Pairs one player with a raw map of counters kept per session key; nothing here changes either,
 * so callers update the map themselves.
 */
package app.accessibility;

import androidx.media3.common.Player;

import java.util.HashMap;
import java.util.Map;

/**
 * A player shared by sessions, with a reference count per session key.
 */
public final class AccessibilityState {
    public final Player player;
    public final Map counters = new HashMap();

    public AccessibilityState(Player player) {
        this.player = player;
    }
}
