/*
 * Runs one of three sign-in form actions chosen by kind, all on fields of the shared form object.
 */
package ui;

import android.widget.EditText;

import app.ui.SearchFormBuilder;

/**
 * Buttons of the sign-in form. 0 clears the fields and the message, 1 submits, 2 runs when the
 * dialog closes: the form is marked closed so a late sign-in result is ignored.
 */
public final class DialogAction implements Runnable {
    public final SearchFormBuilder form;
    public final int kind;

    public DialogAction(SearchFormBuilder form, int kind) {
        this.form = form;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Clears the form's four text fields in turn, then clears the message line.
                for (EditText field : new EditText[]{form.nameField, form.serverField, form.usernameField, form.passwordField}) {
                    field.setText("");
                }
                form.errorText.setText("");
                break;
            case 1:
                form.submit();
                break;
            // Every kind other than 0 and 1 lands here and only sets ready to false; nothing is
            // cleared or submitted.
            default:
                form.ready = false;
                break;
        }
    }
}
