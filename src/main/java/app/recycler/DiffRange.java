/*
 * Holds the old and new index bounds of a section still to be compared; each size is end minus
 * start.
 */
package app.recycler;

/** A part of the old and the new list still to be compared (DownloadsPage's list diff). */
public final class DiffRange {
    public int oldStart;
    public int oldEnd;
    public int newStart;
    public int newEnd;

    public int oldSize() {
        return oldEnd - oldStart;
    }

    public int newSize() {
        return newEnd - newStart;
    }
}
