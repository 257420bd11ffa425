/*
 * Holds the shared description of one media load for a Loader: the DataSpec, data type, format,
 * track selection details, start and end times in microseconds, and a fresh load id.
 */
package app.source;

import app.media.Format;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.upstream.Loader;

public abstract class BaseRequest implements Loader.Loadable {
    public final long id;
    public final StatsDataSource dataSource;
    public final DataSpec dataSpec;
    public final int dataType;
    public final Format format;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long startUs;
    public final long endUs;

    public BaseRequest(
            DataSource dataSource,
            DataSpec dataSpec,
            int dataType,
            Format format,
            int trackSelectionReason,
            Object trackSelectionData,
            long startUs,
            long endUs,
            String str) {
        // Wrapping the source in StatsDataSource lets the bytes read and response details of this
        // load be read after it runs.
        this.dataSource = new StatsDataSource(dataSource);
        this.dataSpec = dataSpec;
        this.dataType = dataType;
        this.format = format;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startUs = startUs;
        this.endUs = endUs;
        // LoadEventInfo.getNewId gives each request its own id.
        this.id = LoadEventInfo.getNewId();
    }
}
