/*
 * Pairs one primitive class with the PayloadMapper that serves it, as a single registry entry.
 */
package app.backup;

import app.dispatch.PayloadMapper;

public final class KeyManagerEntry {
    public final PayloadMapper keyManager;
    public final Class primitiveClass;
    public KeyManagerEntry(Class primitiveClass, PayloadMapper keyManager) {
        this.keyManager = keyManager;
        this.primitiveClass = primitiveClass;
    }
}
