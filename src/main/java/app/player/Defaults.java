/*
 * Holds one shared sentinel object that is compared by identity; the class cannot be instantiated.
 */
package app.player;

/** Shared placeholder values. */
public final class Defaults {
    /** Stands for "no owner" where an owner object is required. */
    public static final Object EMPTY = new Object();

    private Defaults() {
    }
}
