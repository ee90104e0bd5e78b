/*
 * Signs in as alice and checks the resource tree: the root is Radios, and its children include
 * Engine 7 Radio and Unit 12 Radio. It then builds a small TreeView by hand, with an empty root,
 * the Radios navigation item and Engine 7 Radio as an EndpointItem. The endpoint's context menu
 * must list its entries in a fixed order. Expand all and Collapse all must change the group, and
 * Find on map must post a ZoomToEndpointEvent for the endpoint. Refresh must post one
 * TreeViewEvent and make the radios' children be fetched from the server again.
 */
package net.dalnovan.iws.ui.controllers.tree;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.SelectorsManager;
import net.dalnovan.eii.client.event.selector.GetSelectorChildrenEvent;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.events.TreeViewEvent;
import net.dalnovan.iws.events.ZoomToEndpointEvent;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.SignedInEdgeII;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * My resources (SelectorsManager with SelectorType.RESOURCE, as TreeResourcesController loads
 * it) and the endpoint's tree menu: invite, find on map (offered for a located endpoint),
 * expand / collapse all, refresh (ApplicationContext.refreshTree).
 */
class ResourceTreeMenuJobTest {

    /**
     * Web socket delivery for every selector read.
     */
    private static final DeliveryType WS = DeliveryType.WEB_SOCKETS;

    @Test
    void resourcesAndTheirTreeMenu(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            SelectorsManager sm = app.session.getSelectorsManager();
            until(() -> labels(sm.getRootSelector(SelectorType.RESOURCE, WS).get()).equals(List.of("Radios")));
            // containsAll lets the group hold more radios than these two.
            until(() -> labels(sm.getChildren("selector:radios", SelectorType.RESOURCE, WS).get())
                    .containsAll(List.of("Engine 7 Radio", "Unit 12 Radio")));
            // Engine 7's SelectorItem comes from the loaded children, so the EndpointItem wraps
            // what the server returned, and its menu must offer Find on map.
            SelectorItem engine7 = sm.getChildren("selector:radios", SelectorType.RESOURCE, WS).get().stream()
                    .filter(r -> "Engine 7 Radio".equals(r.getLabel())).findFirst().orElseThrow();

            TreeView<TreeItemData> tree = Fx.call(TreeView::new);
            TreeItem<TreeItemData> group = new TreeItem<>(new NavigationTreeItem(null, "selector:radios", "Radios", false));
            TreeItem<TreeItemData> engine = new TreeItem<>(new EndpointItem(engine7));
            group.getChildren().add(engine);
            // The root has no value; it only holds the group.
            TreeItem<TreeItemData> root = new TreeItem<>();
            root.getChildren().add(group);
            Fx.run(() -> tree.setRoot(root));
            ContextMenu menu = Fx.call(() -> engine.getValue().getContextMenu(tree, engine));
            // An entry with null text, the separator between Find on map and Expand all, is mapped
            // to "" so the lists compare.
            assertEquals(List.of("Invite to incident", "Find on map", "", "Expand all", "Collapse all", "Refresh"),
                    menu.getItems().stream().map(i -> i.getText() == null ? "" : i.getText()).collect(Collectors.toList()));

            // Expand all and Collapse all act on the group holding the endpoint, as its expanded
            // state shows.
            Fx.run(() -> item(menu, "Expand all").fire());
            assertTrue(group.isExpanded());
            Fx.run(() -> item(menu, "Collapse all").fire());
            assertFalse(group.isExpanded());
            Fx.run(() -> item(menu, "Find on map").fire());
            // Only the first ZoomToEndpointEvent is checked, and its endpoint must be engine7's
            // uuid.
            assertEquals(engine7.getUuid(), app.events.of(ZoomToEndpointEvent.class).get(0).getEndpoint());

            // The number of child fetches for selector:radios before the refresh, so a new fetch
            // can be told apart.
            long fetched = radiosFetched(app);
            Fx.run(() -> item(menu, "Refresh").fire());
            assertEquals(1, app.events.of(TreeViewEvent.class).size());
            // the cache was dropped, so the children are fetched again (the open trees may ask first)
            until(() -> sm.getChildren("selector:radios", SelectorType.RESOURCE, WS).isValid() && radiosFetched(app) > fetched);
        }
    }

    private static long radiosFetched(SignedInEdgeII app) {
        // Counts only children fetches for selector:radios, ignoring fetches made for other trees.
        return app.events.of(GetSelectorChildrenEvent.class).stream().filter(e -> "selector:radios".equals(e.getUuid())).count();
    }

    private static MenuItem item(ContextMenu menu, String text) {
        // Throws when no entry has the text, so a missing menu item fails the test.
        return menu.getItems().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
    }

    private static List<String> labels(List<SelectorItem> items) {
        return items.stream().map(SelectorItem::getLabel).collect(Collectors.toList());
    }
}
