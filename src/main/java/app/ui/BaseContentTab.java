package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.lang.ref.WeakReference;

/**
 * A section tab. getView builds its view lazily, and rememberFocus and restoreFocus keep its focus
 * across visits.
 */
public abstract class BaseContentTab {
   public View otherView;
   public View contentView;
   public WeakReference focusRef;
   public String pendingQuery;
   public final WorkspaceActivity activity;

   public BaseContentTab(WorkspaceActivity activity) {
      this.activity = activity;
   }

   /** The main pane, built once by the workspace. */
   public abstract View buildView();

   /**
    * The side pane. The default returns null, so getView calls createContentView again on every
    * call until a subclass returns a view.
    */
   public View createContentView() {
      return null;
   }

   public abstract void focusDefault();

   public abstract String getKey();

   public abstract SectionType getContent();

   public View getView() {
      if (this.otherView == null) {
         this.otherView = this.createContentView();
      }

      return this.otherView;
   }

   public String getSearchHint() {
      return "Search in this section...";
   }

   public void onEnter() {
      this.focusDefault();
   }

   public void onPause() {
   }

   public void onHide() {
   }

   public boolean handleKey(KeyEvent event) {
      return false;
   }

   public void onClear() {
   }

   public void applyQuery(String query) {
   }

   public void onQueryChanged(String query) {
      this.applyQuery(query);
   }

   public void onSearchCleared() {
   }

   public String getAppliedQuery() {
      return "";
   }

   /**
    * A pending query wins. Without one this falls back to getAppliedQuery on each call.
    */
   public final String getQuery() {
      String query = this.pendingQuery;
      if (query == null) {
         query = this.getAppliedQuery();
      }

      return query;
   }

   public boolean canGoBack() {
      return false;
   }

   // Remembers the focused view only when it lies inside one of this tab's views.
   public final void rememberFocus() {
      View focused = this.activity.getCurrentFocus();
      View current = focused;

      while(current != null) {
         if (current == this.contentView || current == this.otherView) {
            // The focused view itself is stored, not the ancestor that matched. The weak reference
            // lets a detached view be collected.
            this.focusRef = new WeakReference(focused);
            break;
         }

         if (current.getParent() instanceof View) {
            current = (View)current.getParent();
            continue;
         }

         current = null;
      }
   }

   public final void restoreFocus() {
      WeakReference ref = this.focusRef;
      View view;
      if (ref == null) {
         view = null;
      } else {
         view = (View)ref.get();
      }

      // Falls back to focusDefault when nothing was stored, the view was collected or hidden, or
      // it refuses focus.
      if (view != null && view.isShown() && view.isFocusable() && view.requestFocus()) {
         return;
      }

      this.focusDefault();
   }
}
