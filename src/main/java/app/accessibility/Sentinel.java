package app.accessibility;

import app.source.Cursor;

import java.util.NoSuchElementException;

/**
 * Shared constant objects selected by kind. Kind 24 is the empty cursor (Media3
 * MediaChunkIterator.EMPTY): it never moves, and has no position to read.
 */
public final class Sentinel implements Cursor {
    public final int kind;

    public Sentinel(int kind) {
        this.kind = kind;
    }

    @Override
    public long getOffset() {
        throw new NoSuchElementException();
    }

    @Override
    public long getTimestampUs() {
        throw new NoSuchElementException();
    }

    @Override
    public boolean next() {
        return false;
    }
}
