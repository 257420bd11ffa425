package com.google.crypto.tink.shaded.protobuf;

/**
 * The field layout of a generated message (protobuf's RawMessageInfo).
 */
public final class d1_2 {
    public final z_2 defaultInstance;
    public final String info;
    public final Object[] objects;

    public d1_2(z_2 defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
