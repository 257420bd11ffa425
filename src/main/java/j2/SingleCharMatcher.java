/*
 * Matches exactly one character and prints it as a four-digit hex escape.
 */
package j2;

public final class SingleCharMatcher extends CharMatcherBase {
    public final char character;

    public SingleCharMatcher(char c) {
        this.character = c;
    }

    public boolean matches(char c) {
        return c == this.character;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("CharMatcher.is('");
        char[] chars = new char[6];
        chars[0] = '\\';
        chars[1] = 'u';
        chars[2] = 0;
        chars[3] = 0;
        chars[4] = 0;
        chars[5] = 0;
        char c = this.character;
        for (int i = 0; i < 4; i++) {
            chars[5 - i] = "0123456789ABCDEF".charAt(c & 15);
            c = (char) (c >> 4);
        }
        return stringBuilder.append(String.copyValueOf(chars)).append("')").toString();
    }
}
