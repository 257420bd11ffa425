package common;

/**
 * Static argument and value checks.
 */
public final class Checks {
    private Checks() {
    }
}
