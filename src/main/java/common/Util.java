/*
 * Holds the device label taken from Constants.INFO; the class cannot be instantiated.
 */
package common;

import util.Constants;

/** Device facts. */
public final class Util {
    /** Device, model, manufacturer and API level, for logs. */
    public static final String deviceLabel = Constants.INFO;

    private Util() {
    }
}
