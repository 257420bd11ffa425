package app.ui;

import app.content.LibraryItem;

public final class MenuActionRunnable implements Runnable {
    public final int actionId;

    public final ItemActionHandler owner;

    public final LibraryItem item;

    public MenuActionRunnable(ItemActionHandler owner, LibraryItem item, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                BrowseScreen owner = this.owner.host;
                boolean added = owner.activity.favoritesStore.toggleFavorite(item);
                owner.activity.showToast(added ? "Added to favorites" : "Removed from favorites");
                owner.rebuildCategories();
                if ("\u0000favorites".equals(owner.selectedCategory)) {
                    owner.refreshContent(false);
                    return;
                }
                return;
            }
            case 1:
                owner.host.activity.launchPlayer(item, null, false);
                return;
            case 2:
                owner.host.activity.launchPlayer(item, null, true);
                return;
            case 3:
                BrowseScreen owner2 = this.owner.host;
                owner2.activity.progressStore.removeEntry(item.type, item.id);
                owner2.showAll = true;
                owner2.rebuildCategories();
                owner2.refreshContent(false);
                owner2.activity.showToast("Saved progress cleared. This movie will start from the beginning.");
                return;
            default:
                owner.host.activity.downloadItem(item);
                return;
        }
    }
}
