package app.matroska;

import java.util.ArrayDeque;

import app.callbacks.ResultsCallback;

import app.extractor.ExtractorInput;

public final class EbmlReader {
    public int elementId;
    public int elementSize;
    public long elementOffset;
    public ResultsCallback parentElement;
    public final byte[] scratch = new byte[8];
    public final ArrayDeque parentStack = new ArrayDeque();
    public final VarintReader varintReader = new VarintReader();

    /**
     * A length of 0 reads nothing. Otherwise trailing zero bytes are cut, so bytes 61 62 00 00
     * give two characters, decoded with the platform default charset.
     */
    public static String readString(ExtractorInput extractorInput, int i) {
        if (i == 0) {
            return "";
        }
        byte[] bArr = new byte[i];
        extractorInput.readFully(bArr, 0, i);
        while (i > 0 && bArr[i - 1] == 0) {
            i--;
        }
        return new String(bArr, 0, i);
    }

    /**
     * Reads big-endian, so bytes 01 02 give 258. i must not exceed 8, the scratch size; at 8, a
     * high first bit makes the result negative.
     */
    public final long readUnsignedLong(ExtractorInput extractorInput, int i) {
        byte[] bArr = this.scratch;
        extractorInput.readFully(bArr, 0, i);
        long j = 0;
        for (int i2 = 0; i2 < i; i2++) {
            j = (j << 8) | (bArr[i2] & 0xff);
        }
        return j;
    }
}
