/*
 * Copies the non-secret fields of each key in a keyset into a KeysetInfo, leaving out the key
 * value, and returns the result typed as Object.
 */
package app.primitive;

import com.google.crypto.tink.proto.KeysetInfo;
import com.google.crypto.tink.proto.Keyset;

/**
 * Describes a keyset without its key material (Tink Util.getKeysetInfo): the primary key id and,
 * for each key, its type URL, status, output prefix type and id.
 */
public final class KeysetPrinter {
    public static int version;

    private KeysetPrinter() {
    }

    public static Object getInfo(Keyset keyset) {
        KeysetInfo.Builder info = KeysetInfo.newBuilder().setPrimaryKeyId(keyset.getPrimaryKeyId());
        // Key infos keep the keyset's order; an empty key list gives an info with only the primary
        // key id.
        for (Keyset.Key key : keyset.getKeyList()) {
            info.addKeyInfo(KeysetInfo.KeyInfo.newBuilder()
                    .setTypeUrl(key.getKeyData().getTypeUrl())
                    .setStatus(key.getStatus())
                    .setOutputPrefixType(key.getOutputPrefixType())
                    .setKeyId(key.getKeyId())
                    .build());
        }
        // The result is a KeysetInfo returned as Object, so callers must cast it back.
        return info.build();
    }
}
