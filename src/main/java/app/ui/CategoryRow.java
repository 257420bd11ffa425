/*
 * Builds one row of the recently added section for a content type. The header holds the type
 * title, a detail label and a Browse all button that opens the matching section. Below it sits a
 * horizontal grid fed by an EpisodeListAdapter with its more button switched on. The row starts
 * hidden, and its grid height depends on the content type and the phone layout.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import app.accessibility.TaskRunnable;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.callbacks.ResultsCallback;

import app.util.AudioUtil;

public final class CategoryRow {
    public final EpisodeListAdapter adapter;
    public final HorizontalGridView gridView;
    public final RecentlyAddedSection host;
    public final LinearLayout rowLayout;
    public final TextView titleView;

    public CategoryRow(RecentlyAddedSection recentlyAddedSection, XtreamContentType xtreamContentType) {
        this.host = recentlyAddedSection;
        XtreamContentType xtreamContentType2 = XtreamContentType.MOVIE;
        // MOVIE maps to Movies and VOD, LIVE to Live TV and LIVE, and any other type to TV shows
        // and SERIES.
        String str = xtreamContentType == xtreamContentType2 ? "Movies" : xtreamContentType == XtreamContentType.LIVE ? "Live TV" : "TV shows";
        SectionType navSection = xtreamContentType == xtreamContentType2 ? SectionType.VOD : xtreamContentType == XtreamContentType.LIVE ? SectionType.LIVE : SectionType.SERIES;
        WorkspaceActivity workspaceActivity = recentlyAddedSection.activity2;
        WorkspaceActivity workspaceActivity2 = recentlyAddedSection.activity;
        this.rowLayout = UiStyle.verticalLayout(workspaceActivity);
        this.rowLayout.setClipChildren(false);
        this.rowLayout.setVisibility(View.GONE);
        // Phone layouts use a FlowLayout header and skip the spacer below. Other layouts use a
        // single horizontal row with a spacer before the button.
        LinearLayout flowLayout = workspaceActivity2.isPhoneLayout() ? new FlowLayout(workspaceActivity) : UiStyle.horizontalRow(workspaceActivity);
        flowLayout.addView(UiStyle.createLabel(workspaceActivity, str, 18.0f, 600, -656385));
        // titleView starts empty and is kept as a field so its text can be set later.
        this.titleView = UiStyle.createLabel(workspaceActivity, "", 13.0f, 400, -6573112);
        LinearLayout.LayoutParams wrapContentParams = UiStyle.wrapContentParams();
        UiStyle.setMarginsDp(workspaceActivity, wrapContentParams, 8.0f, 0.0f, 8.0f, 0.0f);
        flowLayout.addView(this.titleView, wrapContentParams);
        if (!workspaceActivity2.isPhoneLayout()) {
            flowLayout.addView(UiStyle.spacerView(workspaceActivity));
        }
        TextView createSecondaryButton = workspaceActivity2.createSecondaryButton("Browse all", new TaskRunnable(27, this, navSection));
        AudioUtil.markFocusable(workspaceActivity, createSecondaryButton);
        flowLayout.addView(createSecondaryButton);
        LinearLayout.LayoutParams matchParentParams = UiStyle.matchParentParams();
        UiStyle.setMarginsDp(workspaceActivity, matchParentParams, 0.0f, 0.0f, 0.0f, 14.0f);
        this.rowLayout.addView(flowLayout, matchParentParams);
        this.gridView = AudioUtil.createHorizontalGrid(workspaceActivity);
        this.adapter = new EpisodeListAdapter(workspaceActivity, 2, UiStyle.dpToPxInt(workspaceActivity, 172.0f), new ResultsCallback(3, this));
        EpisodeListAdapter episodeListAdapter = this.adapter;
        // Setting showMoreButton only when it was off avoids a needless notifyDataSetChanged.
        if (!episodeListAdapter.showMoreButton) {
            episodeListAdapter.showMoreButton = true;
            episodeListAdapter.notifyDataSetChanged();
        }
        this.gridView.setAdapter(this.adapter);
        // The height in dp is 96 for LIVE or 258 otherwise, plus 140 on phones or 70 elsewhere. A
        // LIVE row outside the phone layout gets 166 dp, and a movie row on a phone gets 398 dp. A
        // width of -1 matches the parent.
        this.rowLayout.addView(this.gridView, new LinearLayout.LayoutParams(-1, UiStyle.dpToPxInt(workspaceActivity, (xtreamContentType == XtreamContentType.LIVE ? Math.round(96.276726f) : 258) + (workspaceActivity2.isPhoneLayout() ? 140 : 70))));
    }
}
