/*
 * Defines whole-range reads from an extractor's input.
 */
package app.extractor;

/**
 * Sequential input of an extractor (Media3 ExtractorInput).
 */
public interface ExtractorInput {
    /**
     * Fills target from offset with exactly length bytes.
     */
    void readFully(byte[] target, int offset, int length);

    /** Returns false when the input ends before the first byte and allowEndOfInput is set. */
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput);
}
