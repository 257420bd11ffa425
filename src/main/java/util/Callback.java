/*
 * Single-method sink for a result of any type.
 */
package util;

/** Takes a result. */
public interface Callback {
    void accept(Object value);
}
