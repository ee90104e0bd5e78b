/*
 * Keeps the shared lifecycle for selector trees. A TreeController owns the TreeView's items, and
 * subclasses supply loadRoot and loadChildren, which pass their results back through setChildren.
 * An ItemChangeScheduler watches the loader's item list and, when items are added, asks the
 * subclass to load each new item's children, so the tree fills level by level. reload clears the
 * loader, puts in a fresh scheduler and loads the root, in that order. Event-bus handlers queue
 * their tree work with FxUtils.runLater, and the push handler reads the shared refresher field
 * only inside that queued work.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.util.List;
import java.util.Optional;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.selector.GetRootSelectorEvent;
import net.dalnovan.eii.client.event.selector.GetSelectorChildrenEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.VolumeLevelEvent;
import net.dalnovan.iws.events.TreeViewEvent;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.controllers.tree.components.ItemFilter;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseTreeController {

    /**
     * Holds the tree's items and filter; every other member reaches the TreeView through it.
     */
    private final TreeController loader;
    /**
     * Null until attach or reload runs, and null again after dispose; the push handler checks for
     * null before using it.
     */
    private ItemChangeScheduler refresher;

    /**
     * Starts the loader at the current application zoom level, so text has the right size before
     * any text-scale event arrives.
     */
    public BaseTreeController(String id, TreeView<TreeItemData> treeView) {
        loader = new TreeController(id, treeView);
        loader.setFontScale(ApplicationContext.getInstance().getZoomLevel());
    }

    public final Optional<TreeItem<TreeItemData>> findItem(String uuid) {
        return loader.getFirstItem(uuid);
    }

    /**
     * Only stops the scheduler; the items already in the tree stay.
     */
    public final void dispose() {
        detachRefresher();
    }

    public final void attach() {
        attachRefresher();
    }

    /**
     * Detaching first keeps a single scheduler listening on the item list; otherwise a second
     * reload would leave the old one still firing child loads. The add delay is 10 when the loader
     * has a filter and 200 when it does not.
     */
    private void attachRefresher() {
        detachRefresher();
        refresher = new ItemChangeScheduler(FxUtils.scheduler, 200, 2 * 60 * 1000);
        // newly added tree items get their children loaded
        refresher.setAddListener(item -> loadChildren(item.getValue().getUuid()));
        refresher.setRemoveListener(item -> {});
        refresher.setAddDelay(loader.hasFilter()?10:200);
        refresher.observe(loader.getItems());
        loader.setItemScheduler(refresher);
    }

    /**
     * Disposes the scheduler and unhooks it from the item list before dropping the reference, so
     * it stops reacting to item changes.
     */
    private void detachRefresher() {
        if (refresher != null) {
            refresher.dispose();
            loader.getItems().removeListener(refresher);
            refresher = null;
        }
    }

    public final TreeItem<TreeItemData> getRoot() {
        return loader.getRootItem();
    }

    public final void setTextScale(double level) {
        loader.setFontScale(level);
    }

    /**
     * Reloads at once so existing items are rebuilt under the new filter, and this also resets the
     * scheduler's add delay to match it.
     */
    public final void setFilter(ItemFilter filter) {
        loader.setFilter(filter);
        reload();
    }


    /**
     * Clearing before reattaching means the fresh scheduler observes an empty list, and each root
     * item that loadRoot then adds triggers its own child load.
     */
    public void reload() {
        loader.clear();
        attachRefresher();
        loadRoot();
    }

    public final TreeController getLoader() {
        return loader;
    }

    abstract void loadRoot();
    abstract void loadChildren(String parentUuid);

    /**
     * A null parent uuid targets the top level, as each subclass's loadRoot uses it.
     */
    public final void setChildren(String parentItemUuid, List<TreeItemData> items) {
        loader.updateItems(parentItemUuid, items);
    }

    @Subscribe
    public void onTextScale(VolumeLevelEvent e) {
        FxUtils.runLater( () -> loader.setFontScale(e.getLevel()));
    }

    /**
     * Failed fetches are ignored; a successful one rebuilds the top level on the FX thread.
     */
    @Subscribe
    public void onRootSelector(GetRootSelectorEvent e) {
        if (e.hasError()) return;
        FxUtils.runLater( this::loadRoot );
    }

    @Subscribe
    public void onSelectorChildren(GetSelectorChildrenEvent e) {
        if (e.hasError()) return;
        FxUtils.runLater( () -> loadChildren(e.getUuid()) );
    }

    /**
     * The tree view comparison runs inside the queued work and is by reference, so only the
     * controller owning that exact view reloads.
     */
    @Subscribe
    public void onTreeRefresh(TreeViewEvent e) {
        FxUtils.runLater( () -> {
            if (e.getTreeView() == loader.getTreeView()) {
                reload();
            }
        });
    }

    /**
     * A selector push reloads the named selector's children only if the scheduler currently tracks
     * that uuid, and also reloads the root when the uuid starts with the root-identity prefix. A
     * null uuid skips both, since StringUtils.startsWith returns false for null. An identity
     * publish push reloads the root as well.
     */
    @Subscribe
    public void onPushNotification(PushNotificationEvent e) {
        if (PushCategory.SELECTOR.equals(e.getPushNotification().getCategory())) {
            final String uuidToRefresh;
            if ((uuidToRefresh = e.getPushNotification().getDetails().getSelectorUuid()) != null) {
                FxUtils.runLater(() -> {
                    if (refresher != null) {
                        if (refresher.hasKey(uuidToRefresh)) {
                            loadChildren(uuidToRefresh);
                        }
                    }
                });
            }
            if (StringUtils.startsWith(uuidToRefresh, "selector:root-identity")) {
                FxUtils.runLater(this::loadRoot);
            }
        }
        if (PushCategory.IDENTITY == e.getPushNotification().getCategory() &&
            PushAction.PUBLISH == e.getPushNotification().getAction())
        {
            FxUtils.runLater(this::loadRoot);
        }
    }

}
