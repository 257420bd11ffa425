/*
 * Reads EBML variable-length integers whose byte count is set by the first set bit of the first
 * byte. The state field records that the first byte has already been read, so a read broken off
 * after it resumes with the remaining bytes. decodeVarint then builds the value.
 */
package app.matroska;

import app.extractor.ExtractorInput;

public final class VarintReader {
    /**
     * Index i holds the bit that marks a length of i + 1 bytes.
     */
    public static final long[] LENGTH_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};
    public final byte[] buffer = new byte[8];
    public int length;
    public int state;

    /**
     * The first set bit of byte 0 gives the length. With removeLengthMask that bit is cleared, so
     * 41 23 at length 2 decodes to 0x123 = 291.
     */
    public static long decodeVarint(byte[] varintBytes, int varintLength, boolean removeLengthMask) {
        long value = varintBytes[0] & 255;
        if (removeLengthMask) {
            value &= ~LENGTH_MASKS[varintLength - 1];
        }
        for (int i = 1; i < varintLength; i++) {
            value = (value << 8) | (varintBytes[i] & 255);
        }
        return value;
    }

    public final long readVarint(ExtractorInput input, boolean allowEndOfInput, boolean removeLengthMask, int maximumAllowedLength) {
        if (this.state == 0) {
            // With allowEndOfInput, reaching the end before the first byte returns -1.
            if (!input.readFully(buffer, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            int firstByte = buffer[0] & 255;
            int varintLength = -1;
            int i = 0;
            while (true) {
                if (i >= 8) {
                    break;
                }
                // A first byte of 0x41 first matches 64 at i = 1, giving length 2. A zero byte
                // matches no mask and throws below.
                if ((firstByte & LENGTH_MASKS[i]) != 0) {
                    varintLength = i + 1;
                    break;
                }
                i++;
            }
            this.length = varintLength;
            if (varintLength == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            // If readFully below throws, state stays 1 and the next call reuses buffer[0] and
            // length.
            this.state = 1;
        }
        // If the length exceeds maximumAllowedLength, returns -2 with the first byte already
        // consumed.
        if (this.length > maximumAllowedLength) {
            this.state = 0;
            return -2L;
        }
        if (this.length != 1) {
            input.readFully(buffer, 1, this.length - 1);
        }
        this.state = 0;
        return decodeVarint(buffer, this.length, removeLengthMask);
    }
}
