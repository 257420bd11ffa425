package app.accessibility;

import media.Timeline;

/** A playlist item and its latest timeline (Media3 ExoPlayerImpl.MediaSourceHolderSnapshot). */
public final class HolderSnapshot {
    public final Object uid;
    public Timeline timeline;

    public HolderSnapshot(Object uid, Timeline timeline) {
        this.uid = uid;
        this.timeline = timeline;
    }
}
