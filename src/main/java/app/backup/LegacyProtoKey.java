/*
 * A Key subclass with no state of its own. Its constructor only runs the superclass constructor,
 * declared to throw GeneralSecurityException.
 */
package app.backup;

import app.crypto.Key;

import java.security.GeneralSecurityException;

/**
 * A key of a type with no registered parser, kept in its serialized form (Tink's LegacyProtoKey).
 */
public final class LegacyProtoKey extends Key {
    public LegacyProtoKey() throws GeneralSecurityException {
    }
}
