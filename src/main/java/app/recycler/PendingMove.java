/*
 * Records one postponed move. DiffResult.findPendingMove matches an entry on posInOwnerList and
 * removal, and it shifts currentPosition by one for the entries queued after the match.
 */
package app.recycler;

/**
 * A move whose other end has not been reached yet while the diff is sent from the end of the list.
 * currentPosition counts from the end and shifts as rows are inserted or removed before it.
 */
public final class PendingMove {
    public final int posInOwnerList;
    public int currentPosition;
    public final boolean removal;

    public PendingMove(int posInOwnerList, int currentPosition, boolean removal) {
        this.posInOwnerList = posInOwnerList;
        this.currentPosition = currentPosition;
        this.removal = removal;
    }
}
