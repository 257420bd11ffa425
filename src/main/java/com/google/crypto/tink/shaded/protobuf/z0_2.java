package com.google.crypto.tink.shaded.protobuf;

/**
 * A message parser (protobuf's Parser).
 */
public interface z0_2 {
}
