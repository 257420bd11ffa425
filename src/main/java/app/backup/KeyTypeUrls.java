/*
 * Turns a type URL string into Bytes after checking every character.
 */
package app.backup;

import app.bytes.Bytes;

import java.nio.charset.StandardCharsets;

/**
 * Type URL helpers of the key registry (Tink's Util.toBytesFromPrintableAscii).
 */
public final class KeyTypeUrls {
    private KeyTypeUrls() {
    }

    /** The type URL's bytes; only printable ASCII is allowed. */
    public static Bytes toBytes(String typeUrl) {
        for (int i = 0; i < typeUrl.length(); i++) {
            char c = typeUrl.charAt(i);
            // '!' to '~' is 0x21 to 0x7E, so a space, a control character or any non-ASCII letter
            // throws.
            if (c < '!' || c > '~') {
                throw new IllegalArgumentException("Not a printable ASCII character: " + c);
            }
        }
        // US-ASCII encoding is exact here because the loop has already proved every character is
        // ASCII.
        return Bytes.copyFrom(typeUrl.getBytes(StandardCharsets.US_ASCII));
    }
}
