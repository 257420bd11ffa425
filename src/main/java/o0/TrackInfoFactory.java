/*
 * Called per renderer and track group; it returns a raw ImmutableList, so callers cast its
 * elements, for example to VideoTrackInfo.
 */
package o0;

import androidx.media3.common.TrackGroup;

import com.google.common.collect.ImmutableList;

/**
 * The track-info factory role of the bundled track selector copy: lists the candidate tracks of one
 * track group for a renderer (AspectRowLayout.createTrackInfos builds the video ones).
 */
public interface TrackInfoFactory {
    ImmutableList createTrackInfos(int rendererIndex, TrackGroup group, int[] formatSupport);
}
