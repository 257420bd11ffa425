/*
 * An IOException subclass, so parse failures pass through IOException catches and throws clauses.
 */
package media;

import java.io.IOException;

/**
 * Media data that could not be parsed (Media3's ParserException).
 */
public class MediaParseException extends IOException {
    public MediaParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
