/*
 * Carries, alongside the message, the per-extractor details gathered while sniffing.
 */
package app.extract;

import app.collection.BuiltSeq;

import java.io.IOException;

/**
 * No extractor could read the stream (Media3 UnrecognizedInputFormatException); details lists what
 * each extractor reported while sniffing.
 */
public final class ParserException extends IOException {
    /**
     * Set once in the constructor and exposed for callers that report why no format matched.
     */
    public final BuiltSeq details;

    public ParserException(String message, BuiltSeq details) {
        super(message);
        this.details = details;
    }
}
