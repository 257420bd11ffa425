/*
 * Holds one guard that turns a false exactness flag into an ArithmeticException; a true flag
 * returns with no effect.
 */
package app.checks;

/**
 * Rounding checks (Guava MathPreconditions).
 */
public final class RoundingChecks {
    private RoundingChecks() {
    }

    /** Throws when a value needed rounding although the mode was UNNECESSARY. */
    public static void checkUnnecessary(boolean exact) {
        if (!exact) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
