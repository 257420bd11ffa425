/*
 * Builds an overlay where the user filters one content type's categories and marks which are
 * hidden. The starting hidden set comes from the section titles that appSettings stores for that
 * type. show() creates every view: count label, filter field, bulk show/hide row, a one-column
 * grid driven by CategoryListAdapter, an empty-state message, and Cancel/Save. It then calls
 * refreshFilter(true). The adapter, the filter text watcher and the HiddenSectionsTask actions all
 * reach back into this object's public fields, mainly filterText, hiddenIds and visibleCategories,
 * and refreshFilter redraws the counts and button states from them.
 */
package app.ui;

import static app.ui.UiStyle.createLabel;
import static app.ui.UiStyle.dpToPxInt;
import static app.ui.UiStyle.horizontalRow;
import static app.ui.UiStyle.matchParentParams;
import static app.ui.UiStyle.setMarginsDp;
import static app.ui.UiStyle.setPaddingDp;
import static app.ui.UiStyle.solidRoundedDrawable;
import static app.ui.UiStyle.strokedRoundedDrawable;
import static app.ui.UiStyle.verticalLayout;
import static app.ui.UiStyle.wrapContentParams;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import app.content.LibrarySection;
import app.list.CategoryListAdapter;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.util.AudioUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CategoryManagerDialog {
    public final WorkspaceActivity activity;
    /**
     * Full, unfiltered list of LibrarySection entries for the type. Only visibleCategories is
     * narrowed by the filter.
     */
    public final List categories;
    public final XtreamContentType contentType;
    /**
     * Starts empty, so the first refresh lists every category.
     */
    public String filterText = "";
    public final WorkspaceActivity host;
    public TextView showAllButton;
    public TextView hideAllButton;
    /**
     * Holds category titles, not ids. refreshFilter compares entries against LibrarySection.title,
     * so two categories with the same title are hidden or shown together.
     */
    public final HashSet hiddenIds;
    public VerticalGridView categoryList;
    public CategoryListAdapter adapter;
    public TextView visibleLabel;
    public final Runnable onDone;
    public TextView emptyText;
    /**
     * Categories whose titles match the current filter, kept in the order of categories. The field
     * is final, so it is cleared and refilled in place rather than replaced.
     */
    public final ArrayList visibleCategories = new ArrayList();

    public CategoryManagerDialog(final WorkspaceActivity host, final XtreamContentType contentType, final List categories, final Runnable onDone) {
        this.host = host;
        activity = host;
        this.contentType = contentType;
        this.categories = categories;
        this.onDone = onDone;
        // Copied into a new HashSet at construction. Toggles made through this dialog change only
        // the copy held here.
        hiddenIds = new HashSet(host.appSettings.hiddenSections(contentType));
    }

    /**
     * Returns at once until show() has created the adapter. A call made before show() therefore
     * does nothing. Pass false when only hidden flags changed: labels and states are refreshed
     * while the row set and selection stay as they are.
     */
    public final void refreshFilter(final boolean rebuildRows) {
        if (adapter == null) {
            return;
        }
        if (rebuildRows) {
            visibleCategories.clear();
            // Matching is a case-insensitive substring test on the trimmed text, with Locale.ROOT
            // so device locale cannot change the casing. For example, "  spo " matches "Sports HD"
            // and "eSports". A blank filter keeps every category.
            String query = filterText.trim().toLowerCase(Locale.ROOT);
            Iterator categoryIterator = categories.iterator();
            while (categoryIterator.hasNext()) {
                LibrarySection category = (LibrarySection) categoryIterator.next();
                if (query.isEmpty() || category.title.toLowerCase(Locale.ROOT).contains(query)) {
                    visibleCategories.add(category);
                }
            }
        }
        // Counts visibility across all categories, not just the matching ones. With 10 categories,
        // 3 hidden titles and a filter matching 4, the label reads "7 of 10 categories visible · 4
        // matching". Without a filter, the matching part is left off.
        int visibleCount = 0;
        Iterator categoryIterator2 = categories.iterator();
        while (categoryIterator2.hasNext()) {
            if (!hiddenIds.contains(((LibrarySection) categoryIterator2.next()).title)) {
                visibleCount++;
            }
        }
        visibleLabel.setText(visibleCount + " of " + categories.size() + " categories visible" + (filterText.trim().isEmpty() ? "" : " · " + visibleCategories.size() + " matching"));
        // The bulk button wording switches to "matching" whenever the trimmed filter is non-empty.
        // The content descriptions are copied from the new text so spoken labels stay in step.
        showAllButton.setText(filterText.trim().isEmpty() ? "Show all" : "Show matching");
        hideAllButton.setText(filterText.trim().isEmpty() ? "Hide all" : "Hide matching");
        showAllButton.setContentDescription(showAllButton.getText());
        hideAllButton.setContentDescription(hideAllButton.getText());
        // With no matching rows, both bulk buttons are disabled and dimmed to 40% opacity.
        showAllButton.setEnabled(!visibleCategories.isEmpty());
        hideAllButton.setEnabled(!visibleCategories.isEmpty());
        showAllButton.setAlpha(visibleCategories.isEmpty() ? 0.40f : 1.0f);
        hideAllButton.setAlpha(visibleCategories.isEmpty() ? 0.40f : 1.0f);
        // The list is GONE when nothing matches, and the empty message takes its place. The
        // message says whether there are no categories at all or the filter excludes them all.
        categoryList.setVisibility(visibleCategories.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setText(categories.isEmpty() ? "No categories are available." : "No categories match this filter.");
        emptyText.setVisibility(visibleCategories.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.refresh();
        // The selection jumps back to the first row only after a rebuild that produced rows, so
        // toggling a row does not move focus.
        if (rebuildRows && !visibleCategories.isEmpty()) {
            categoryList.setSelectedPosition(0);
        }
    }

    /**
     * Every view that refreshFilter touches is created before the refreshFilter(true) call near
     * the end. The adapter is assigned only after the labels and buttons exist.
     */
    public final void show() {
        final WorkspaceActivity activity = this.activity;
        LinearLayout panel = verticalLayout(activity);
        panel.setBackground(solidRoundedDrawable(activity, -15592682, 28.0f));
        setPaddingDp(panel, 24.0f, 22.0f, 24.0f, 18.0f);

        panel.addView(createLabel(activity, "Manage categories", 20.0f, 600, -656385));
        visibleLabel = createLabel(activity, "", 13.0f, 400, -6573112);
        LinearLayout.LayoutParams visibleParams = matchParentParams();
        setMarginsDp(activity, visibleParams, 0.0f, 4.0f, 0.0f, 8.0f);
        panel.addView(visibleLabel, visibleParams);

        EditText filterInput = new EditText(activity);
        filterInput.setSingleLine(true);
        final WorkspaceActivity host = this.host;
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP. Phone layout uses larger text and a taller minimum
        // height for touch.
        filterInput.setTextSize(2, host.isPhoneLayout() ? 16.0f : 14.0f);
        filterInput.setTextColor(-656385);
        filterInput.setHintTextColor(-6573112);
        filterInput.setHint("Filter categories");
        filterInput.setContentDescription("Filter categories");
        filterInput.setBackground(strokedRoundedDrawable(activity, -15522246, 8.0f, 1.0f, -13545110));
        setPaddingDp(filterInput, 12.0f, 8.0f, 12.0f, 8.0f);
        filterInput.setMinimumHeight(dpToPxInt(activity, host.isPhoneLayout() ? 64.0f : 44.0f));
        filterInput.setInputType(InputType.TYPE_CLASS_TEXT);
        filterInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        filterInput.setOnEditorActionListener(new SearchActionListener(this, filterInput, 1));
        filterInput.addTextChangedListener(new FieldTextWatcher(2, this));
        panel.addView(filterInput, matchParentParams());

        // On phone layout the bulk buttons sit in a FlowLayout, which can wrap. Otherwise they sit
        // in a single horizontal row.
        ViewGroup bulkRow = host.isPhoneLayout() ? new FlowLayout(activity) : horizontalRow(activity);
        showAllButton = host.createSecondaryButton("Show all", new HiddenSectionsTask(this, 0));
        hideAllButton = host.createSecondaryButton("Hide all", new HiddenSectionsTask(this, 1));
        AudioUtil.markFocusable(activity, showAllButton);
        AudioUtil.markFocusable(activity, hideAllButton);
        LinearLayout.LayoutParams showAllParams = wrapContentParams();
        setMarginsDp(activity, showAllParams, 0.0f, 0.0f, 8.0f, 0.0f);
        bulkRow.addView(showAllButton, showAllParams);
        bulkRow.addView(hideAllButton);
        LinearLayout.LayoutParams bulkParams = matchParentParams();
        setMarginsDp(activity, bulkParams, 0.0f, 8.0f, 0.0f, 4.0f);
        panel.addView(bulkRow, bulkParams);

        categoryList = AudioUtil.createGrid(activity, 1, 0.0f, 0.0f);
        adapter = new CategoryListAdapter(this);
        categoryList.setAdapter(adapter);
        // The grid has a fixed height (220dp on phone, 360dp otherwise), so long category lists
        // scroll inside the panel instead of stretching it.
        panel.addView(categoryList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPxInt(activity, host.isPhoneLayout() ? 220.0f : 360.0f)));

        emptyText = createLabel(activity, "", 14.0f, 400, -6573112);
        emptyText.setGravity(17);
        setPaddingDp(emptyText, 12.0f, 24.0f, 12.0f, 24.0f);
        panel.addView(emptyText, matchParentParams());

        LinearLayout actions = host.isPhoneLayout() ? new FlowLayout(activity) : horizontalRow(activity);
        actions.setGravity(8388613);
        TextView cancelButton = host.createSecondaryButton("Cancel", new WorkspaceAction(host, 0));
        AudioUtil.markFocusable(activity, cancelButton);
        LinearLayout.LayoutParams cancelParams = wrapContentParams();
        setMarginsDp(activity, cancelParams, 0.0f, 0.0f, 8.0f, 0.0f);
        actions.addView(cancelButton, cancelParams);
        View saveButton = host.createPrimaryButton("Save", new HiddenSectionsTask(this, 2));
        AudioUtil.markFocusable(activity, saveButton);
        actions.addView(saveButton);
        LinearLayout.LayoutParams actionParams = matchParentParams();
        setMarginsDp(activity, actionParams, 0.0f, 12.0f, 0.0f, 0.0f);
        panel.addView(actions, actionParams);

        // This runs after the adapter is attached, so the early return in refreshFilter is skipped
        // and rows, labels and button states are filled before the overlay appears.
        refreshFilter(true);
        host.showOverlay(panel, 560.0f, null);
        // Outside phone layout, initial focus is set by hand. It goes to the list when there are
        // rows and to Save otherwise, because an empty list is GONE and cannot take focus.
        if (!host.isPhoneLayout()) {
            if (visibleCategories.isEmpty()) {
                saveButton.requestFocus();
            } else {
                categoryList.requestFocus();
            }
        }
    }
}
