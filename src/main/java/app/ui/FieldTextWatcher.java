/*
 * Routes the three TextWatcher callbacks to one handler chosen by kind, and casts target to the
 * type that handler needs. Kind 0 re-checks the server-address form. Kind 1 stores a category
 * filter on a browse screen. Kind 2 filters a category-manager dialog while the user types. Any
 * other kind drives the activity's search box. The caller must pair each kind with the matching
 * target, or the cast throws ClassCastException on the first edit.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

public final class FieldTextWatcher implements TextWatcher {

    /**
     * Selects the handler: 0 and 1 act in afterTextChanged, 2 acts in onTextChanged, and any other
     * value acts in afterTextChanged through onEditableChanged.
     */
    public final int kind;
    public final Object target;

    public FieldTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int old, int count) {
        switch (kind) {
            default:
                onTextBefore(charSequence, start, old, count);
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int old, int count) {
        switch (kind) {
            case 2:
                onTextEdited(charSequence, start, old, count);
                break;
            case 0:
            case 1:
            default:
                onTextUpdated(charSequence, start, old, count);
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            // The zero offsets passed below are placeholders, because afterTextChanged gives no
            // range.
            case 1:
                onTextCommitted(editable, 0, 0, 0);
                return;
            case 0:
                onTextAfter(editable, 0, 0, 0);
                return;
            case 2:
                onTextCleared(editable, 0, 0, 0);
                return;
            default:
                onEditableChanged(editable);
                return;
        }
    }

    private void onTextBefore(CharSequence s, int start, int old, int count) {}

    /**
     * Reads serverField directly rather than the passed text, then calls updateState so the submit
     * button follows the new validity.
     */
    private void onTextAfter(CharSequence input, int start, int old, int count) {
        SearchFormBuilder builder = (SearchFormBuilder) this.target;
        String text = android.support.v4.media.session.AppHelpers.normalizeAddress(builder.serverField.getText().toString());
        boolean startsWith = text.startsWith("http://");
        builder.hintText.setVisibility(startsWith ? View.VISIBLE : View.GONE);
        builder.updateState();
    }

    private void onEditableChanged(Editable editable) {
        WorkspaceActivity activity = (WorkspaceActivity) this.target;
        View clearSearchButton = activity.clearSearchButton;
        if (clearSearchButton != null) {
            clearSearchButton.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
        }
        // While suppressSearchWatcher is set, only the clear button is updated and no search is
        // queued.
        if (!activity.suppressSearchWatcher) {
            BaseContentTab section = activity.currentSection();
            if (section != null) {
                section.pendingQuery = editable.toString();
            }
            // Called even when there is no current section, so scheduleSearch receives null in
            // that case.
            activity.scheduleSearch(section);
        }
    }

    private void onTextCommitted(CharSequence s, int start, int old, int count) {
        BrowseScreen tab = (BrowseScreen) this.target;
        // Trimmed before storing, so "  News " filters by "News".
        tab.categoryFilter = s.toString().trim();
        tab.rebuildCategories();
    }

    private void onTextFocused(CharSequence s, int start, int old, int count) {}

    private void onTextCleared(CharSequence s, int start, int old, int count) {}

    private void onTextUpdated(CharSequence s, int start, int old, int count) {}

    private void onTextEdited(CharSequence charSequence, int start, int old, int count) {
        CategoryManagerDialog dialog = (CategoryManagerDialog) this.target;
        // Stored untrimmed, unlike the browse filter.
        dialog.filterText = charSequence.toString();
        dialog.refreshFilter(true);
    }
}
