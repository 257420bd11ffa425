/*
 * Freezes a RegistryBuilder's key-manager and primitive-wrapper maps into new HashMap copies, so
 * later builder edits never reach this snapshot.
 */
package app.backup;

import java.util.HashMap;

import shared.RegistryBuilder;

public final class RegistrySnapshot {
    public final HashMap keyManagers;
    public final HashMap primitiveWrappers;
    public RegistrySnapshot(RegistryBuilder builder) {
        this.keyManagers = new HashMap(builder.keyManagers);
        this.primitiveWrappers = new HashMap(builder.primitiveWrappers);
    }
}
