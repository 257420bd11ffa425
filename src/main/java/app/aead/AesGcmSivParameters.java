/*
 * Immutable holder of the AES-GCM-SIV key size and prefix variant; neither value is checked here.
 */
package app.aead;

/**
 * AES-GCM-SIV parameters (Tink AesGcmSivParameters): key size in bytes and the output prefix variant.
 */
public final class AesGcmSivParameters {
    public final int keySize;
    public final KeyVariant variant;

    public AesGcmSivParameters(int keySize, KeyVariant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }
}
