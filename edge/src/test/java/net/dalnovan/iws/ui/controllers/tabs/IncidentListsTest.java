package net.dalnovan.iws.ui.controllers.tabs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.service.UiInfoService;
import net.dalnovan.iws.ui.components.reorderablelist.ReorderableItem;
import net.dalnovan.iws.ui.components.reorderablelist.ReorderableListPane;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.components.detachabletab.TabBarButton;
import net.dalnovan.iws_desktop_context.backend.event.GoToIncidentEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupCreationEvent;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The left incident lists: Active (incidents Dave is in) and Other (incidents he is not in),
 * as LeftController builds them (list FXML, LeftIncidentListController, the item factories), kept
 * in step by incident events, and go-to.
 */
class IncidentListsTest {

    @TempDir
    Path mRuntimeDir;

    private StandInLogin mDave;
    private Blinker mBlinker;
    /** Held here: the lists listen to the event bus, which keeps listeners only weakly. */
    private final List<Object> mControllers = new ArrayList<>();

    @BeforeEach
    void login() throws Exception {
        Fx.start();
        // the UI services Application.init registers before the main window loads
        mBlinker = new Blinker();
        mBlinker.start();
        ApplicationContext.put(Blinker.class, mBlinker);
        ApplicationContext.put(UiInfoService.class, new UiInfoService());
        mDave = StandInLogin.as("dave", "dave123", mRuntimeDir);
    }

    @AfterEach
    void logout() {
        mDave.close();
        mBlinker.interrupt();
    }

    private ReorderableListPane list(ListNodeFactory<Incident> factory) throws Exception {
        return Fx.call(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
            mControllers.add(loader.load());
            LeftIncidentListController<Incident> controller = loader.getController();
            mControllers.add(controller);
            controller.setNodeFactory(factory);
            return (ReorderableListPane) loader.getNamespace().get("list");
        });
    }

    private List<String> names(ReorderableListPane list) throws Exception {
        List<String> ids = Fx.call(() -> list.getItems().stream().map(ReorderableItem::getId).collect(Collectors.toList()));
        return mDave.workspace().getIncidents().stream().filter(i -> ids.contains(i.getIncidentNetId()))
                .map(Incident::getIncidentNetName).sorted().collect(Collectors.toList());
    }

    @Test
    void activeAndOtherListsFollowTheIncidentsAndGoToAsksForTheIncident() throws Exception {
        ReorderableListPane active = list(new LeftActiveListItemFactory(mDave.context, null));
        ReorderableListPane other = list(new LeftOtherListItemFactory(mDave.context));

        // seed: Dave is not in Bob's incident Harbor Fire. (Whether his managed talkgroup Metro Tac
        // is Active depends on the invitation the server sends right after the directory dump, which
        // the session may still refuse while its handshake is finishing, so it is not checked here.)
        StandInLogin.until(() -> quiet(() -> names(other)).contains("Harbor Fire"));
        assertFalse(names(active).contains("Harbor Fire"));

        // a talkgroup Dave takes online appears in Active; taken offline it goes again
        mDave.workspace().createTalkgroup("Night Shift");
        mDave.await(e -> e instanceof TalkgroupCreationEvent && ((TalkgroupCreationEvent) e).isSuccessful());
        mDave.workspace().setTalkgroupOnline(mDave.workspace().getAdhocTalkgroups(
                new TalkgroupOrderBy().orderByTalkgroupName(OrderBy.ASCENDING)).get(0), true);
        IncidentAddedEvent added = mDave.await(e -> e instanceof IncidentAddedEvent
                && "Night Shift".equals(((IncidentAddedEvent) e).getIncident().getIncidentNetName()));
        StandInLogin.until(() -> quiet(() -> names(active)).contains("Night Shift"));
        assertFalse(names(other).contains("Night Shift"));

        // go-to (the title's go-to button): the workspace asks the desktop to show that incident
        String id = added.getIncident().getIncidentNetId();
        mDave.workspace().requestGoToIncident(id);
        mDave.await(e -> e instanceof GoToIncidentEvent && id.equals(((GoToIncidentEvent) e).getIncidentNetId()));

        mDave.workspace().setTalkgroupOnline(mDave.workspace().getAdhocTalkgroups(
                new TalkgroupOrderBy().orderByTalkgroupName(OrderBy.ASCENDING)).get(0), false);
        mDave.await(e -> e instanceof IncidentRemovedEvent);
        StandInLogin.until(() -> !quiet(() -> names(active)).contains("Night Shift"));
    }

    /**
     * A drag of a left tab that ends within the leeway, then a move of a few pixels from another
     * point of the tab: the second gesture measures from its own start, so the tab stays in its bar.
     */
    @Test
    void aShortDragAfterAnEarlierGestureKeepsTheTab() throws Exception {
        DetachableTab tab = new DetachableTab();
        tab.setImage(new ImageView(), new ImageView());
        tab.setContent(new Pane());
        tab.setDraggable(true);
        Stage stage = Fx.call(() -> {
            DetachableTabPane pane = new DetachableTabPane();
            pane.getTabs().add(tab);
            Stage s = new Stage();
            s.setScene(new Scene(pane, 300, 200));
            s.show();
            return s;
        });
        TabBarButton button = tab.buttonProperty().get();
        try {
            Fx.call(() -> {
                button.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 10));
                button.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, 15));
                button.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 60));
                button.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, 64));
                return null;
            });
            assertTrue(Fx.call(button::isVisible));
        } finally {
            Fx.call(() -> {
                button.fireEvent(mouse(MouseEvent.MOUSE_RELEASED, 64));
                stage.hide();
                return null;
            });
        }
    }

    private static MouseEvent mouse(EventType<MouseEvent> type, double screenX) {
        return new MouseEvent(type, screenX, 10, screenX, 10, MouseButton.PRIMARY, 1, false, false, false, false,
                type == MouseEvent.MOUSE_DRAGGED, false, false, false, false, false, null);
    }

    private static <T> T quiet(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
