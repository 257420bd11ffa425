/*
 * A one-method contract that turns a SettingsBackup into a Key, or throws
 * GeneralSecurityException.
 */
package app.serialization;

import app.backup.SettingsBackup;
import app.crypto.Key;

import java.security.GeneralSecurityException;

/**
 * Parses a serialized key into a key object (Tink KeyParser.KeyParsingFunction).
 */
public interface KeyParser {
    Key parseKey(SettingsBackup serialization) throws GeneralSecurityException;
}
