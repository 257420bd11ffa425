/*
 * An immutable run in which old rows x to x+size-1 pair, in order, with new rows y to y+size-1.
 */
package app.recycler;

/** A run of size rows that match, from old position x and new position y. */
public final class DiffSegment {
    public final int x;
    public final int y;
    public final int size;

    public DiffSegment(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
