/*
 * Immutable holder of the URI a loaded chunk came from.
 */
package streaming;

import android.net.Uri;

/** A loaded chunk of a stream. */
public final class Chunk {
    public final Uri uri;

    public Chunk(Uri uri) {
        this.uri = uri;
    }
}
