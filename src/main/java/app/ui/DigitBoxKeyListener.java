/*
 * Moves focus through a column of four digit boxes and the form's buttons with the D-pad. Down
 * goes to the next box, and from the last box to the submit button if it is enabled, else to
 * cancel. Up goes to the previous box, and from the first box to cancel. Keys are ignored while
 * the owner is connecting.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class DigitBoxKeyListener implements View.OnKeyListener {
    public final SearchFormBuilder owner;
    public final int index;
    public final EditText[] row;

    public DigitBoxKeyListener(SearchFormBuilder searchFormBuilder, int i, EditText[] editTextArr) {
        this.owner = searchFormBuilder;
        this.index = i;
        this.row = editTextArr;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only key-down events are handled. Returning false lets every other key, and all key-up
        // events, reach the box's default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && !this.owner.connecting) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int i2 = this.index + 1;
                (i2 < 4 ? this.row[i2] : this.owner.submitButton.isEnabled() ? this.owner.submitButton : this.owner.cancelButton).requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                int i3 = this.index;
                (i3 > 0 ? this.row[i3 - 1] : this.owner.cancelButton).requestFocus();
                return true;
            }
        }
        return false;
    }
}
