/*
 * Wraps one primitive class for KeyManagerRegistry.registerKeyTypeInfo.
 */
package app.backup;

public final class PrimitiveClassRef {
    public final Class primitiveClass;
    public PrimitiveClassRef(Class primitiveClass) {
        this.primitiveClass = primitiveClass;
    }
}
