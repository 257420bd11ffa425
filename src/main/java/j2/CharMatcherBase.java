/*
 * Subclasses implement one char test; surrogate halves are tested separately.
 */
package j2;

/**
 * Decides for each character whether it matches (Guava CharMatcher).
 */
public abstract class CharMatcherBase {
    public abstract boolean matches(char c);
}
