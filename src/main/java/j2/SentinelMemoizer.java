/*
 * Caches the delegate's first result, then replaces the delegate with the shared SENTINEL. The
 * swap itself marks completion, and the delegate is no longer referenced. If the delegate throws,
 * nothing is swapped and the next get calls it again.
 */
package j2;

import app.accessibility.ConstantSupplier;

public final class SentinelMemoizer implements ValueSupplier {
    public static final ConstantSupplier SENTINEL = new ConstantSupplier(3);
    public final Object lock = new Object();
    public volatile ValueSupplier delegate;
    public Object value;

    public SentinelMemoizer(ValueSupplier delegate) {
        this.delegate = delegate;
    }

    public Object get() {
        if (this.delegate != SENTINEL) {
            synchronized (this.lock) {
                if (this.delegate != SENTINEL) {
                    Object obj = this.delegate.get();
                    this.value = obj;
                    // Storing value before this volatile write lets any reader that sees SENTINEL
                    // also read it.
                    this.delegate = SENTINEL;
                    return obj;
                }
            }
        }
        return this.value;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Suppliers.memoize(");
        Object obj = this.delegate;
        if (obj == SENTINEL) {
            obj = "<supplier that returned " + this.value + ">";
        }
        return stringBuilder.append(obj).append(")").toString();
    }
}
