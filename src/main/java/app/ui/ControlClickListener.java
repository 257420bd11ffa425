/*
 * Handles a click on one header button of a BrowseScreen, choosing what to do by the fixed kind.
 * The sort menus build a popup of rows, mark the current choice, and anchor the popup at the
 * clicked view, with each row handing its choice to a SettingsUpdateTask. The search toggle shows
 * or hides the category filter bar and moves focus and the soft keyboard with it. Managing opens a
 * CategoryManagerDialog once categories exist, and every other kind collapses the panels.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.accessibility.SortLabels;

import com.galtalix.player.workspace.WorkspaceActivity;

/**
 * The header buttons of a BrowseScreen, by kind: 0 sort pill, 1 rating chip and 2 Refine open the
 * sort and rating menu; 3 Sort channels; 4 and 9 Hide panels; 5 Show panels; 6 Search categories
 * (shows or hides the category filter field); 7 Sort categories; 8 Manage categories.
 */
public final class ControlClickListener implements View.OnClickListener {
    /** The channel sort choices: provider order, title A-Z and title Z-A. */
    public static final int[] CHANNEL_SORT_OPTIONS = {1, 4, 5};

    public final BrowseScreen screen;
    /**
     * Set once at construction; one listener instance serves exactly one button.
     */
    public final int kind;

    public ControlClickListener(BrowseScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        BrowseScreen screen = this.screen;
        WorkspaceActivity act = screen.activity;
        // Kinds 4 and 9, and any value not listed, fall to the default branch and collapse the
        // panels.
        switch (kind) {
            case 0:
            case 1:
            case 2:
                screen.showSortMenu(view);
                return;
            case 3: {
                LinearLayout menu = act.createMenuContainer();
                menu.addView(screen.createSectionHeader("Sort channels"));
                for (int option : CHANNEL_SORT_OPTIONS) {
                    // A row is checked when its option equals the screen's current sortOrder.
                    act.addMenuRow(menu, SortLabels.labelFor(option), null, option == screen.sortOrder,
                            new SettingsUpdateTask(screen, option, 3));
                }
                act.showAnchoredPopup(view, menu);
                return;
            }
            case 5:
                screen.restorePanels();
                return;
            case 6: {
                LinearLayout bar = screen.categoryFilterBar;
                // Assumes the filter field is the bar's second child; the cast fails if the bar's
                // layout changes.
                EditText field = (EditText) bar.getChildAt(1);
                // getSystemService can return null, which is why both keyboard calls below are
                // guarded.
                InputMethodManager input = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (bar.getVisibility() == View.VISIBLE) {
                    // Hiding the field also drops its filter (FieldTextWatcher 1 rebuilds the list).
                    bar.setVisibility(View.GONE);
                    field.setText("");
                    if (input != null) input.hideSoftInputFromWindow(field.getWindowToken(), 0);
                    // Moves focus back to the button so it does not stay on the hidden field.
                    view.requestFocus();
                } else {
                    bar.setVisibility(View.VISIBLE);
                    field.requestFocus();
                    if (input != null) input.showSoftInput(field, 0);
                }
                return;
            }
            case 7: {
                LinearLayout menu = act.createMenuContainer();
                menu.addView(screen.createSectionHeader("Sort categories"));
                // Category sort modes run from 1 to 3, and the screen's current sortMode is
                // checked.
                for (int mode = 1; mode <= 3; mode++) {
                    act.addMenuRow(menu, SortLabels.categorySortLabel(mode), null, mode == screen.sortMode,
                            new SettingsUpdateTask(screen, mode, 0));
                }
                act.showAnchoredPopup(view, menu);
                return;
            }
            case 8:
                // Nothing to manage until the categories have loaded.
                if (screen.categories != null) {
                    // The dialog gets the screen's content type, its loaded categories and a
                    // ScreenAction of kind 0.
                    new CategoryManagerDialog(act, screen.contentType, screen.categories,
                            new ScreenAction(screen, 0)).show();
                }
                return;
            default:
                screen.collapsePanels();
        }
    }
}
