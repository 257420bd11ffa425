/*
 * Routes the keyboard action key of a text field by kind. Kind 0 hands the press to a
 * SearchFormBuilder. Any other kind treats the target as the workspace activity: it applies the
 * field's current text to the open section at once and closes the soft keyboard.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * The keyboard's action key. Kind 0 (target SearchFormBuilder) submits the sign-in form; kind 1
 * (target WorkspaceActivity) runs the search at once and hides the keyboard.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Enter from a hardware keyboard arrives as a key event; only its key-down acts.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            // Returning true consumes the key-up as well, so the matching half of the press
            // reaches no other handler.
            return true;
        }
        switch (kind) {
            case 0:
                ((SearchFormBuilder) target).submit();
                return true;
            default: {
                WorkspaceActivity activity = (WorkspaceActivity) target;
                activity.cancelScheduledSearch();
                BaseContentTab section = activity.currentSection();
                // With no current section the text is not applied, but the keyboard is still
                // hidden and the key is still consumed.
                if (section != null) {
                    section.pendingQuery = null;
                    section.applyQuery(view.getText().toString());
                }
                // getSystemService can return null, hence the check. Hiding uses the field's own
                // window token with no flags.
                InputMethodManager inputMethods = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethods != null) {
                    inputMethods.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        }
    }
}
