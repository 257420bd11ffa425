package app.source;

import app.media.Format;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.upstream.Loader;

/**
 * Shared base for load requests over the media interval startUs to endUs. Every field is final and
 * set once in the constructor.
 */
public abstract class BaseRequest implements Loader.Loadable {
    public final long id;
    public final StatsDataSource dataSource;
    public final DataSpec owner;
    public final int trackType;
    public final Format format;
    public final int index;
    public final Object tag;
    public final long startUs;
    public final long endUs;

    public BaseRequest(
            DataSource dataSource,
            DataSpec owner,
            int trackType,
            Format format,
            int index,
            Object tag,
            long startUs,
            long endUs,
            String str) {
        // Reads go through this StatsDataSource wrapper, not through the instance the caller
        // passed in.
        this.dataSource = new StatsDataSource(dataSource);
        this.owner = owner;
        this.trackType = trackType;
        this.format = format;
        this.index = index;
        this.tag = tag;
        this.startUs = startUs;
        this.endUs = endUs;
        // Each id is taken from one shared counter, so requests get ids in construction order.
        this.id = LoadEventInfo.getNewId();
    }
}
