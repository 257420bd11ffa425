/*
 * A fixed set of variant constants, one group per key family. The private constructor means no
 * other instances exist, and because equals is not overridden, variants match only by identity.
 */
package app.aead;

/**
 * The output prefix variants of the AEAD key types (Tink Aes*Parameters.Variant and
 * ChaCha20Poly1305Parameters.Variant). PREFIX_ONE is the TINK variant (prefix 0x01 plus key id) and
 * PREFIX_ZERO the CRUNCHY variant (0x00 plus key id), so each X_TINK / X_CRUNCHY name is the same
 * instance as X_PREFIX_ONE / X_PREFIX_ZERO.
 */
public final class KeyVariant {
    public static final KeyVariant EAX_PREFIX_ONE = new KeyVariant("TINK");
    public static final KeyVariant EAX_PREFIX_ZERO = new KeyVariant("CRUNCHY");
    public static final KeyVariant EAX_NO_PREFIX = new KeyVariant("NO_PREFIX");
    public static final KeyVariant EAX_TINK = EAX_PREFIX_ONE;
    public static final KeyVariant EAX_CRUNCHY = EAX_PREFIX_ZERO;

    /**
     * A separate instance from EAX_PREFIX_ONE, although both are named TINK, so variants of
     * different families never compare equal.
     */
    public static final KeyVariant GCM_PREFIX_ONE = new KeyVariant("TINK");
    public static final KeyVariant GCM_PREFIX_ZERO = new KeyVariant("CRUNCHY");
    public static final KeyVariant GCM_NO_PREFIX = new KeyVariant("NO_PREFIX");
    public static final KeyVariant GCM_TINK = GCM_PREFIX_ONE;
    public static final KeyVariant GCM_CRUNCHY = GCM_PREFIX_ZERO;

    public static final KeyVariant GCM_SIV_PREFIX_ONE = new KeyVariant("TINK");
    public static final KeyVariant GCM_SIV_PREFIX_ZERO = new KeyVariant("CRUNCHY");
    public static final KeyVariant GCM_SIV_NO_PREFIX = new KeyVariant("NO_PREFIX");
    public static final KeyVariant GCM_SIV_TINK = GCM_SIV_PREFIX_ONE;
    public static final KeyVariant GCM_SIV_CRUNCHY = GCM_SIV_PREFIX_ZERO;

    /**
     * The ChaCha families have only TINK, CRUNCHY and NO_PREFIX names, with no prefix-one or
     * prefix-zero aliases.
     */
    public static final KeyVariant CHACHA_TINK = new KeyVariant("TINK");
    public static final KeyVariant CHACHA_CRUNCHY = new KeyVariant("CRUNCHY");
    public static final KeyVariant CHACHA_NO_PREFIX = new KeyVariant("NO_PREFIX");

    public static final KeyVariant XCHACHA_TINK = new KeyVariant("TINK");
    public static final KeyVariant XCHACHA_CRUNCHY = new KeyVariant("CRUNCHY");
    public static final KeyVariant XCHACHA_NO_PREFIX = new KeyVariant("NO_PREFIX");

    public final String name;

    private KeyVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Only the name is printed, so toString cannot tell families apart: every TINK constant
        // prints "TINK".
        return name;
    }
}
