/*
 * Defines the calls made on a candidate container reader. The reader is sniffed against the input
 * first, then given the output that receives its tracks.
 */
package app.extractor;

import java.io.EOFException;
import java.util.List;

/**
 * Reads one container format (Media3 Extractor).
 */
public interface Extractor {
    /**
     * Whether the input looks like this extractor's format; the input position is left unchanged.
     * EOFException means the input ended before a decision.
     */
    boolean sniff(StreamInput input) throws EOFException;

    /**
     * Lists what went wrong while sniffing, for when no extractor matches.
     */
    List getSniffFailureDetails();

    void init(ExtractorOutput output);

    /** The extractor that does the work when this one delegates. */
    Extractor getSource();
}
