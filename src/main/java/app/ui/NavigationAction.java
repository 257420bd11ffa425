/*
 * Runnable whose action code picks a navigation step on an XtreamHomePage. The steps are: rotating
 * the hero, opening favorites, recent items, recently added or sources, showing the connection
 * dialog, or opening the current hero item. Codes 1 and 3 both open favorites, and every code
 * above 6 opens sources.
 */
package app.ui;

import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.content.LibraryItem;

public final class NavigationAction implements Runnable {
    public final int action;
    public final XtreamHomePage owner;

    public NavigationAction(final XtreamHomePage page, final int method) {
        action = method;
        owner = page;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                XtreamHomePage page = owner;
                // The hero advances only while its details button is not focused, so it does not
                // change under the user. Rotation is rescheduled in both cases.
                if (page.heroDetailsButton != null && !page.heroDetailsButton.isFocused()) {
                    page.showHero(page.heroIndex + 1);
                }
                page.scheduleHeroRotation();
                return;
            }
            case 1: {
                owner.activity.openSection(SectionType.FAVORITES);
                return;
            }
            case 2: {
                owner.activity.openSection(SectionType.RECENT);
                return;
            }
            case 3: {
                owner.activity.openSection(SectionType.FAVORITES);
                return;
            }
            case 4: {
                owner.activity.showConnectionDialog(null);
                return;
            }
            case 5: {
                XtreamHomePage page = owner;
                // An empty hero list does nothing. Episodes and live channels start playback
                // directly; every other type opens a detail page.
                if (!page.heroItems.isEmpty()) {
                    LibraryItem item = page.heroItems.get(page.heroIndex).category;
                    WorkspaceActivity activity = page.activity;
                    XtreamContentType type = item.type;
                    if (type == XtreamContentType.EPISODE || type == XtreamContentType.LIVE) {
                        activity.launchPlayer(item, null, false);
                        return;
                    } else {
                        activity.pushSection(new ContentDetailPage(activity, item));
                        return;
                    }
                }
                return;
            }
            case 6: {
                owner.activity.openSection(SectionType.RECENTLY_ADDED);
                return;
            }
            default: {
                owner.activity.openSection(SectionType.SOURCES);
            }
        }
    }
}
