/*
 * Builds validated ChaCha20Poly1305 keys. The private constructor forces callers through create,
 * which checks that the id requirement matches the variant and that the key is 32 bytes before
 * storing the values unchanged.
 */
package app.aead;

import androidx.leanback.widget.TaggedValue;

import app.bytes.Bytes;
import app.crypto.Key;

import java.security.GeneralSecurityException;

/**
 * A ChaCha20Poly1305 key (Tink ChaCha20Poly1305Key): variant, 32-byte key material and the key id a prefixed variant needs.
 */
public final class ChaChaKey extends Key {
    public final KeyVariant variant;
    public final TaggedValue keyBytes;
    public final Integer idRequirement;

    private ChaChaKey(KeyVariant variant, TaggedValue keyBytes, Integer idRequirement) {
        this.variant = variant;
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
    }

    public static ChaChaKey create(KeyVariant variant, TaggedValue keyBytes, Integer idRequirement) throws GeneralSecurityException {
        // Variants are compared by identity, so only the CHACHA_NO_PREFIX instance counts as
        // unprefixed. CHACHA_TINK with id 7 passes this check; with null it fails.
        if (variant != KeyVariant.CHACHA_NO_PREFIX && idRequirement == null) {
            throw new GeneralSecurityException("For given Variant " + variant + " the value of idRequirement must be non-null");
        }
        if (variant == KeyVariant.CHACHA_NO_PREFIX && idRequirement != null) {
            throw new GeneralSecurityException("For given Variant NO_PREFIX the value of idRequirement must be null");
        }
        // keyBytes.value must be a Bytes; a 16-byte key fails with "not 16".
        int size = ((Bytes) keyBytes.value).data.length;
        if (size != 32) {
            throw new GeneralSecurityException("ChaCha20Poly1305 key must be constructed with key of length 32 bytes, not " + size);
        }
        return new ChaChaKey(variant, keyBytes, idRequirement);
    }
}
