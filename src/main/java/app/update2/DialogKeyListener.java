/*
 * Intercepts the back key for the update dialog. The key's up event runs the dialog's onBack
 * callback if one is set, and every back event is consumed.
 */
package app.update2;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

	public final UpdateDialog dialog;

	public DialogKeyListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		Runnable callback;
		UpdateDialog self = dialog;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		if (event.getAction() == KeyEvent.ACTION_UP) {
			callback = self.onBack;
			if (callback != null) {
				callback.run();
			}
		}
		// Returning true for the down event too keeps the dialog from handling back on its own.
		return true;
	}

}
