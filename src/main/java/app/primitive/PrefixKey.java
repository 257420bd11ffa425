package app.primitive;

import java.util.Arrays;

/**
 * An output prefix used as a map key, equal by its bytes (Tink PrimitiveSet.Prefix).
 */
public final class PrefixKey {
    public final byte[] prefix;

    public PrefixKey(byte[] prefix) {
        // The copy keeps later changes to the caller's array from altering this key's equality or
        // hash while it sits in a map; a null prefix throws NullPointerException.
        this.prefix = Arrays.copyOf(prefix, prefix.length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrefixKey && Arrays.equals(prefix, ((PrefixKey) other).prefix);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(prefix);
    }
}
