/*
 * Keeps key-manager entries and primitive wrappers in a RegistrySnapshot published through an
 * AtomicReference. Lookups read the current snapshot without locking. Each synchronized register
 * method copies the snapshot into a RegistryBuilder, adds one item, and publishes a new snapshot.
 */
package app.backup;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import crypto.PrimitiveWrapper;
import shared.RegistryBuilder;

public final class PrimitiveRegistry {
    public static final PrimitiveRegistry INSTANCE = new PrimitiveRegistry();
    public final AtomicReference state;
    public PrimitiveRegistry() {
        RegistryBuilder builder = new RegistryBuilder(1);
        RegistrySnapshot regSnapshot = new RegistrySnapshot(builder);
        this.state = new AtomicReference<>(regSnapshot);
    }
    /**
     * Maps a wrapped class to the input primitive class of its registered PrimitiveWrapper. An
     * unregistered class throws instead of returning null.
     */
    public final Class getPrimitive(Class wrappedClass) throws GeneralSecurityException {
        HashMap map = ((RegistrySnapshot) this.state.get()).primitiveWrappers;
        if(map.containsKey(wrappedClass)) {
            return ((PrimitiveWrapper) map.get(wrappedClass)).getInputPrimitiveClass();
        } else {
            throw new GeneralSecurityException("No input primitive class for " + wrappedClass + " available");
        }
    }
    public final synchronized void registerKeyManager(KeyManagerEntry entry) throws GeneralSecurityException {
        RegistryBuilder builder = new RegistryBuilder((RegistrySnapshot) this.state.get());
        builder.addKeyManager(entry);
        RegistrySnapshot regSnapshot = new RegistrySnapshot(builder);
        // If addKeyManager throws, this set is skipped and the previous snapshot stays in place.
        this.state.set(regSnapshot);
    }
    public final synchronized void registerPrimitiveWrapper(PrimitiveWrapper wrapper) throws GeneralSecurityException {
        RegistryBuilder regBuilder = new RegistryBuilder((RegistrySnapshot) this.state.get());
        regBuilder.addPrimitiveWrapper(wrapper);
        this.state.set(new RegistrySnapshot(regBuilder));
    }
}
