/*
 * Contract for reading samples into a buffer, reporting formats through a holder, and skipping to
 * a position.
 */
package source;

import decoder.FormatHolder;
import decoder.InputBuffer;

/** A stream of media samples (Media3 SampleStream). */
public interface SampleStream {
    int readData(FormatHolder formatHolder, InputBuffer buffer, int readFlags);

    int skipData(long positionUs);
}
