/*
 * An immutable pair linking a parameters class to the serialization class it is written as. Both
 * references are set once in the constructor.
 */
package app.backup;

/**
 * A parameters serializer registration: the parameters class and the serialization class it
 * writes (Tink's ParametersSerializer).
 */
public final class KeyDeriver {
    public final Class parametersClass;
    public final Class serializationClass;

    public KeyDeriver(Class parametersClass, Class serializationClass) {
        this.parametersClass = parametersClass;
        this.serializationClass = serializationClass;
    }
}
