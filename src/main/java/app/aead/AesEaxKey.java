package app.aead;

import app.crypto.Key;

/**
 * A parsed AesEax key (Tink AesEaxKey). It carries no key material of its own, so no primitive is
 * built from it and the legacy primitive of the key is used instead.
 */
public final class AesEaxKey extends Key {
}
