/*
 * Stateless singleton; the private constructor keeps INSTANCE the only instance.
 */
package tasks;

/**
 * The shared default settings of a task (a singleton).
 */
public final class TaskDefaults {
    public static final TaskDefaults INSTANCE = new TaskDefaults();

    private TaskDefaults() {
    }
}
