/*
 * Holds a message's default instance together with its layout string and the objects that string
 * refers to; it only stores them and does no checking or parsing.
 */
package com.google.crypto.tink.shaded.protobuf;

/**
 * The field layout of a generated message (protobuf's RawMessageInfo).
 */
public final class BundledMessageInfo {
    public final BundledGeneratedMessage defaultInstance;
    public final String info;
    public final Object[] objects;

    public BundledMessageInfo(BundledGeneratedMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
