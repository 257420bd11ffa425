/*
 * Reads EBML data from an ExtractorInput. readString takes a string of a fixed length, and
 * readUnsignedLong reads a big-endian integer through the shared scratch buffer. The class also
 * holds per-element fields, a parent stack and a VarintReader.
 */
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

    public static String readString(ExtractorInput input, int length) {
        if (length == 0) {
            return "";
        }
        byte[] bytes = new byte[length];
        input.readFully(bytes, 0, length);
        // Trailing zero bytes are dropped, so bytes 61 62 00 00 build the string from their first
        // two bytes only. The conversion uses the platform default charset.
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        return new String(bytes, 0, length);
    }

    /**
     * Reads big-endian, so bytes 01 02 give 258. byteLength must not exceed 8, the scratch size; at
     * 8, a high first bit makes the result negative.
     */
    public final long readUnsignedLong(ExtractorInput input, int byteLength) {
        input.readFully(scratch, 0, byteLength);
        long value = 0;
        for (int i = 0; i < byteLength; i++) {
            value = (value << 8) | (scratch[i] & 0xff);
        }
        return value;
    }
}
