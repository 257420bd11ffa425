/*
 * An immutable registration of the type URL bytes it reads, the serialization class and the
 * parsing function. The parser field is written fully qualified because this class has the same
 * simple name.
 */
package app.backup;

import app.bytes.Bytes;

/**
 * A key parser registration: the type URL it reads, the serialization class and the parsing
 * function (Tink's KeyParser).
 */
public final class KeyParser {
    public final Bytes typeUrl;
    public final Class serializationClass;
    public final app.serialization.KeyParser parser;

    public KeyParser(Bytes typeUrl, Class serializationClass, app.serialization.KeyParser parser) {
        this.typeUrl = typeUrl;
        this.serializationClass = serializationClass;
        this.parser = parser;
    }
}
