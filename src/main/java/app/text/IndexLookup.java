package app.text;

import java.util.List;

/**
 * A subtitle: its sorted event times and the cues shown at a time (Media3 Subtitle).
 */
public interface IndexLookup {
    int findIndex(long timeUs);

    long getValueAt(int index);

    int size2();

    List getCues(long timeUs);
}
