/*
 * An immutable pair linking a key class to the serialization class it is written as, set once in
 * the constructor.
 */
package app.backup;

/**
 * A key serializer registration: the key class and the serialization class it writes (Tink's
 * KeySerializer).
 */
public final class KeySerializer {
    public final Class keyClass;
    public final Class serializationClass;

    public KeySerializer(Class keyClass, Class serializationClass) {
        this.keyClass = keyClass;
        this.serializationClass = serializationClass;
    }
}
