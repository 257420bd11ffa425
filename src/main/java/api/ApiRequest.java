/*
 * A single-method unit of work, so each request can be written as a lambda.
 */
package api;

import app.core.ContentTab;
import app.core.StreamUrlBuilder;

/**
 * One unit of work against an Xtream server, run by the client with the URL builder of the
 * connection's host.
 */
public interface ApiRequest {
    /**
     * Exceptions thrown here pass on to whoever runs the unit.
     */
    Object run(StreamUrlBuilder api, ContentTab credentials) throws Exception;
}
