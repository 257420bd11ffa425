/*
 * Intercepts key events on BrowseScreen grids, picking behaviour by kind. Kind 1 serves the
 * channel grid: AudioUtil.handleGridKey gets the first try, then a left press moves focus to the
 * category grid while panels are not collapsed. Other kinds send left to the sidebar entry for the
 * screen's section and right to the screen's default focus.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import app.util.AudioUtil;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class KeyHandler implements androidx.leanback.widget.BaseGridView.OnKeyInterceptListener {
   public final int kind;
   public final BrowseScreen owner;

   public KeyHandler(BrowseScreen owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public boolean onInterceptKeyEvent(KeyEvent event) {
      switch(this.kind) {
      case 1: {
         BrowseScreen screen = this.owner;
         VerticalGridView grid = screen.channelGrid;
         boolean handled = true;
         // A true result from handleGridKey ends handling here with true. Only keys it declines
         // reach the left-press check.
         if (!AudioUtil.handleGridKey(grid, event, 1, false)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !screen.panelsCollapsed) {
               View categoryGrid = screen.categoryGrid;
               // With panels collapsed or no category grid, the event falls through to false and
               // the grid handles left itself.
               if (categoryGrid != null) {
                  categoryGrid.requestFocus();
                  return handled;
               }
            }

            handled = false;
         }

         return handled;
      }
      default:
         // Only key-down events are consumed. Key-up events and keys other than left and right
         // return false, so the grid still processes them.
         if (event.getAction() == KeyEvent.ACTION_DOWN) {
            BrowseScreen screen;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
               screen = this.owner;
               WorkspaceActivity activity = screen.activity;
               SectionType section = screen.getContent();
               View sidebarItem = activity.sidebarItems.get(section);
               // Left is consumed even when the section has no sidebar item, so focus then stays
               // where it is.
               if (sidebarItem != null) {
                  sidebarItem.requestFocus();
               }
            } else {
               if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT) {
                  return false;
               }

               screen = this.owner;
               screen.focusDefault();
            }

            return true;
         }
      }

      return false;
   }
}
