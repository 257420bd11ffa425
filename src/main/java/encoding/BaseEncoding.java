/*
 * Base for chunked binary-to-text encoders. Subclasses encode whole chunks, and encodeRemainder
 * encodes a final partial chunk from the alphabet bit by bit, adding padding characters when
 * paddingChar is set.
 */
package encoding;

import java.io.IOException;

/**
 * A binary-to-text encoding over an alphabet, with an optional padding character (Guava
 * BaseEncoding.StandardBaseEncoding). Note that Alphabet.charsPerBlock holds the bytes per chunk.
 */
public abstract class BaseEncoding {
    public final Alphabet alphabet;
    public final Character paddingChar;

    public BaseEncoding(Alphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    /** Encodes the first len bytes of bytes. */
    public abstract void encodeChunk(StringBuilder target, byte[] bytes, int len) throws IOException;

    /**
     * Encodes len (less than a whole chunk) bytes from off, then pads the chunk when a padding
     * character is set.
     */
    public void encodeRemainder(StringBuilder target, byte[] bytes, int off, int len) {
        long bitBuffer = 0;
        for (int i = 0; i < len; ++i) {
            // Each byte is OR-ed in and then the buffer shifts a byte, so after the loop it holds
            // len+1 bytes with an empty low byte, which bitOffset counts.
            bitBuffer |= bytes[off + i] & 0xFF;
            bitBuffer <<= 8;
        }
        // Trace with 6 bits per char, a mask of 63 and 3 bytes per chunk, for the single byte
        // 0x4D. bitBuffer is 0x4D00 and bitOffset 10. The indices are (0x4D00>>>10)&63 = 19 and
        // (0x4D00>>>4)&63 = 16. At 12 bits processed, two paddings bring the count to 24.
        int bitOffset = (len + 1) * 8 - alphabet.bitsPerChar;
        int bitsProcessed = 0;
        // Characters are emitted until all len*8 input bits are covered, so the last character may
        // be filled out with zero bits.
        while (bitsProcessed < len * 8) {
            int charIndex = (int) (bitBuffer >>> (bitOffset - bitsProcessed)) & alphabet.mask;
            target.append(alphabet.alphabet[charIndex]);
            bitsProcessed += alphabet.bitsPerChar;
        }
        if (paddingChar != null) {
            // Padding continues until the characters cover a whole chunk of charsPerBlock bytes.
            while (bitsProcessed < alphabet.charsPerBlock * 8) {
                target.append(paddingChar.charValue());
                bitsProcessed += alphabet.bitsPerChar;
            }
        }
    }
}
