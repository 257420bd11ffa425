/*
 * An immutable holder of one parsed Key object, with no status or id attached.
 */
package app.primitive;

import app.crypto.Key;

/**
 * One parsed key of a keyset (Tink KeysetHandle.Entry, reduced to the key).
 */
public final class PrimitiveEntry {
    public final Key primitive;

    public PrimitiveEntry(Key primitive) {
        this.primitive = primitive;
    }
}
