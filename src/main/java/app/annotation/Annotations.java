/*
 * The private constructor leaves EMPTY as the only instance, so code can compare against it by
 * identity.
 */
package app.annotation;

/**
 * Monitoring annotations of a keyset (Tink MonitoringAnnotations); none are ever set, so only the
 * empty instance exists.
 */
public final class Annotations {
    public static final Annotations EMPTY = new Annotations();

    private Annotations() {
    }
}
