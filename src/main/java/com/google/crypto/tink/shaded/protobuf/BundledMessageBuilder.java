/*
 * Base of the bundled builders, each keeping the default instance of its message type;
 * newBuilderOfType goes back through that instance's dynamicMethod(5), so every builder it makes
 * is of the same type.
 */
package com.google.crypto.tink.shaded.protobuf;

/**
 * A generated message builder (the bundled copy of GeneratedMessageLite.Builder); defaultInstance
 * is the message type's default instance.
 */
public abstract class BundledMessageBuilder {
    public final BundledGeneratedMessage defaultInstance;

    protected BundledMessageBuilder(BundledGeneratedMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    /** A new builder of the same message type, for clone. */
    public final Object newBuilderOfType() {
        return defaultInstance.createBuilder();
    }
}
