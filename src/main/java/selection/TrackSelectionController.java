/*
 * Plain holder: parameters is fixed at construction, while spatializer and invalidationListener
 * are assigned later and start null, so readers must allow for them being unset.
 */
package selection;

import spatial.SpatializerHelper;

/** Track selection state the spatializer task reads (Media3 DefaultTrackSelector). */
public final class TrackSelectionController {
    public final Parameters parameters;
    public SpatializerHelper spatializer;
    /** Told to select tracks again (the playback thread). */
    public Object invalidationListener;

    public TrackSelectionController(Parameters parameters) {
        this.parameters = parameters;
    }

    /** Selection parameters. */
    public static final class Parameters {
        /**
         * Final, so a different setting needs a new Parameters and a new controller.
         */
        public final boolean constrainAudioChannels;

        public Parameters(boolean constrainAudioChannels) {
            this.constrainAudioChannels = constrainAudioChannels;
        }
    }
}
