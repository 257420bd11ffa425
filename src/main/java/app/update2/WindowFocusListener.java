/*
 * Forwards each window focus change of the update dialog to its current onFocusChange step, if one
 * is set.
 */
package app.update2;

import android.view.ViewTreeObserver;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

	public final UpdateDialog dialog;

	public WindowFocusListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		UpdateStepRunnable callback = dialog.onFocusChange;
		if (callback != null) {
			callback.run();
		}
	}
}
