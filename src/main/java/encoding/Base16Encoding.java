package encoding;

import java.io.IOException;

import common.Checks;

/**
 * Encoding for base-16.
 */
public final class Base16Encoding extends BaseEncoding {

    /**
     * {@code hexChars[b]} and {@code hexChars[b | 0x100]} are the high and low characters that
     * encode the byte {@code b}.
     */
    public final char[] hexChars = new char[512];

    public Base16Encoding(Alphabet candidate) {
        super(candidate, null);
        char[] alphabetChars = candidate.alphabet;
        // Checked only after the superclass constructor has already run with this alphabet.
        Checks.checkArgument(alphabetChars.length == 16);
        int idx = 0;
        while (idx < 256) {
            // For byte 0xA7, hexChars[0xA7] holds alphabet[10] and hexChars[0x1A7] holds
            // alphabet[7].
            hexChars[idx] = alphabetChars[idx >>> 4];
            hexChars[256 | idx] = alphabetChars[idx & 0xf];
            idx++;
        }
    }

    @Override
    public final void encodeChunk(final StringBuilder result, final byte[] source, final int len) throws IOException {
        // The third argument is a byte count, checked against source.length before any byte is
        // read.
        Checks.checkRange(0, len, source.length);
        int i = 0;
        while (i < len) {
            // The mask maps negative bytes into 0..255, the table's range.
            int word = source[i] & 0xff;
            result.append(hexChars[word]);
            result.append(hexChars[256 | word]);
            i++;
        }
    }
}
