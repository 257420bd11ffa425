/*
 * Appends the values from an iterator to a builder with the separator only between them.
 */
package app.core;

import java.util.Iterator;

/**
 * Joins values with a separator (Guava Joiner).
 */
public final class ListJoiner {
    public final String separator;
    public final int kind;

    public ListJoiner(String separator, int kind) {
        this.separator = separator;
        this.kind = kind;
    }

    /**
     * For example "a", "b", "c" with ", " give "a, b, c". An empty iterator leaves the builder
     * unchanged, and a null part is appended as "null".
     */
    public StringBuilder appendTo(StringBuilder builder, Iterator parts) {
        if (parts.hasNext()) {
            builder.append(parts.next());
            while (parts.hasNext()) {
                builder.append(separator);
                builder.append(parts.next());
            }
        }
        return builder;
    }
}
