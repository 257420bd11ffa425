/*
 * A supplier whose get always throws IllegalStateException, whatever its kind.
 */
package app.accessibility;

import j2.ValueSupplier;

/**
 * The delegate a memoizing supplier switches to once it has a value (Guava Suppliers'
 * SUCCESSFULLY_COMPUTED); it is never asked for a value.
 */
public final class ConstantSupplier implements ValueSupplier {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        throw new IllegalStateException();
    }
}
