/*
 * Holds one clone's source pathway id, new id and URI changes.
 */
package app.insertion;

/** A pathway clone: the pathway it copies, its new id and its parameters. */
public final class GroupInfo {
    public final String sourceId;
    public final String targetId;
    public final GroupParams params;

    public GroupInfo(String sourceId, String targetId, GroupParams params) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.params = params;
    }
}
