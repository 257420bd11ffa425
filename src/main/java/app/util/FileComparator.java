package app.util;

import java.util.Comparator;

/**
 * Comparators selected by kind.
 */
public final class FileComparator implements Comparator {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
