/*
 * Encodes bytes to base64 three at a time: each full group of three bytes becomes four alphabet
 * characters. A trailing one or two bytes go to encodeRemainder, and '=' is passed to the base
 * class as the padding character.
 */
package encoding;

import java.io.IOException;

import common.Checks;

/**
 * Base64 encoding over a 64-character alphabet, padded with {@code '='}.
 */
public final class Base64Encoding extends BaseEncoding {
    /**
     * @param name The name of the alphabet.
     * @param s The sixty-four characters of the alphabet.
     */
    public Base64Encoding(String name, String s) {
        super(new Alphabet(name, s.toCharArray()), '=');
        Checks.checkArgument(s.length() == 64);

    }

    @Override
    public final void encodeChunk(final StringBuilder result, byte[] bytes, int len) throws IOException {
        int bufBits = 3;
        Checks.checkRange(0, len, bytes.length);
        int i = 0;
        // Example: the bytes 0x4D 0x61 0x6E form 0x4D616E, whose four 6-bit groups 19, 22, 5 and
        // 46 select the four output characters.
        for (int remaining = len; remaining >= bufBits; remaining -= bufBits) {
            int high = (bytes[i] & 0xFF) << 16;
            // lastIndex is taken before i advances by 3, so after the step, i - 2 is the middle
            // byte of the group.
            int lastIndex = i + 2;
            i += 3;
            int bits24 = high | ((bytes[i - 2] & 0xFF) << 8) | (bytes[lastIndex] & 0xFF);
            char[] chars = this.alphabet.alphabet;
            result.append(chars[bits24 >>> 18]);
            result.append(chars[(bits24 >>> 12) & 0x3F]);
            result.append(chars[(bits24 >>> 6) & 0x3F]);
            result.append(chars[bits24 & 0x3F]);
        }
        // When len is not a multiple of 3, i stops at the last full group, and the 1 or 2 leftover
        // bytes start at i.
        if (i < len) {
            encodeRemainder(result, bytes, i, len - i);
        }
    }
}
