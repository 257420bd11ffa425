package app.aead;

import app.crypto.Key;

/**
 * A parsed AesGcmSiv key (Tink AesGcmSivKey). It carries no key material of its own, so no primitive is
 * built from it and the legacy primitive of the key is used instead.
 */
public final class AesGcmSivKey extends Key {
}
