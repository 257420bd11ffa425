/*
 * Copies a collection into a Guava ImmutableList, so later changes to the source or its lazy view
 * no longer reach the result.
 */
package app.tasks;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Turns a (possibly lazy) collection into an immutable list snapshot (Guava ImmutableList.copyOf).
 */
public final class ResultFactory {
    private ResultFactory() {
    }

    public static Object wrap(Object items) {
        return ImmutableList.copyOf((Collection) items);
    }
}
