/*
 * Maps a raw list through a Codec with Guava's Lists.transform, which returns a live view that
 * calls apply on every read instead of building a copy.
 */
package app.tasks;

import app.codec.Codec;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * List helpers (Guava Lists).
 */
public final class ListUtils {
    private ListUtils() {
    }

    /** A view of the list with every element mapped through the function. */
    public static List map(List items, Codec function) {
        return Lists.transform(items, function::apply);
    }
}
