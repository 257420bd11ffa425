/*
 * Immutable record of one candidate track: group and trackIndex identify it, and the other fields
 * hold what it was judged with, namely the renderer, the parameters, its support values, the
 * selected audio language and whether it fits the viewport. Every field is set once in the
 * constructor.
 */
package o0;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

/**
 * One candidate video track of the bundled track selector copy, as AspectRowLayout.createTrackInfos lists it.
 */
public final class VideoTrackInfo {
    public final int rendererIndex;
    public final TrackGroup group;
    /**
     * Position of this track within group; group.getFormat(trackIndex) gives its format.
     */
    public final int trackIndex;
    public final DefaultTrackSelector.Parameters parameters;
    public final int formatSupport;
    public final String selectedAudioLanguage;
    public final int mixedMimeTypeSupport;
    public final boolean isWithinViewport;

    public VideoTrackInfo(int rendererIndex, TrackGroup group, int trackIndex, DefaultTrackSelector.Parameters parameters,
            int formatSupport, String selectedAudioLanguage, int mixedMimeTypeSupport, boolean isWithinViewport) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
        this.selectedAudioLanguage = selectedAudioLanguage;
        this.mixedMimeTypeSupport = mixedMimeTypeSupport;
        this.isWithinViewport = isWithinViewport;
    }
}
