/*
 * Character matcher that matches no character; the shared NONE instance prints as
 * CharMatcher.none().
 */
package j2;

public final class NoneMatcher extends CharMatcherBase {
    public static final NoneMatcher NONE = new NoneMatcher("CharMatcher.none()");
    public final String description;

    public NoneMatcher(String str) {
        this.description = str;
    }

    public boolean matches(char c) {
        return false;
    }

    public String toString() {
        return this.description;
    }
}
