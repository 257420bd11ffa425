/*
 * A holder with no instances for one fixed description string taken from Constants.
 */
package app.common;

import util.Constants;

/** Device facts. */
public final class Environment {
    /** Device, model, manufacturer and API level, for logs. */
    public static final String description = Constants.INFO;

    private Environment() {
    }
}
