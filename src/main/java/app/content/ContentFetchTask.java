/*
 * Fetches an Xtream catalogue listing for one content type as a Callable: mode 0 asks for the
 * category list, and any other mode asks for the stream list. Both branches read the user name and
 * password from the credentials tab and pick an action name by type. They build the request with
 * fetchAction and pass the response to XtreamClient.getAndParse with a mapper specific to the
 * branch, returning the parsed List.
 */
package app.content;

import androidx.leanback.widget.XtreamClient;

import app.core.ContentTab;
import app.core.StreamUrlBuilder;

import app.dispatch.PayloadMapper;

import app.overlay.OverlayCallback;

import com.galtalix.player.data.XtreamContentType;

import java.util.List;
import java.util.concurrent.Callable;

public final class ContentFetchTask implements Callable {
   public final StreamUrlBuilder api;
   public final int mode;
   public final ContentTab credentials;
   public final XtreamContentType type;

   public ContentFetchTask(StreamUrlBuilder api, ContentTab credentials, XtreamContentType type, int mode) {
      this.mode = mode;
      this.api = api;
      this.credentials = credentials;
      this.type = type;
   }

   @Override
   public final Object call() {
      // Any nonzero mode means streams. MOVIE maps to VOD and SERIES to series, and every other
      // type falls through to live streams, including EPISODE or null.
      if (this.mode != 0) {
         String user = (String)this.credentials.secondary;
         String password = (String)this.credentials.tertiary;
         XtreamContentType movie = XtreamContentType.MOVIE;
         String action;
         if (this.type == movie) {
            action = "get_vod_streams";
         } else if (this.type == XtreamContentType.SERIES) {
            action = "get_series";
         } else {
            action = "get_live_streams";
         }

         StreamUrlBuilder client = this.api;
         XtreamContentType streamType = this.type;
         List streams = (List)XtreamClient.getAndParse(client.fetchAction(user, password, action), new OverlayCallback(17, streamType));
         return streams;
      } else {
         String user = (String)this.credentials.secondary;
         String password = (String)this.credentials.tertiary;
         XtreamContentType movie = XtreamContentType.MOVIE;
         String action;
         // Same type mapping as the stream branch, but to the matching category actions.
         if (this.type == movie) {
            action = "get_vod_categories";
         } else if (this.type == XtreamContentType.SERIES) {
            action = "get_series_categories";
         } else {
            action = "get_live_categories";
         }

         List categories = (List)XtreamClient.getAndParse(this.api.fetchAction(user, password, action), new PayloadMapper(6));
         return categories;
      }
   }
}
