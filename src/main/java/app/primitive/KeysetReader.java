/*
 * Keeps the input stream as given; nothing is read or closed at construction.
 */
package app.primitive;

import java.io.InputStream;

/**
 * Reads a binary keyset from a stream (Tink BinaryKeysetReader).
 */
public final class KeysetReader {
    public final InputStream stream;

    public KeysetReader(InputStream stream) {
        this.stream = stream;
    }
}
