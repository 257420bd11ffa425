/*
 * Handles the keyboard action key in a search field, for either BrowseScreen (kind 0) or
 * CategoryManagerDialog (other kinds), casting target to match. On actionId 6, IME_ACTION_DONE, it
 * hides the soft keyboard and moves focus to the category grid or list. Any other action returns
 * false, so default handling continues. A target that does not match its kind throws
 * ClassCastException.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
   public final int kind;
   public final Object target;
   public final EditText field;

   public SearchActionListener(Object target, EditText field, int kind) {
      this.kind = kind;
      this.target = target;
      this.field = field;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      switch(this.kind) {
      case 0: {
         BrowseScreen screen = (BrowseScreen)this.target;
         boolean handled = false;
         if (actionId == 6) {
            InputMethodManager inputManager = (InputMethodManager)screen.activity.getSystemService("input_method");
            if (inputManager != null) {
               // The keyboard is hidden using the field's window token; a missing input manager
               // only skips this step.
               inputManager.hideSoftInputFromWindow(this.field.getWindowToken(), 0);
            }

            View categoryGrid = screen.categoryGrid;
            // A null category grid still leaves the keyboard hidden and the event consumed.
            if (categoryGrid != null) {
               categoryGrid.requestFocus();
            }

            handled = true;
         }

         return handled;
      }
      default: {
         CategoryManagerDialog dialog = (CategoryManagerDialog)this.target;
         boolean handled = false;
         if (actionId == 6) {
            InputMethodManager inputManager = (InputMethodManager)dialog.activity.getSystemService("input_method");
            if (inputManager != null) {
               inputManager.hideSoftInputFromWindow(this.field.getWindowToken(), 0);
            }

            // The dialog's category list is used without a null check.
            dialog.categoryList.requestFocus();
            handled = true;
         }

         return handled;
      }
      }
   }
}
