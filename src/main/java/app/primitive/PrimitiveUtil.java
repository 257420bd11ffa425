/*
 * Offers two static routes to a primitive: createPrimitive hands the type URL and the serialized
 * key to Tink's Registry, while fromKey throws for every key.
 */
package app.primitive;

import app.crypto.Key;

import com.google.crypto.tink.Registry;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds primitives for keys: the legacy way from the key's proto data through Tink's Registry, or
 * from a parsed key object through a primitive constructor (Tink MutablePrimitiveRegistry).
 */
public final class PrimitiveUtil {
    public static final AtomicReference registryRef = new AtomicReference();

    private PrimitiveUtil() {
    }

    public static Object createPrimitive(String typeUrl, ByteString value, Class primitiveClass) throws GeneralSecurityException {
        // Registry.getPrimitive throws GeneralSecurityException when no key manager is registered
        // for the type URL or primitive class, or when the key bytes cannot be used.
        return Registry.getPrimitive(typeUrl, value, primitiveClass);
    }

    /** No primitive constructor is registered for the parsed key classes, so this always fails. */
    public static Object fromKey(Key key, Class primitiveClass) throws GeneralSecurityException {
        // The message names the key's runtime class, so a null key throws NullPointerException
        // here instead.
        throw new GeneralSecurityException("No PrimitiveConstructor for " + key.getClass() + " available");
    }
}
