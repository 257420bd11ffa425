/*
 * isAllowed ignores its argument; any compatibility value, known or not, yields true.
 */
package app.accessibility;

/**
 * Whether an algorithm may be used (Tink TinkFipsUtil.AlgorithmFipsCompatibility). The app never
 * restricts Tink to FIPS-only mode, so every algorithm is allowed.
 */
public final class FipsPolicy {
    private FipsPolicy() {
    }

    public static boolean isAllowed(int compatibility) {
        return true;
    }
}
