/*
 * Holds the clones to apply together with the state that results.
 */
package app.insertion;

import collect.ReadOnlyList;

/** A steering update: the clones to apply and the new state. */
public final class GroupUpdate {
    public final ReadOnlyList groups;
    public final Object state;

    public GroupUpdate(ReadOnlyList groups, Object state) {
        this.groups = groups;
        this.state = state;
    }
}
