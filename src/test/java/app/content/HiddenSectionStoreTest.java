package app.content;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiddenSectionStoreTest {
    @Test
    public void hiddenCategoriesAreKeptPerTypeAndSurviveANewStore() {
        HiddenSectionStore store = new HiddenSectionStore(RuntimeEnvironment.getApplication());
        store.writeList("hidden_sections_LIVE", new ArrayList(Arrays.asList("News", "Sports", "News")));

        HiddenSectionStore reopened = new HiddenSectionStore(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("News", "Sports"), new ArrayList(reopened.hiddenSections(XtreamContentType.LIVE)));
        assertEquals(0, reopened.hiddenSections(XtreamContentType.MOVIE).size());
    }
}
