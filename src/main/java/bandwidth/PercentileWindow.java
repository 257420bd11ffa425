package bandwidth;

import java.util.ArrayList;

/** A weighted window of samples for a percentile (Media3 SlidingPercentile). */
public final class PercentileWindow {
    public final ArrayList samples = new ArrayList();
    public int sortOrder = -1;
    public int nextSampleIndex;
    public int totalWeight;
}
