/*
 * Translates the four known proto output prefix types to the matching MacVariant constants and
 * rejects anything else with a checked exception.
 */
package app.mac;

import app.macparams.MacVariant;

import com.google.crypto.tink.proto.OutputPrefixType;

import java.security.GeneralSecurityException;

/**
 * Maps a key's proto output prefix type to the AES-CMAC variant (Tink AesCmacProtoSerialization).
 */
public final class PrefixMapper {
    private PrefixMapper() {
    }

    public static MacVariant fromProto(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        // RAW maps to NO_PREFIX, and the other three keep their names. Values such as
        // UNKNOWN_PREFIX reach the default branch, and a null argument makes the switch throw
        // NullPointerException.
        switch (outputPrefixType) {
            case TINK:
                return MacVariant.TINK;
            case CRUNCHY:
                return MacVariant.CRUNCHY;
            case LEGACY:
                return MacVariant.LEGACY;
            case RAW:
                return MacVariant.NO_PREFIX;
            default:
                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
        }
    }
}
