package app.torrevo;

import com.google.crypto.tink.shaded.protobuf.d1_2;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.y_2;
import com.google.crypto.tink.shaded.protobuf.z0_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import json.ProtoMethod;

public final class KeyFormat extends z_2 {
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    private static volatile z0_2 PARSER;
    public static final int VERSION_FIELD_NUMBER = 3;
    private static final KeyFormat DEFAULT_INSTANCE = new KeyFormat();
    private int keySize_;
    private int version_;

    static {
        z_2.t(KeyFormat.class, DEFAULT_INSTANCE);
    }

    public static void setKeySize(KeyFormat format, int keySize) {
        format.keySize_ = keySize;
    }

    public static KeyFormatBuilder newBuilder() {
        return (KeyFormatBuilder) DEFAULT_INSTANCE.h();
    }

    public static KeyFormat parseFrom(ByteString input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return (KeyFormat) z_2.r(DEFAULT_INSTANCE, input, registry);
    }

    @Override
    public final Object i(int method) {
        switch (ProtoMethod.getMethodNumber(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] fieldNames = new Object[]{"keySize_", "version_"};
                KeyFormat defaultInstance = DEFAULT_INSTANCE;
                return new d1_2(defaultInstance, "", fieldNames);
            case 3:
                return new KeyFormat();
            case 4:
                return new KeyFormatBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                z0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new y_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final int getKeySize() {
        return keySize_;
    }
}
