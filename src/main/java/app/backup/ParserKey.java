/*
 * A map key that combines a serialization class with type URL bytes. equals and hashCode cover
 * both fields, so two separately built keys find the same entry.
 */
package app.backup;

import app.bytes.Bytes;

import java.util.Objects;

/**
 * The lookup key of a key parser: the serialization class and the type URL bytes (Tink's
 * SerializationRegistry.ParserIndex).
 */
public final class ParserKey {
    public final Class serializationClass;
    public final Bytes typeUrl;

    public ParserKey(Class serializationClass, Bytes typeUrl) {
        this.serializationClass = serializationClass;
        this.typeUrl = typeUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ParserKey)) {
            return false;
        }
        ParserKey key = (ParserKey) other;
        // Bytes compares by content, so keys built from separate copies of the same URL are equal.
        return serializationClass.equals(key.serializationClass) && typeUrl.equals(key.typeUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, typeUrl);
    }

    @Override
    public String toString() {
        // Bytes prints as hex, e.g. the URL bytes of "ab" show as Bytes(6162).
        return serializationClass.getSimpleName() + ", object identifier: " + typeUrl;
    }
}
