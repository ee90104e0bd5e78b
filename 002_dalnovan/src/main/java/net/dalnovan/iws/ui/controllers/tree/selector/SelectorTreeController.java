/*
 * Loads a plain selector tree of the one SelectorType given at construction, fetching from the
 * selectors manager over web sockets. loadRoot and loadChildren map each SelectorItem the same
 * way: SELECTOR-typed items become navigation branches, and every other type an EndpointItem. The
 * navigation flag is true only for identity trees. loadChildren may skip publishing while data is
 * still pending, which leaves a later GetSelectorChildrenEvent to call it again.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.Stash;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;

public class SelectorTreeController extends BaseTreeController {

    private final SelectorType selectorType;

    public SelectorTreeController(String id, TreeView<TreeItemData> treeView, SelectorType selectorType) {
        super(id, treeView);
        this.selectorType = selectorType;
    }

    @Override
    void loadRoot() {
        List<SelectorItem> items = ApplicationContext.getInstance().getClientSession().getSelectorsManager().getRootSelector(selectorType, new DeliveryType[]{DeliveryType.WEB_SOCKETS}).get();
        List<TreeItemData> collect = items.stream().<TreeItemData>map(item -> {
            if (item.getType() == SelectorType.SELECTOR)
                return new NavigationTreeItem(null, item.getUuid(), item.getLabel(), isIdentity());
            else
                return new EndpointItem(item);
        }).collect(Collectors.toList());
        setChildren(null, collect);
    }

    @Override
    final void loadChildren(String parentItemUuid) {
        Stash<List<SelectorItem>> items = ApplicationContext.getInstance().getClientSession().getSelectorsManager().getChildren(parentItemUuid, selectorType, new DeliveryType[]{DeliveryType.WEB_SOCKETS});
        // show the children once the data is final, or as soon as there is any
        if (!items.isPendingUpdate() && items.isValid() || items.get().size() != 0) {
            List<TreeItemData> collect = items.get().stream().<TreeItemData>map(item -> {
                if (item.getType() == SelectorType.SELECTOR)
                    return new NavigationTreeItem(parentItemUuid, item.getUuid(), item.getLabel(), isIdentity());
                else
                    return new EndpointItem(item);
            }).collect(Collectors.toList());
            setChildren(parentItemUuid, collect);
        }
    }

    /**
     * Passed as the last NavigationTreeItem argument for each branch, root or child.
     */
    private boolean isIdentity() {
        return selectorType == SelectorType.IDENTITY;
    }


}
