package com.google.crypto.tink.shaded.protobuf;

/**
 * A message or its builder (protobuf's MessageLiteOrBuilder).
 */
public interface t0_2 {
    /** getDefaultInstanceForType */
    z_2 a();
}
