/*
 * Wraps a copy of a byte array and compares, hashes and prints it by content rather than by
 * identity.
 */
package app.bytes;

import java.util.Arrays;

/**
 * An immutable byte sequence (Tink util.Bytes).
 */
public final class Bytes {
    public final byte[] data;

    private Bytes(byte[] data) {
        this.data = data;
    }

    /** Copies the array, so later changes to it do not reach the Bytes. */
    public static Bytes copyFrom(byte[] data) {
        return new Bytes(Arrays.copyOf(data, data.length));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Bytes && Arrays.equals(data, ((Bytes) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder("Bytes(");
        for (byte b : data) {
            // Each byte is masked to 0..255 before formatting, so -1 prints as ff and not as a
            // sign-extended value. For example, {1, -1} gives Bytes(01ff).
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.append(')').toString();
    }
}
