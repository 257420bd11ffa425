/*
 * Protobuf-lite style message with two int fields, keySize_ and version_, built around one shared
 * DEFAULT_INSTANCE registered when the class loads. The protobuf runtime calls dynamicMethod with
 * an operation code, and it returns the matching piece: a constant flag, the field layout, a fresh
 * instance, a builder, the default instance or a lazily created parser. parseFrom decodes bytes
 * against the default instance. setKeySize writes the field straight onto the instance it is
 * given.
 */
package app.torrevo;

import com.google.crypto.tink.shaded.protobuf.BundledMessageInfo;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.BundledDefaultInstanceParser;
import com.google.crypto.tink.shaded.protobuf.BundledParser;
import com.google.crypto.tink.shaded.protobuf.BundledGeneratedMessage;

import json.ProtoMethod;

public final class KeyFormat extends BundledGeneratedMessage {
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    /**
     * Volatile so that a parser published by one thread under the lock is fully visible to threads
     * that read it without locking.
     */
    private static volatile BundledParser PARSER;
    public static final int VERSION_FIELD_NUMBER = 3;
    private static final KeyFormat DEFAULT_INSTANCE = new KeyFormat();
    private int keySize_;
    private int version_;

    static {
        // Registration lets the runtime find the default instance by class when it parses or
        // builds messages.
        BundledGeneratedMessage.registerDefaultInstance(KeyFormat.class, DEFAULT_INSTANCE);
    }

    public static void setKeySize(KeyFormat format, int keySize) {
        // This writes directly on the given object rather than through a builder, so every holder
        // of that instance sees the new size.
        format.keySize_ = keySize;
    }

    public static KeyFormatBuilder newBuilder() {
        return (KeyFormatBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static KeyFormat parseFrom(ByteString input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return (KeyFormat) BundledGeneratedMessage.parseFrom(DEFAULT_INSTANCE, input, registry);
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (ProtoMethod.getMethodNumber(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The names follow the same order as the declared field-number constants, keySize_
                // before version_.
                Object[] fieldNames = new Object[]{"keySize_", "version_"};
                KeyFormat defaultInstance = DEFAULT_INSTANCE;
                return new BundledMessageInfo(defaultInstance, "", fieldNames);
            case 3:
                return new KeyFormat();
            case 4:
                return new KeyFormatBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile field is read once without a lock, then
                // read again under the class lock, so two racing threads still create only one
                // parser.
                BundledParser parser = PARSER;
                if (parser == null) {
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new BundledDefaultInstanceParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                // Any code outside the handled cases is rejected rather than ignored.
                throw new UnsupportedOperationException();
        }
    }

    public final int getKeySize() {
        return keySize_;
    }
}
