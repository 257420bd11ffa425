/*
 * Hands a status that a background fetch produced over to the main thread, for the library cache
 * that was current when the object was built. deliver stores the status and posts this object to
 * the cache's main handler, and run applies it there. The trimmer and limit constructor leaves
 * cache and callback null, so deliver and run need the other constructor.
 */
package app.update;

import app.content.StatusInfo;
import app.overlay.OverlayCallback;
import app.ui.ContentCache;

/**
 * Several small roles under one name. Account status: created with the library cache, its
 * generation and the panel's callback; deliver hands a fetched status to the main thread, where it
 * is kept as the cache's pending status and shown, unless the connection changed meanwhile.
 */
public final class SecretKeyHolder implements Runnable {
    public ContentCache cache;
    public int generation;
    public OverlayCallback callback;
    public StatusInfo status;
    /** Splitter role (Guava Splitter): the matcher trimmed from each piece, and the piece limit. */
    public Object trimmer;
    public int limit;

    public SecretKeyHolder(Object trimmer, int limit) {
        this.trimmer = trimmer;
        this.limit = limit;
    }

    public SecretKeyHolder(ContentCache cache, int generation, OverlayCallback callback) {
        this.cache = cache;
        this.generation = generation;
        this.callback = callback;
    }

    /** Called on any thread with the status, or null when it could not be read. */
    public void deliver(StatusInfo status) {
        this.status = status;
        cache.mainHandler.post(this);
    }

    @Override
    public void run() {
        // A cache whose generation has moved on since construction drops the result here, so the
        // callback is not called at all for an outdated connection.
        if (cache.generation != generation) {
            return;
        }
        // A null status leaves the earlier pendingLoad in place, but the callback still receives
        // null so the panel can show the failure.
        if (status != null) {
            cache.pendingLoad = status;
        }
        callback.accept(status);
    }
}
