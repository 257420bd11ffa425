/*
 * Steps through indexed entries with next(), exposing each entry's byte offset and timestamp in
 * microseconds.
 */
package app.source;

import app.accessibility.Sentinel;

public interface Cursor {
    public static final Sentinel DEFAULT_INSTANCE = new Sentinel(24);

    long getOffset();

    long getTimestampUs();

    boolean next();
}
