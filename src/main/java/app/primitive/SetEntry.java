/*
 * An immutable record for one key of a primitive set: two primitive objects plus the key's
 * identifier bytes, status, output prefix type and id, all stored as given.
 */
package app.primitive;

import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;

/**
 * One entry of a primitive set (Tink PrimitiveSet.Entry): the primitives of one key and the key's
 * prefix, status, output prefix type and id.
 */
public final class SetEntry {
    public final Object fullPrimitive;
    public final Object primitive;
    /**
     * The array is kept by reference, not copied, so changes the caller makes afterwards show
     * through; PrefixKey makes its own copy.
     */
    public final byte[] identifier;
    public final KeyStatusType status;
    public final OutputPrefixType outputPrefixType;
    public final int keyId;

    public SetEntry(Object fullPrimitive, Object primitive, byte[] identifier, KeyStatusType status, OutputPrefixType outputPrefixType, int keyId) {
        this.fullPrimitive = fullPrimitive;
        this.primitive = primitive;
        this.identifier = identifier;
        this.status = status;
        this.outputPrefixType = outputPrefixType;
        this.keyId = keyId;
    }
}
