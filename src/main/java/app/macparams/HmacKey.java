/*
 * An immutable holder that pairs HMAC parameters with the output prefix bytes; it adds no fields
 * to Key beyond these two.
 */
package app.macparams;

import app.bytes.Bytes;
import app.crypto.Key;

/**
 * A Hmac key (Tink HmacKey): its parameters and output prefix.
 */
public final class HmacKey extends Key {
    public final HmacParameters parameters;
    public final Bytes outputPrefix;

    public HmacKey(HmacParameters parameters, Bytes outputPrefix) {
        this.parameters = parameters;
        this.outputPrefix = outputPrefix;
    }
}
