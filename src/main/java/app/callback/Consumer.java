/*
 * A single-method callback that takes one value of any type and returns nothing.
 */
package app.callback;

/**
 * Receives one value.
 */
public interface Consumer {
    void accept(Object value);
}
