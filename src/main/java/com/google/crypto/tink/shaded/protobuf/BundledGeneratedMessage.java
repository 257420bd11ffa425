/*
 * Base of the bundled message types: each subclass registers its default instance under its class,
 * and that instance makes builders through dynamicMethod. Parsing from bytes always fails.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A generated message (the bundled copy of protobuf's GeneratedMessageLite). Subclasses answer
 * dynamicMethod(method) for the unboxed MethodToInvoke values: 5 makes a new builder.
 */
public abstract class BundledGeneratedMessage {
    /**
     * Raw map from message class to default instance; it is concurrent so classes can register
     * from different threads, and a second registration for a class replaces the first.
     */
    public static final ConcurrentHashMap DEFAULT_INSTANCES = new ConcurrentHashMap();

    public static void registerDefaultInstance(Class type, BundledGeneratedMessage defaultInstance) {
        DEFAULT_INSTANCES.put(type, defaultInstance);
    }

    public final BundledMessageBuilder createBuilder() {
        // Casts whatever dynamicMethod(5) returns, so a subclass that answers 5 with anything but
        // a BundledMessageBuilder throws ClassCastException here.
        return (BundledMessageBuilder) dynamicMethod(5);
    }

    /** The bundled copy carries no wire-format parser. */
    public static BundledGeneratedMessage parseFrom(BundledGeneratedMessage defaultInstance, ByteString input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        // Throws for every input; input and registry are never read.
        throw new InvalidProtocolBufferException("No parser for " + defaultInstance.getClass().getName() + " in the bundled copy");
    }

    public abstract Object dynamicMethod(int method);
}
