/*
 * Wraps a lookup function that creates JCE engines by name. CIPHER gives javax.crypto Cipher
 * instances.
 */
package app.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Creates JCE engines by transformation name (Tink EngineFactory); CIPHER gives Cipher instances.
 */
public final class EngineFactory {
    /**
     * Cipher::getInstance fits Policy because its NoSuchAlgorithmException and
     * NoSuchPaddingException are both GeneralSecurityExceptions.
     */
    public static final EngineFactory CIPHER = new EngineFactory(Cipher::getInstance);

    public final Policy policy;

    public EngineFactory(Policy policy) {
        this.policy = policy;
    }

    /** Looks an engine up by its transformation or algorithm name. */
    public interface Policy {
        /**
         * The result is typed Object, so the caller casts it to the engine type it asked for.
         */
        Object getInstance(String algorithm) throws GeneralSecurityException;
    }
}
