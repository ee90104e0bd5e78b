/*
 * Loads the left-tab tree FXML files for a login as dave and checks what the trees show. The
 * directory is the one sent at login, and the tests check how it changes as workspace calls and
 * server pushes reach the trees through the event bus. Every FXML load and every read of tree
 * items runs on the FX thread through Fx.call. Each loaded controller and root is kept in
 * mControllers so that the bus's weakly held listeners stay alive for the whole test. Changes that
 * arrive asynchronously are awaited with StandInLogin.until, with sameLabels turning lookup
 * failures into "not yet".
 */
package net.dalnovan.iws.ui.controllers.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.WindowEvent;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointTreeItem;
import net.dalnovan.iws.ui.dialogs.NewSearchDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupCreationEvent;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The left-tab trees as LeftController loads them (tree FXML, tree controllers, WorkspaceContext
 * queries over the directory the stand-in sent at login) and later pushes reaching them
 * through the event bus.
 */
class DirectoryTreesTest {

    /**
     * A fresh runtime directory for each test's login.
     */
    @TempDir
    Path mRuntimeDir;

    private StandInLogin mDave;
    /** Held here: the trees listen to the event bus, which keeps listeners only weakly. */
    private final List<Object> mControllers = new ArrayList<>();

    /**
     * The FX toolkit is started before the login, so that the trees can be loaded on its thread
     * afterwards.
     */
    @BeforeEach
    void login() throws Exception {
        Fx.start();
        mDave = StandInLogin.as("dave", "dave123", mRuntimeDir);
    }

    @AfterEach
    void logout() {
        mDave.close();
    }

    @SuppressWarnings("unchecked")
    private TreeView<EdgeTreeItem> load(String fxml, String treeId) throws Exception {
        return Fx.call(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml));
            Parent root = loader.load();
            mControllers.add(loader.getController());
            mControllers.add(root);
            // The cast is unchecked, because the namespace only yields Object.
            return (TreeView<EdgeTreeItem>) loader.getNamespace().get(treeId);
        });
    }

    private static List<String> labels(TreeItem<EdgeTreeItem> item) throws Exception {
        return Fx.call(() -> item.getChildren().stream().map(c -> c.getValue().getLabel()).collect(Collectors.toList()));
    }

    /**
     * findFirst().get() throws NoSuchElementException when no child has the label. The test fails
     * unless a caller such as sameLabels catches it.
     */
    private static TreeItem<EdgeTreeItem> child(TreeItem<EdgeTreeItem> item, String label) throws Exception {
        return Fx.call(() -> item.getChildren().stream().filter(c -> label.equals(c.getValue().getLabel())).findFirst().get());
    }

    /**
     * Fires every context-menu item whose text matches. If none matches, nothing happens and no
     * error is raised.
     */
    private static void menu(TreeView<EdgeTreeItem> tree, String text) throws Exception {
        Fx.call(() -> {
            for (MenuItem item : tree.getContextMenu().getItems()) {
                if (text.equals(item.getText())) {
                    item.fire();
                }
            }
            return null;
        });
    }

    @Test
    void allIwsAndMyResourcesShowTheSeedDirectorySortedSearchExpandAndPin() throws Exception {
        TreeView<EdgeTreeItem> iws = load("/layout/tree/endpoints.fxml", "endpointTree");
        TreeItem<EdgeTreeItem> root = iws.getRoot();

        // agencies sorted; inside an agency groups and endpoints by name, talkgroup-capable last
        assertEquals(List.of("CityEMS", "CountyFire", "MetroPD"), labels(root));
        assertEquals(List.of("Dispatch Desk", "Metro IWS", "Patrol"), labels(child(root, "MetroPD")));
        assertEquals(List.of("Alice"), labels(child(child(root, "MetroPD"), "Dispatch Desk")));
        assertEquals(List.of("Bob"), labels(child(child(root, "CountyFire"), "Battalion 3")));

        // the search box narrows to matching endpoints
        Fx.call(() -> {
            ((TextField) iws.getParent().lookup(".text-field")).setText("bob");
            return null;
        });
        // "bob" matches only Bob, so only his agency remains at the top level.
        assertEquals(List.of("CountyFire"), labels(iws.getRoot()));
        Fx.call(() -> {
            ((TextField) iws.getParent().lookup(".text-field")).setText("");
            return null;
        });
        // Clearing the text restores all three agencies.
        assertEquals(3, labels(iws.getRoot()).size());

        // tree menu: expand all / collapse all
        menu(iws, "Expand all");
        assertTrue(child(child(iws.getRoot(), "MetroPD"), "Patrol").isExpanded());
        menu(iws, "Collapse all");
        assertTrue(!child(iws.getRoot(), "MetroPD").isExpanded());

        // My Resources: the controllable channels
        TreeView<EdgeTreeItem> resources = load("/layout/tree/resources.fxml", "resourceTree");
        // My Resources groups channels under a Radios node per agency.
        assertEquals(List.of("Fire-Ops"), labels(child(child(resources.getRoot(), "CountyFire"), "Radios")));
        assertEquals(List.of("Tac-1"), labels(child(child(resources.getRoot(), "MetroPD"), "Radios")));

        // pin: each tab's header toggles the left panel's one auto-hide setting; pinned on one tab,
        // the next click on another tab's header unpins
        ToggleButton pin = Fx.call(() -> (ToggleButton) iws.getParent().lookup(".toggle-button"));
        // The second tree's pin toggle, used to show that the two tabs share one auto-hide
        // setting.
        ToggleButton otherPin = Fx.call(() -> (ToggleButton) resources.getParent().lookup(".toggle-button"));
        Fx.call(() -> { pin.fire(); return null; });
        // The default passed is false, so a true result shows a stored true rather than the
        // default.
        assertTrue(mDave.context.isAutoHidePanel("leftpanel", false));
        // Pinning on the first tab must also select the other tab's toggle.
        StandInLogin.until(otherPin::isSelected);
        Fx.call(() -> { otherPin.fire(); return null; });
        // Here the default is true, so a false result proves that false was stored.
        assertTrue(!mDave.context.isAutoHidePanel("leftpanel", true));
        StandInLogin.until(() -> !pin.isSelected());

        // Dave shares his location; the server's UpdateEndpoint reaches the All IWS tree item
        mDave.context.setLocationSharing(true);
        mDave.context.reportLocation(41.88, -87.63);
        // Waits for the server's UpdateEndpoint for Dave with a valid location before looking in
        // the tree.
        mDave.await(e -> e instanceof EndpointUpdateEvent
                && "/MetroPD/Dave".equals(((EndpointUpdateEvent) e).getEndpoint().getEndpointId())
                && ((EndpointUpdateEvent) e).getEndpoint().isLocationValid());
        StandInLogin.until(() -> {
            try {
                // If Dave's item is not found, the exception fails the test through the
                // AssertionError instead of being retried.
                TreeItem<EdgeTreeItem> dave = child(child(child(iws.getRoot(), "MetroPD"), "Patrol"), "Dave");
                return ((EndpointTreeItem) dave.getValue()).getEndpoint().isLocationValid();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void endpointAddedWhileItsAgencyIsNotInTheStoreGetsAnAgencyNodeOfItsOwn() throws Exception {
        TreeView<EdgeTreeItem> iws = load("/layout/tree/endpoints.fxml", "endpointTree");
        // The only tree loaded in this test, so index 0 is its controller.
        TreeEndpointController controller = (TreeEndpointController) mControllers.get(0);
        // an add the event bus queued that runs when the store holds no agency of that exact name
        Endpoint boat = new Endpoint().setEndpointId("/HarborPatrol/Boat 2").setAgency("HarborPatrol")
                .setName("Boat 2").setType(Endpoint.Type.IWS).setStatus(Endpoint.Status.UP);
        Fx.call(() -> {
            // Calls addEndpoint directly on the FX thread, for an agency the store does not hold.
            controller.addEndpoint(iws.getRoot(), boat);
            return null;
        });

        // The new agency node is placed in sorted order among the existing agencies.
        assertEquals(List.of("CityEMS", "CountyFire", "HarborPatrol", "MetroPD"), labels(iws.getRoot()));
        assertEquals(List.of("Boat 2"), labels(child(iws.getRoot(), "HarborPatrol")));
    }

    @Test
    void teamFavoritesAndSmartListTreesFollowTheirManagersThroughTheEventBus() throws Exception {
        TreeView<EdgeTreeItem> adhoc = load("/layout/tree/team_adhoc.fxml", "treeView");
        TreeView<EdgeTreeItem> team = load("/layout/tree/team_endpoints.fxml", "treeView");
        TreeView<EdgeTreeItem> favorites = load("/layout/tree/favorites.fxml", "favoritesTree");
        TreeView<EdgeTreeItem> smart = load("/layout/tree/search.fxml", "searchTree");

        // Team: talkgroup-capable users; ad hoc talkgroups Dave created (none yet)
        assertEquals(List.of("CityEMS", "MetroPD"), labels(team.getRoot()));
        assertEquals(List.of(), labels(adhoc.getRoot()));
        mDave.workspace().createTalkgroup("Night Shift");
        mDave.await(e -> e instanceof TalkgroupCreationEvent && ((TalkgroupCreationEvent) e).isSuccessful());
        // Polls because the ad hoc tree learns of the new talkgroup through the event bus.
        StandInLogin.until(() -> sameLabels(() -> adhoc.getRoot(), List.of("Night Shift")));
        // The talkgroup's only child is Dave's agency.
        assertEquals(List.of("MetroPD"), labels(child(adhoc.getRoot(), "Night Shift")));

        // Favorites: a list with two agencies
        mDave.workspace().getFavoritesManager().createFavoritesList("Medics");
        mDave.workspace().getFavoritesManager().addAgencyToList("Medics", "CityEMS");
        mDave.workspace().getFavoritesManager().addAgencyToList("Medics", "CountyFire");
        StandInLogin.until(() -> sameLabels(() -> favorites.getRoot(), List.of("Medics")));
        // The list node and then its agencies are awaited separately, because they may appear at
        // different times.
        StandInLogin.until(() -> sameLabels(() -> child(favorites.getRoot(), "Medics"), List.of("CityEMS", "CountyFire")));

        // Smart list: agencies whose name starts with "metro"
        mDave.workspace().getSearchManager().createSearchList("Metro");
        // "metro" is the only entry in the first list, and the second list is empty.
        mDave.workspace().getSearchManager().modifySearchRules("Metro", List.of("metro"), List.of());
        StandInLogin.until(() -> sameLabels(() -> smart.getRoot(), List.of("Metro")));
        StandInLogin.until(() -> sameLabels(() -> child(smart.getRoot(), "Metro"), List.of("MetroPD")));
        // The smart list's agency node shows the same groups as MetroPD in All IWS.
        assertEquals(List.of("Dispatch Desk", "Metro IWS", "Patrol"),
                labels(child(child(smart.getRoot(), "Metro"), "MetroPD")));
    }

    @Test
    void newSmartListDialogCancelledOrClosedNoLongerHearsListChanges() throws Exception {
        // Written by the dialogs' onEvent and read by the polling test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        NewSearchDialog cancelled = newSmartList("cancelled", heard);
        NewSearchDialog closed = newSmartList("closed", heard);
        NewSearchDialog open = newSmartList("open", heard);
        // One dialog is dismissed by Cancel and one by a window close request, while the third
        // stays open.
        Fx.call(() -> {
            cancelled.show();
            cancelled.onCancelPressed();
            closed.show();
            closed.getStage().fireEvent(new WindowEvent(closed.getStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
            open.show();
            return null;
        });

        // Creating a search list makes the search manager notify listeners.
        mDave.workspace().getSearchManager().createSearchList("Night");
        StandInLogin.until(() -> heard.contains("open"));
        // Only the open dialog heard the change, and it heard it exactly once.
        assertEquals(List.of("open"), heard);
    }

    /** The smart-list tree menu's "Create new search list" dialog, noting each event it hears. */
    private static NewSearchDialog newSmartList(String name, List<String> heard) {
        // The subclass records which dialog heard an event and then hands the event on to the
        // dialog's own handling.
        return new NewSearchDialog(null) {
            @Override
            public void onEvent(Event event) {
                heard.add(name);
                super.onEvent(event);
            }
        };
    }

    /**
     * Returns false on any exception, such as a child not there yet, so that until keeps polling.
     */
    private static boolean sameLabels(Callable<TreeItem<EdgeTreeItem>> item, List<String> expected) {
        try {
            return expected.equals(labels(item.call()));
        } catch (Exception e) {
            return false;
        }
    }
}
