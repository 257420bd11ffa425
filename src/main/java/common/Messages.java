/*
 * Formats without throwing on a mismatched template: format("got %s of %s", 1, 2, 3) gives "got 1
 * of 2 [3]", and too few arguments leave the unused %s in place.
 */
package common;

import com.google.common.base.Strings;

/**
 * Message formatting that never fails (Guava Strings.lenientFormat).
 */
public final class Messages {
    private Messages() {
    }

    /** Replaces each %s with the next argument; arguments left over are appended in brackets. */
    public static String format(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }
}
