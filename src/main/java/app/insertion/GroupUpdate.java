package app.insertion;

import collect.ResultFactory;

/** A steering update: the clones to apply and the new state. */
public final class GroupUpdate {
    public final ResultFactory groups;
    public final Object state;

    public GroupUpdate(ResultFactory groups, Object state) {
        this.groups = groups;
        this.state = state;
    }
}
