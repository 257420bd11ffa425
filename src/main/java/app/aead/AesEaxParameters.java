/*
 * Immutable holder of the AES-EAX key, IV and tag sizes in bytes plus the prefix variant; the
 * constructor accepts any values without checking them.
 */
package app.aead;

/**
 * AES-EAX parameters (Tink AesEaxParameters): sizes in bytes and the output prefix variant.
 */
public final class AesEaxParameters {
    public final int keySize;
    public final int ivSize;
    public final int tagSize;
    public final KeyVariant variant;

    public AesEaxParameters(int keySize, int ivSize, int tagSize, KeyVariant variant) {
        this.keySize = keySize;
        this.ivSize = ivSize;
        this.tagSize = tagSize;
        this.variant = variant;
    }
}
