package com.google.crypto.tink.shaded.protobuf;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A generated message (the bundled copy of protobuf's GeneratedMessageLite). Subclasses answer
 * i(method) for the unboxed MethodToInvoke values: 5 makes a new builder.
 */
public abstract class z_2 {
    public static final ConcurrentHashMap DEFAULT_INSTANCES = new ConcurrentHashMap();

    /** registerDefaultInstance */
    public static void t(Class type, z_2 defaultInstance) {
        DEFAULT_INSTANCES.put(type, defaultInstance);
    }

    /** createBuilder */
    public final x_2 h() {
        return (x_2) i(5);
    }

    /** parseFrom: the bundled copy carries no wire-format parser. */
    public static z_2 r(z_2 defaultInstance, ByteString input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        throw new InvalidProtocolBufferException("No parser for " + defaultInstance.getClass().getName() + " in the bundled copy");
    }

    /** dynamicMethod */
    public abstract Object i(int method);
}
