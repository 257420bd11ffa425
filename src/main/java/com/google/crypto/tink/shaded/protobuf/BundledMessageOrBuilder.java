/*
 * Lets callers reach the default instance of a message type from either a message or its builder.
 */
package com.google.crypto.tink.shaded.protobuf;

/**
 * A message or its builder (protobuf's MessageLiteOrBuilder).
 */
public interface BundledMessageOrBuilder {
    BundledGeneratedMessage getDefaultInstanceForType();
}
