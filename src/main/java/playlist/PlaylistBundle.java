/*
 * refresh records the requested URI and raises refreshRequested; a later call replaces the URI, so
 * only the latest request is kept.
 */
package playlist;

import android.net.Uri;

/** One media playlist of an HLS stream and its refresh state (Media3 DefaultHlsPlaylistTracker.MediaPlaylistBundle). */
public final class PlaylistBundle {
    public boolean refreshRequested;
    public Uri refreshUri;

    /** Asks for a reload of the playlist, from uri. */
    public static void refresh(PlaylistBundle bundle, Uri uri, boolean force) {
        bundle.refreshUri = uri;
        bundle.refreshRequested = true;
    }
}
