/*
 * Builds the two maps of a primitive registry, either empty or copied from a snapshot, and adds
 * entries after a conflict check. An entry equal to the one already stored is accepted and stored
 * again, while a non-equal one at the same index throws GeneralSecurityException and leaves the
 * maps unchanged. Both add methods return this, so calls can be chained.
 */
package shared;

import app.backup.KeyManagerEntry;
import app.backup.RegistrySnapshot;

import crypto.PrimitiveWrapper;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builder of the primitive registry (Tink's PrimitiveRegistry.Builder): key managers by key
 * manager and primitive class, wrappers by the primitive class they produce.
 */
public final class RegistryBuilder {
    public final HashMap keyManagers;
    public final HashMap primitiveWrappers;

    /** Kind 1: an empty registry. */
    public RegistryBuilder(int kind) {
        keyManagers = new HashMap();
        primitiveWrappers = new HashMap();
    }

    public RegistryBuilder(RegistrySnapshot snapshot) {
        // New HashMaps are made, so additions here leave the snapshot's maps unchanged, though the
        // entries themselves are shared.
        keyManagers = new HashMap(snapshot.keyManagers);
        primitiveWrappers = new HashMap(snapshot.primitiveWrappers);
    }

    /** A different key manager for the same key manager and primitive class is refused. */
    public RegistryBuilder addKeyManager(KeyManagerEntry entry) throws GeneralSecurityException {
        // The index is a two-element list, and lists compare and hash elementwise, so entries with
        // an equal key manager and primitive class share the key [manager, class].
        Object index = Arrays.asList(entry.keyManager, entry.primitiveClass);
        Object existing = keyManagers.get(index);
        // Relies on the entry's equals, so an equal entry passes and replaces the stored one.
        if (existing != null && !existing.equals(entry)) {
            throw new GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: " + index);
        }
        // The put comes only after the check, so a refused entry never overwrites anything.
        keyManagers.put(index, entry);
        return this;
    }

    /** A different wrapper for the same primitive class is refused. */
    public RegistryBuilder addPrimitiveWrapper(PrimitiveWrapper wrapper) throws GeneralSecurityException {
        // Wrappers are keyed by the produced class alone, so only one wrapper per primitive class
        // can be registered.
        Class primitiveClass = wrapper.getPrimitiveClass();
        Object existing = primitiveWrappers.get(primitiveClass);
        if (existing != null && !existing.equals(wrapper)) {
            throw new GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type" + primitiveClass);
        }
        primitiveWrappers.put(primitiveClass, wrapper);
        return this;
    }
}
