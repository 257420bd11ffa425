/*
 * Fetches a content type's categories and streams at the same time on the client's executor in
 * field j, then groups the streams by category name into LibrarySection objects. The categories
 * build an id-to-name map and seed one empty group per name in list order; streams are then
 * appended, which fixes the section order. Both get calls block, and a failure in either fetch
 * comes out of run as an ExecutionException.
 */
package request;

import androidx.leanback.widget.XtreamClient;

import api.ApiRequest;

import app.content.CategoryLabel;
import app.content.ContentFetchTask;
import app.content.LibraryItem;
import app.content.LibrarySection;
import app.core.ContentTab;
import app.core.StreamUrlBuilder;

import com.galtalix.player.data.XtreamContentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Loads one content type: its categories and its streams are fetched at the same time on the
 * client's second executor, then the streams are grouped into one section per category name, in
 * category order. Streams of an unknown category go to "Uncategorized"; empty categories are left
 * out.
 */
public final class ContentRequest implements ApiRequest {
    public final XtreamClient client;
    public final XtreamContentType type;

    public ContentRequest(XtreamClient client, XtreamContentType type) {
        this.client = client;
        this.type = type;
    }

    @Override
    public Object run(StreamUrlBuilder api, ContentTab credentials) throws Exception {
        // client.j must be an ExecutorService, or this cast throws ClassCastException.
        ExecutorService executor = (ExecutorService) client.j;
        Future categoriesFetch = executor.submit(new ContentFetchTask(api, credentials, type, 0));
        Future streamsFetch = executor.submit(new ContentFetchTask(api, credentials, type, 1));
        // Both tasks are submitted before either get, so the fetches overlap; waiting on
        // categories first only orders the waiting.
        List categories = (List) categoriesFetch.get();
        List streams = (List) streamsFetch.get();
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<LibraryItem>> groups = new LinkedHashMap<>();
        // The first label for an id wins and later duplicates are ignored; two ids sharing a name
        // share one group, so their streams merge into one section.
        for (CategoryLabel label : (List<CategoryLabel>) categories) {
            // CategoryLabel keeps the id in title and the name in category.
            if (!names.containsKey(label.title)) {
                names.put(label.title, label.category);
                if (!groups.containsKey(label.category)) {
                    groups.put(label.category, new ArrayList<>());
                }
            }
        }
        for (LibraryItem item : (List<LibraryItem>) streams) {
            // Example: with the label id 5 named News, a stream with categoryId 5 lands in News,
            // while categoryId 9 or null lands in Uncategorized.
            String name = names.containsKey(item.categoryId) ? names.get(item.categoryId) : "Uncategorized";
            ArrayList<LibraryItem> group = groups.get(name);
            // A group missing from the seeding, usually Uncategorized, is created on first use and
            // therefore follows all category sections; a category really named Uncategorized takes
            // the unmatched streams as well.
            if (group == null) {
                group = new ArrayList<>();
                groups.put(name, group);
            }
            group.add(item);
        }
        ArrayList<LibrarySection> sections = new ArrayList<>();
        for (Map.Entry<String, ArrayList<LibraryItem>> group : groups.entrySet()) {
            // Categories seeded but given no streams are dropped here.
            if (!group.getValue().isEmpty()) {
                sections.add(new LibrarySection(group.getKey(), group.getValue()));
            }
        }
        return sections;
    }
}
