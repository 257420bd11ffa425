/*
 * Computes a CMAC tag of the requested length over the given data and signals failure with
 * GeneralSecurityException.
 */
package app.mac;

import java.security.GeneralSecurityException;

/**
 * A pseudo-random function (Tink Prf) that ContentTab's AES-CMAC role implements.
 */
public interface Prf {
    byte[] computeCmac(int outputLength, byte[] data) throws GeneralSecurityException;
}
