/*
 * Single-method source of an Object; implementations decide whether it is fresh or cached.
 */
package j2;

/**
 * Supplies a value (Guava Supplier).
 */
public interface ValueSupplier {
    Object get();
}
