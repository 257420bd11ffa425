/*
 * Holds its own playlist URI and the tracker's Owner; load records the requested URI, which may
 * differ from playlistUri, in lastLoadUri and leaves loadPending and forceLoad untouched.
 */
package playlist;

import android.net.Uri;

/** Loads one playlist of an HLS stream (Media3 DefaultHlsPlaylistTracker.MediaPlaylistBundle). */
public final class PlaylistLoader {
    public final Owner owner;
    public final Uri playlistUri;
    public boolean loadPending;
    public boolean forceLoad;
    public Uri lastLoadUri;

    public PlaylistLoader(Owner owner, Uri playlistUri) {
        this.owner = owner;
        this.playlistUri = playlistUri;
    }

    public void load(Uri uri) {
        this.lastLoadUri = uri;
    }

    /** The tracker the playlist belongs to. */
    public static final class Owner {
        public Uri primaryUri;
    }
}
