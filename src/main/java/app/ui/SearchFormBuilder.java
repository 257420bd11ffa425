/*
 * Holds the views and state of the account form. Every text change calls updateState, which
 * enables or disables the buttons from isFormValid and the connecting flag. submit checks the
 * fields again and normalizes the server address. It uses the saved password when the password
 * field is left blank, marks the form as connecting, and hands a connection task to the poster
 * loader's executor with a ConnectCallback. The EditText and button fields are assigned outside
 * this class and must be set before updateState or submit runs.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.accessibility.RestoreTask;
import app.connect.ConnectCallback;
import app.core.ContentTab;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.util.concurrent.ExecutorService;

/**
 * Form used to add or edit an Xtream account.
 *
 * It checks that the server, username and password are filled in before it starts connecting.
 */
public final class SearchFormBuilder {

    public final WorkspaceActivity activity;
    public final WorkspaceActivity context;
    public EditText nameField;
    public EditText serverField;
    public EditText usernameField;
    public EditText passwordField;
    public final ContentTab savedProfile;
    /**
     * True only when editing a saved profile whose password, held in tertiary, is non-empty.
     */
    public boolean hasSavedPassword;
    public TextView hintText;
    /** Shown under the password field when a saved password can be kept. */
    public TextView passwordHint;
    public TextView errorText;
    public TextView submitButton;
    public TextView cancelButton;
    public TextView loadingText;
    /**
     * Once set by submit, updateState disables all four fields and both buttons.
     */
    public boolean connecting;
    public boolean ready = true;

    public SearchFormBuilder(WorkspaceActivity activity, ContentTab savedProfile) {
        this.activity = activity;
        this.context = activity;
        this.savedProfile = savedProfile;
        this.hasSavedPassword = savedProfile != null && !((String) savedProfile.tertiary).isEmpty();
    }

    /**
     * No background is set because wrapInput supplies the bordered frame.
     */
    public final EditText createInput(String hint) {
        EditText input = new EditText(this.context);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setTypeface(UiStyle.typefaceForWeight(400));
        input.setTextSize(this.activity.isPhoneLayout() ? 2 : 1, this.activity.isPhoneLayout() ? 16.0F : 15.0F);
        input.setTextColor(-656385);
        input.setHintTextColor(-6573112);
        input.setImeOptions(268435461);
        UiStyle.setPaddingDp(input, 16.0F, 0.0F, 16.0F, 0.0F);
        input.setGravity(16);
        return input;
    }

    public final FrameLayout wrapInput(EditText input) {
        FrameLayout wrapper = new FrameLayout(this.context);
        GradientDrawable normal = UiStyle.strokedRoundedDrawable(this.context, -15522246, 10.0F, 1.0F, -13545110);
        // Same fill as the normal state but with a thicker stroke. Both drawables go to the focus
        // listener.
        GradientDrawable focused = UiStyle.strokedRoundedDrawable(this.context, -15522246, 10.0F, 2.0F, -13048613);
        wrapper.setBackground(normal);
        input.setOnFocusChangeListener(new FocusDispatcher(wrapper, focused, normal, 0));
        wrapper.addView(input, new FrameLayout.LayoutParams(-1, -1));
        return wrapper;
    }

    /**
     * Adds a label only on phone layout. Elsewhere the input gets no id and no content
     * description.
     */
    public final void addLabel(LinearLayout parent, EditText input, String labelText) {
        if (!this.activity.isPhoneLayout()) {
            return;
        }
        // setLabelFor needs a real view id, so one is generated here.
        input.setId(View.generateViewId());
        input.setContentDescription(labelText);
        TextView label = UiStyle.createLabel(this.context, labelText, 20.0F, 600, -656385);
        label.setLabelFor(input.getId());
        LinearLayout.LayoutParams params = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(this.context, params, 0.0F, 16.0F, 0.0F, 0.0F);
        parent.addView(label, params);
    }

    public final void submit() {
        if (!this.connecting && this.isFormValid()) {
            // The trimmed but unnormalized address is kept and passed to the callback as well.
            String serverUrl = this.serverField.getText().toString().trim();
            String normalizedServer = android.support.v4.media.session.AppHelpers.normalizeAddress(serverUrl);
            // A non-blank address can still normalize to empty. In that case the form reports the
            // error, and connecting stays false.
            if (normalizedServer.isEmpty()) {
                this.errorText.setText("Enter a valid server address, e.g. example.com:8080");
                this.errorText.setTextColor(-38022);
                this.serverField.requestFocus();
                return;
            }
            String username = this.usernameField.getText().toString().trim();
            // The password is not trimmed, unlike the server and username.
            String password = this.passwordField.getText().toString();
            if (password.isEmpty() && this.hasSavedPassword) {
                password = (String) this.savedProfile.tertiary;
            }
            ContentTab credentials = new ContentTab(normalizedServer, username, password);
            this.connecting = true;
            InputMethodManager imm = (InputMethodManager) this.context.getSystemService("input_method");
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.passwordField.getWindowToken(), 0);
            }
            // Runs after connecting is set, so the form locks before the task starts.
            this.updateState();
            this.errorText.setText("Connecting to " + normalizedServer.trim() + "...");
            this.errorText.setTextColor(-656385);
            // The connection attempt runs on the loader's executor.
            androidx.leanback.widget.XtreamClient loader = this.activity.posterLoader;
            ConnectCallback callback = new ConnectCallback(this, credentials, false, serverUrl);
            ((ExecutorService) loader.i).execute(new RestoreTask(loader, credentials, callback, 4));
            return;
        }
        // Reached when fields are missing and also when a connection is already in progress.
        this.errorText.setText("Fill in server URL, username and password.");
        this.errorText.setTextColor(-38022);
    }

    public final void updateState() {
        boolean canSubmit = this.isFormValid() && !this.connecting;
        // Disabled buttons are dimmed to 45% opacity.
        this.submitButton.setAlpha(canSubmit ? 1.0F : 0.45F);
        this.submitButton.setEnabled(canSubmit);
        this.cancelButton.setEnabled(!this.connecting);
        this.cancelButton.setAlpha(this.connecting ? 0.45F : 1.0F);
        EditText[] fields = new EditText[]{this.nameField, this.serverField, this.usernameField, this.passwordField};
        for (EditText field : fields) {
            field.setEnabled(!this.connecting);
        }
    }

    public final boolean isFormValid() {
        // Applies the same saved-password substitution as submit. A blank password on a profile
        // with a saved password still counts as valid. The address is not normalized here, so
        // submit can still reject it.
        return !this.serverField.getText().toString().trim().isEmpty()
                && !this.usernameField.getText().toString().trim().isEmpty()
                && !(this.passwordField.getText().toString().isEmpty() && this.hasSavedPassword
                ? (String) this.savedProfile.tertiary
                : this.passwordField.getText().toString()).isEmpty();
    }
}
