/*
 * Holds the start and end corners of one run found by a diff step, and which search found it.
 */
package app.recycler;

/** The middle run found by one step of the list diff; reverse when the backward search found it. */
public final class Snake {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public boolean reverse;

    /** The length of the matching diagonal inside the snake. */
    public int diagonalSize() {
        return Math.min(endX - startX, endY - startY);
    }
}
