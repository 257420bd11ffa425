/*
 * A contract for timed subtitles: event times read by index, an index search by time, and the cues
 * at a time.
 */
package app.text;

import java.util.List;

/**
 * A subtitle: its sorted event times and the cues shown at a time (Media3 Subtitle).
 */
public interface IndexLookup {
    int findIndex(long timeUs);

    long getEventTime(int index);

    int getEventTimeCount();

    List getCues(long timeUs);
}
