package app.matroska;

import app.extractor.ExtractorInput;

/**
 * state 0 means the first byte is still to be read. state 1 means length already holds the size
 * taken from that byte.
 */
public final class VarintReader {
    public static final long[] LENGTH_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};
    public final byte[] buffer = new byte[8];
    public int length;
    public int state;

    /**
     * The first set bit of byte 0 gives the length. With z that bit is cleared, so 41 23 at length
     * 2 decodes to 0x123 = 291.
     */
    public static long decodeVarint(byte[] bArr, int i, boolean z) {
        long j = bArr[0] & 255;
        if (z) {
            j &= ~LENGTH_MASKS[i - 1];
        }
        for (int i2 = 1; i2 < i; i2++) {
            j = (j << 8) | (bArr[i2] & 255);
        }
        return j;
    }

    public final long readVarint(ExtractorInput extractorInput, boolean z, boolean z2, int i) {
        int i2 = this.state;
        byte[] bArr = this.buffer;
        if (i2 == 0) {
            // Returns -1 when the first byte cannot be read.
            if (!extractorInput.readFully(bArr, 0, 1, z)) {
                return -1L;
            }
            int i3 = bArr[0] & 255;
            int i4 = -1;
            int i5 = 0;
            while (true) {
                if (i5 >= 8) {
                    break;
                }
                if ((i3 & LENGTH_MASKS[i5]) != 0) {
                    i4 = i5 + 1;
                    break;
                }
                i5++;
            }
            this.length = i4;
            // A zero first byte has no length marker and throws.
            if (i4 == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        int i6 = this.length;
        // If the length exceeds the limit i, returns -2 with the first byte already consumed.
        if (i6 > i) {
            this.state = 0;
            return -2L;
        }
        if (i6 != 1) {
            // state stays 1 until this read finishes, so a call that throws here resumes with the
            // stored length.
            extractorInput.readFully(bArr, 1, i6 - 1);
        }
        this.state = 0;
        return decodeVarint(bArr, this.length, z2);
    }
}
