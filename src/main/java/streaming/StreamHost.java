/*
 * Each host owns one tracker, created with it, whose untyped bundles map starts empty.
 */
package streaming;

import java.util.HashMap;

/** The HLS playlist tracker of a stream. */
public final class StreamHost {
    public final Tracker tracker = new Tracker();

    /** The media playlists by URL. */
    public static final class Tracker {
        public final HashMap bundles = new HashMap();
    }
}
