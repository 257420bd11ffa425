package streaming;

import androidx.leanback.widget.l_2;

/** An HLS chunk source and the callback that refreshes playlists after a chunk load. */
public final class ChunkSource {
    public final l_2 callback;

    public ChunkSource(l_2 callback) {
        this.callback = callback;
    }
}
