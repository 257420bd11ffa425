/*
 * Combines a set of primitives, passed as a ContentTab, into one primitive of getPrimitiveClass;
 * wrap may throw GeneralSecurityException.
 */
package crypto;

import app.core.ContentTab;

import java.security.GeneralSecurityException;

/**
 * Wraps a set of primitives into one primitive (Tink PrimitiveWrapper). getPrimitiveClass is
 * compared with the set's input class.
 */
public interface PrimitiveWrapper {
    Class getInputPrimitiveClass();

    Class getPrimitiveClass();

    Object wrap(ContentTab primitiveSet) throws GeneralSecurityException;
}
