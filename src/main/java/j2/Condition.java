/*
 * Single-method test over any Object; implementations decide how null is treated.
 */
package j2;

/**
 * A true or false test of a value (Guava Predicate).
 */
public interface Condition {
    boolean apply(Object input);
}
