/*
 * Maps each pathway id to the URI a source uses on that pathway, alongside the tagged request that
 * named the source. Each pathway id holds one URI, and a later put replaces the earlier one.
 */
package app.adsource;

import android.net.Uri;

import java.util.HashMap;

/** A source and its URI per pathway id. */
public final class SourceEntry {
    public final HashMap<String, Uri> uris = new HashMap<>();
    public final Request request;

    public SourceEntry(Request request) {
        this.request = request;
    }

    /** The request that named the source. */
    public static final class Request {
        public final String tag;

        public Request(String tag) {
            this.tag = tag;
        }
    }
}
