/*
 * Runs one of five unrelated jobs chosen by mode, unpacking the four Object slots with casts that
 * must match what the creator stored. Mode 0 saves a playback section to a cache folder. Mode 1
 * runs a server content request, mode 2 stores fetched entries in a content cache, and mode 3
 * scrolls a season row. Any other mode closes an overlay.
 */
package app.content;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.leanback.widget.XtreamClient;

import app.accessibility.LibraryFetchCallback;

import app.core.ContentTab;

import app.ui.ContentCache;
import app.ui.ContentDetailPage;
import app.ui.UiStyle;

import request.ContentRequest;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.util.SortComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.AudioUtil;

public final class ContentTask implements Runnable {
   public final int mode;
   public final Object owner;
   public final Object first;
   public final Object second;
   public final Object third;

   public ContentTask(Object owner, Object first, Object second, Object third, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Builds the mode 3 job; the season id goes into first and the row into second, swapping the
    * parameter order.
    */
   public ContentTask(ContentDetailPage page, LinearLayout seasonRow, String seasonId, HorizontalScrollView scroller) {
      this.mode = 3;
      this.owner = page;
      this.second = seasonRow;
      this.first = seasonId;
      this.third = scroller;
   }

   @Override
   public void run() {
      switch(this.mode) {
      case 0:
         File folder = (File)this.owner;
         String header = (String)this.first;
         String body = (String)this.second;
         ArrayList items = (ArrayList)this.third;
         (new LibraryCache(folder)).save(header + "\n" + body, XtreamContentType.LIVE, Collections.singletonList(new LibrarySection("Playback", items)));
         // trim the cache folder to eight files
         File[] files = folder.listFiles(new JsonFileFilter());
         // listFiles gives null when the folder cannot be read, which skips pruning. Otherwise the
         // files are sorted with SortComparator(8) and every one from index 8 on is deleted,
         // ignoring failed deletes.
         if (files != null && files.length > 8) {
            Arrays.sort(files, new SortComparator(8));

            for(int index = 8; index < files.length; ++index) {
               files[index].delete();
            }
         }
         break;
      case 1:
         XtreamClient loader = (XtreamClient)this.owner;
         LibraryFetchCallback callback = (LibraryFetchCallback)this.first;
         ContentTab credentials = (ContentTab)this.second;
         XtreamContentType type = (XtreamContentType)this.third;

         // Any exception, including a failed cast of the result, is posted through postError
         // instead of postResult.
         try {
            loader.postResult(callback, (List)loader.runOnServer(credentials, new ContentRequest(loader, type)));
         } catch (Exception e) {
            loader.postError(callback, e);
         }
         break;
      case 2:
         LibraryFetchCallback info = (LibraryFetchCallback)this.owner;
         ContentTab holder = (ContentTab)this.first;
         XtreamContentType contentType = (XtreamContentType)this.second;
         List entries = (List)this.third;
         ((ContentCache)info.target).store.save(AudioUtil.connectionKey(holder), contentType, entries);
         break;
      case 3:
         ContentDetailPage page = (ContentDetailPage)this.owner;
         LinearLayout seasonRow = (LinearLayout)this.second;
         String seasonId = (String)this.first;
         HorizontalScrollView scroller = (HorizontalScrollView)this.third;
         View seasonView = seasonRow.findViewWithTag("season-" + seasonId);
         // Without a chip tagged season-<id> nothing scrolls. Otherwise the chip lands 12 dp from
         // the left edge, clamped at 0, so a chip at 100 px with 12 dp as 36 px scrolls to 64.
         if (seasonView != null) {
            scroller.scrollTo(Math.max(0, seasonView.getLeft() - UiStyle.dpToPxInt(page.activity, 12.0F)), 0);
         }
         break;
      default:
         WorkspaceActivity activity = (WorkspaceActivity)this.owner;
         FrameLayout overlay = (FrameLayout)this.first;
         Runnable onClosed = (Runnable)this.second;
         View focusTarget = (View)this.third;
         activity.overlayLayer.removeView(overlay);
         // The layer is hidden and the content layout's focusability and accessibility are reset
         // only once the last overlay is removed, so with stacked overlays those settings stay
         // unchanged.
         if (activity.overlayLayer.getChildCount() == 0) {
            activity.overlayLayer.setVisibility(View.GONE);
            activity.contentLayout.setDescendantFocusability(262144);
            activity.contentLayout.setImportantForAccessibility(0);
         }

         if (onClosed != null) {
            onClosed.run();
         }

         // The close callback runs first; focus then returns only to a view that is still attached
         // and shown.
         if (focusTarget != null && focusTarget.isAttachedToWindow() && focusTarget.isShown()) {
            focusTarget.requestFocus();
         }
      }

   }
}
