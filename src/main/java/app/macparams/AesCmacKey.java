/*
 * An immutable holder that pairs AES-CMAC parameters with the output prefix bytes; it adds no
 * fields to Key beyond these two.
 */
package app.macparams;

import app.bytes.Bytes;
import app.crypto.Key;

/**
 * A AesCmac key (Tink AesCmacKey): its parameters and output prefix.
 */
public final class AesCmacKey extends Key {
    public final AesCmacParameters parameters;
    public final Bytes outputPrefix;

    public AesCmacKey(AesCmacParameters parameters, Bytes outputPrefix) {
        this.parameters = parameters;
        this.outputPrefix = outputPrefix;
    }
}
