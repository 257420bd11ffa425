/*
 * Immutable holder of the callback value given at construction. It has no behaviour of its own.
 */
package streaming;

import androidx.leanback.widget.TaggedValue;

/** An HLS chunk source and the callback that refreshes playlists after a chunk load. */
public final class ChunkSource {
    public final TaggedValue callback;

    public ChunkSource(TaggedValue callback) {
        this.callback = callback;
    }
}
