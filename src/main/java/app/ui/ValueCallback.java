/*
 * Single-method callback that hands one untyped value to its receiver.
 */
package app.ui;

public interface ValueCallback {
    void set(Object object);
}
