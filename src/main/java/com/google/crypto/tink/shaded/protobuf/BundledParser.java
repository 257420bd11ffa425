package com.google.crypto.tink.shaded.protobuf;

/**
 * A message parser (protobuf's Parser).
 */
public interface BundledParser {
}
