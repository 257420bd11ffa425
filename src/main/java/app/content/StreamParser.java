/*
 * Defines the single hook that turns a reply body into a result object.
 */
package app.content;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Turns an HTTP response body into a value.
 */
public interface StreamParser {
    Object parse(InputStreamReader body) throws IOException;
}
