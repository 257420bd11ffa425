/*
 * Holds the process-wide key parsers, serializers, derivers and type entries in a
 * KeyManagerSnapshot published through an AtomicReference. parseKey reads the current snapshot
 * without taking a lock. Each register method is synchronized on the instance: it copies the
 * snapshot into an XtreamClient builder, adds one item, and publishes a new snapshot, so two
 * registrations cannot overwrite each other. parseKey turns a key-role SettingsBackup into a Key
 * through the parser registered for its type URL bytes, and falls back to a LegacyProtoKey when no
 * parser is registered.
 */
package app.backup;

import androidx.leanback.widget.XtreamClient;

import app.bytes.Bytes;

import app.crypto.Key;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import player.KeyCreationException;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;

public final class KeyManagerRegistry {
    public static final KeyManagerRegistry INSTANCE = new KeyManagerRegistry();
    public final AtomicReference state;
    public KeyManagerRegistry() {
        XtreamClient keyMgrBuilder = new XtreamClient(14);
        KeyManagerSnapshot keyMgrSnapshot = new KeyManagerSnapshot(keyMgrBuilder);
        this.state = new AtomicReference<>(keyMgrSnapshot);
    }
    /**
     * Only the key role of SettingsBackup stores Bytes in url and a KeyMaterialType in body, so
     * the casts below fail for the other roles.
     */
    public final Key parseKey(SettingsBackup settingsBackup) throws GeneralSecurityException {
        AtomicReference atomicReference = this.state;
        KeyManagerSnapshot keyMgrSnapshot = (KeyManagerSnapshot) atomicReference.get();
        Bytes typeUrlBytes = (Bytes) settingsBackup.url;
        // The lookup key pairs the SettingsBackup class with the type URL bytes.
        ParserKey parserKey = new ParserKey(SettingsBackup.class, typeUrlBytes);
        if(!keyMgrSnapshot.parsers.containsKey(parserKey)) {
            // No parser registered for this type: fall back to a legacy key.
            try {
                LegacyProtoKey legacyKey = new LegacyProtoKey();
                ((KeyMaterialType) settingsBackup.body).ordinal();
                return legacyKey;
            }
            catch(GeneralSecurityException e) {
                throw new KeyCreationException("Creating a LegacyProtoKey failed", e);
            }
        }
        // Reads the current snapshot again and repeats the lookup under an equal key. The
        // exception below covers the case where this read has no parser.
        KeyManagerSnapshot keyMgrSnapshot2 = (KeyManagerSnapshot)atomicReference.get();
        ParserKey parserKey2 = new ParserKey(SettingsBackup.class, typeUrlBytes);
        HashMap parsers = keyMgrSnapshot2.parsers;
        if(parsers.containsKey(parserKey2)) {
            // Delegates to the registered parser, which receives the whole SettingsBackup.
            return ((KeyParser)parsers.get(parserKey2)).parser.parseKey(settingsBackup);
        }
        throw new GeneralSecurityException("No Key Parser for requested key type " + parserKey2 + " available");
    }
    /**
     * Copy-on-write: the synchronized modifier serializes writers, and the AtomicReference makes
     * the new snapshot visible to parseKey without locking.
     */
    public final synchronized void registerKeyParser(KeyParser parser) throws GeneralSecurityException {
        XtreamClient builder = new XtreamClient((KeyManagerSnapshot) this.state.get());
        builder.registerParser(parser);
        KeyManagerSnapshot manSnapshot = new KeyManagerSnapshot(builder);
        // If registerParser throws, this set is never reached, so the previous snapshot stays
        // published.
        this.state.set(manSnapshot);
    }
    /**
     * Uses the same copy-and-publish steps as registerKeyParser, for a serializer.
     */
    public final synchronized void registerKeySerializer(KeySerializer serializer) throws GeneralSecurityException {
        XtreamClient builder = new XtreamClient((KeyManagerSnapshot) this.state.get());
        builder.registerSerializer(serializer);
        KeyManagerSnapshot manSnapshot = new KeyManagerSnapshot(builder);
        this.state.set(manSnapshot);
    }
    /**
     * Uses the same copy-and-publish steps as registerKeyParser, for a deriver.
     */
    public final synchronized void registerKeyDeriver(KeyDeriver deriver) throws GeneralSecurityException {
        XtreamClient builder = new XtreamClient((KeyManagerSnapshot) this.state.get());
        builder.registerDeriver(deriver);
        KeyManagerSnapshot manSnapshot = new KeyManagerSnapshot(builder);
        this.state.set(manSnapshot);
    }
    /**
     * Uses the same copy-and-publish steps as registerKeyParser, for a primitive class entry.
     */
    public final synchronized void registerKeyTypeInfo(PrimitiveClassRef primitiveClassRef) throws GeneralSecurityException {
        XtreamClient builder = new XtreamClient((KeyManagerSnapshot) this.state.get());
        builder.registerClassRef(primitiveClassRef);
        KeyManagerSnapshot manSnapshot = new KeyManagerSnapshot(builder);
        this.state.set(manSnapshot);
    }
}
