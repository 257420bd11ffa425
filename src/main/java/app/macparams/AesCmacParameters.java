/*
 * An immutable value holder. The constructor takes boxed Integers and unboxes them, so a null size
 * throws NullPointerException; no range check is made.
 */
package app.macparams;

/**
 * AES-CMAC parameters (Tink AesCmacParameters): key and tag size in bytes and the variant.
 */
public final class AesCmacParameters {
    public final int keySize;
    public final int tagSize;
    public final MacVariant variant;

    public AesCmacParameters(Integer keySize, Integer tagSize, MacVariant variant) {
        this.keySize = keySize;
        this.tagSize = tagSize;
        this.variant = variant;
    }
}
