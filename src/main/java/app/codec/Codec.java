/*
 * A one-method mapping from an input object to a result object.
 */
package app.codec;

/**
 * Maps one value to another (a Function).
 */
public interface Codec {
    Object apply(Object input);
}
