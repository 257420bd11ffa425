/*
 * Provides the AES key-length check used before building a key.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;

/**
 * AES key size check (Tink Validators.validateAesKeySize).
 */
public final class KeySizes {
    private KeySizes() {
    }

    /** Accepts 16- and 32-byte keys only. */
    public static void validate(int sizeInBytes) throws InvalidAlgorithmParameterException {
        // A 24-byte key is rejected even though AES allows it; the message gives the size in bits,
        // here "invalid key size 192".
        if (sizeInBytes != 16 && sizeInBytes != 32) {
            throw new InvalidAlgorithmParameterException(String.format("invalid key size %d; only 128-bit and 256-bit AES keys are supported", sizeInBytes * 8));
        }
    }
}
