/*
 * Defines how the extractors to try are chosen from a stream's URI and response headers.
 */
package app.extractor;

import android.net.Uri;

import java.util.Map;

/**
 * Creates the extractors to try for a stream (Media3 ExtractorsFactory).
 */
public interface ExtractorsFactory {
    Extractor[] createExtractors(Uri uri, Map responseHeaders);
}
