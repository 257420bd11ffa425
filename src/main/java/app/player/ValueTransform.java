/*
 * A single-method interface, so a lambda can supply the computation.
 */
package app.player;

/** Computes a new value from the current one. */
public interface ValueTransform {
    Object apply(Object value);
}
