package com.google.crypto.tink.shaded.protobuf;

/**
 * The parser of a generated message type (protobuf's DefaultInstanceBasedParser).
 */
public final class BundledDefaultInstanceParser implements BundledParser {
}
