/*
 * Named constants for the MAC output prefix variants, compared by identity and printed by their
 * name. The AES-CMAC names TINK, CRUNCHY, LEGACY and NO_PREFIX are aliases of the CMAC_ objects,
 * while the HMAC_ constants are four separate objects that carry the same names.
 */
package app.macparams;

/**
 * The output prefix variants of the MAC key types (Tink AesCmacParameters.Variant and
 * HmacParameters.Variant). PREFIX_ONE is TINK, PREFIX_ZERO CRUNCHY and PREFIX_ZERO_ALT LEGACY;
 * TINK, CRUNCHY, LEGACY and NO_PREFIX name the AES-CMAC ones.
 */
public final class MacVariant {
    public static final MacVariant CMAC_PREFIX_ONE = new MacVariant("TINK");
    public static final MacVariant CMAC_PREFIX_ZERO = new MacVariant("CRUNCHY");
    public static final MacVariant CMAC_PREFIX_ZERO_ALT = new MacVariant("LEGACY");
    public static final MacVariant CMAC_NO_PREFIX = new MacVariant("NO_PREFIX");
    /**
     * These are aliases, not new objects: TINK == CMAC_PREFIX_ONE holds.
     */
    public static final MacVariant TINK = CMAC_PREFIX_ONE;
    public static final MacVariant CRUNCHY = CMAC_PREFIX_ZERO;
    public static final MacVariant LEGACY = CMAC_PREFIX_ZERO_ALT;
    public static final MacVariant NO_PREFIX = CMAC_NO_PREFIX;

    /**
     * These are separate instances from the CMAC ones, so == tells an HMAC variant from an
     * AES-CMAC variant even when toString gives the same text.
     */
    public static final MacVariant HMAC_PREFIX_ONE = new MacVariant("TINK");
    public static final MacVariant HMAC_PREFIX_ZERO = new MacVariant("CRUNCHY");
    public static final MacVariant HMAC_PREFIX_ZERO_ALT = new MacVariant("LEGACY");
    public static final MacVariant HMAC_NO_PREFIX = new MacVariant("NO_PREFIX");

    public final String name;

    /**
     * The constructor is private, so the eight objects created above are the only instances.
     */
    private MacVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
