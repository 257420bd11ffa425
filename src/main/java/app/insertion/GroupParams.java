/*
 * Holds the query parameters to add and the per-tag URI overrides of one clone.
 */
package app.insertion;

import app.collect.ResultMap;

/** The URI changes of a pathway clone: query parameters to add and per-tag URI overrides. */
public final class GroupParams {
    public final ResultMap queryParameters;
    public final ResultMap overrides;

    public GroupParams(ResultMap queryParameters, ResultMap overrides) {
        this.queryParameters = queryParameters;
        this.overrides = overrides;
    }
}
