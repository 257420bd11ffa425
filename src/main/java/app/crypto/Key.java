package app.crypto;

/**
 * A key object of some key type (Tink Key). The parsed key classes extend it.
 */
public abstract class Key {
}
