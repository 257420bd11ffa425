package app.crypto;

/**
 * A key object of some key type (Tink Key). The parsed key classes extend it; crypto.Key and
 * app.primitive.Primitive are this class under other names.
 */
public abstract class Key {
}
