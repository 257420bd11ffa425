/*
 * Caches the first result the delegate returns, null included, using double-checked locking on a
 * volatile flag; a call that throws leaves nothing cached, so the next get tries again.
 */
package j2;

import java.io.Serializable;

public final class MemoizingSupplier implements ValueSupplier, Serializable {
    public final ValueSupplier delegate;
    public transient volatile boolean initialized;
    public final transient Object lock = new Object();
    public transient Object value;

    public MemoizingSupplier(ValueSupplier delegate) {
        this.delegate = delegate;
    }

    public Object get() {
        if (!this.initialized) {
            synchronized (this.lock) {
                if (!this.initialized) {
                    Object obj = this.delegate.get();
                    // The value is stored before the volatile flag is set, so a thread that sees
                    // the flag true also sees the value.
                    this.value = obj;
                    this.initialized = true;
                    return obj;
                }
            }
        }
        return this.value;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Suppliers.memoize(");
        Object obj = this.initialized ? "<supplier that returned " + this.value + ">" : this.delegate;
        return stringBuilder.append(obj).append(")").toString();
    }
}
