/*
 * An immutable value holder; the key size and variant are stored as given, with no range or null
 * checks.
 */
package app.macparams;

/**
 * HMAC parameters (Tink HmacParameters): key size in bytes and the variant.
 */
public final class HmacParameters {
    public final int keySize;
    public final MacVariant variant;

    public HmacParameters(int keySize, MacVariant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }
}
