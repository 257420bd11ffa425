/*
 * An output stream that accepts every write and discards it, so writing has no effect and never
 * fails.
 */
package encoding;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it (Guava ByteStreams.nullOutputStream).
 */
public final class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
