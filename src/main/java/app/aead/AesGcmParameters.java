/*
 * Immutable holder of the AES-GCM key, IV and tag sizes in bytes plus the prefix variant; values
 * are stored as given, without range checks.
 */
package app.aead;

/**
 * AES-GCM parameters (Tink AesGcmParameters): sizes in bytes and the output prefix variant.
 */
public final class AesGcmParameters {
    public final int keySize;
    public final int ivSize;
    public final int tagSize;
    public final KeyVariant variant;

    public AesGcmParameters(int keySize, int ivSize, int tagSize, KeyVariant variant) {
        this.keySize = keySize;
        this.ivSize = ivSize;
        this.tagSize = tagSize;
        this.variant = variant;
    }
}
