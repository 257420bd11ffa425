/*
 * Base of decoded outputs, with flags, time and a skip mark; subclasses define release.
 */
package decoding;

/**
 * One decoded output (Media3's DecoderOutputBuffer); release hands it back to its decoder.
 */
public abstract class OutputBuffer {
    public int flags;
    public long timeUs;
    /** True when the output should be skipped rather than rendered. */
    public boolean skip;

    public void clear() {
        // Resets only flags; timeUs and skip keep their previous values until overwritten.
        flags = 0;
    }

    public abstract void release();
}
