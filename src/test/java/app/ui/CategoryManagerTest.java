/*
 * Drives the real activity through AppDriver under Robolectric to check the category manager in
 * Settings. It first makes a row toggle that Cancel undoes, then a filtered bulk hide that is
 * saved. After each step it reads both the screen text and app.activity.appSettings, so the stored
 * set and the Live list are checked together.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galtalix.player.AppDriver;
import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {
    /**
     * Settings > Categories: the filter narrows the list and the bulk buttons to the matches; rows toggle; Cancel
     * keeps nothing; Save stores the hidden titles for that type only and the Live lists leave them out.
     */
    @Test
    public void hiddenCategoriesLeaveTheBrowseListsAndOnlyTheirType() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.startSignedIn();
            // The stub catalogue has four live channels in two categories. Waiting for them first
            // means the manager opens with both categories loaded.
            app.await("all four channels", () -> app.shows("4 items"));
            app.click("Settings");
            app.click("Categories");
            app.click("Manage");
            app.await("the category manager", () -> app.shows("2 of 2 categories visible"));
            app.click("Sports, shown");
            // The row's label flips from shown to hidden and the count drops at once, before
            // anything is saved.
            assertTrue(app.shows("1 of 2 categories visible") && app.shows("Sports, hidden"));
            app.click("Cancel");
            // Cancel discards the toggle, so the stored set for LIVE is still empty.
            assertEquals(Collections.emptySet(), app.activity.appSettings.hiddenSections(XtreamContentType.LIVE));

            app.click("Manage");
            app.await("the category manager", () -> app.shows("2 of 2 categories visible"));
            ((EditText) app.find("Filter categories")).setText("spo");
            // "spo" matches only Sports. The count still covers both categories, while News leaves
            // the list.
            app.await("the filter", () -> app.shows("2 of 2 categories visible · 1 matching") && !app.shows("News, shown"));
            // Only the matching row is hidden; News stays visible.
            app.click("Hide matching");
            app.click("Save");
            assertTrue(app.screen(), app.shows("1 category hidden") && app.shows("All categories visible"));
            assertEquals(Arrays.asList("Sports"), new ArrayList<>(app.activity.appSettings.hiddenSections(XtreamContentType.LIVE)));
            assertTrue(app.activity.appSettings.hiddenSections(XtreamContentType.MOVIE).isEmpty()
                    && app.activity.appSettings.hiddenSections(XtreamContentType.SERIES).isEmpty());

            app.click("Live");
            // Two of the four channels remain, both in News.
            app.await("only the News channels", () -> app.shows("2 items") && app.shows("World News 24"));
        }
    }
}
