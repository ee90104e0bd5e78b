/*
 * Shows each workspace incident as a fixed-width window on an MDI desktop pane and keeps the set
 * of windows in step with backend events. On initialization it registers with the EdgeContext as
 * an event listener and builds a window for every incident already present. Later, added, removed
 * and session-status events add windows, remove them, or drop and rebuild them. The map keyed by
 * incident id records which windows exist, and the add path checks it to skip duplicates.
 * Placement is a greedy row layout, which a right-click menu reruns over all windows in title
 * order.
 */
package net.dalnovan.iws.ui.controllers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.mdi.DesktopPane;
import net.dalnovan.iws.ui.components.mdi.DesktopWindow;
import net.dalnovan.iws.ui.controllers.incident.IncidentController;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DesktopController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(DesktopController.class);

    @FXML private DesktopPane desktopPane;
    @FXML private ScrollPane scrollPane;

    /**
     * Keyed by incident net id. It is written outside UiRunner.run in addDesktopIncident and
     * inside UiRunner tasks elsewhere, so it is created as a ConcurrentHashMap in initialize.
     */
    private Map<String, DesktopWindow> mDesktopWindows;
    private EdgeContext mEdgeContext;
    private ContextMenu mContextMenu;

    @FXML
    public void initialize() {
        LOGGER.debug("initializing desktop controller");
        mDesktopWindows = new ConcurrentHashMap<>();
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        // Without an EdgeContext no listener is registered and no incidents are loaded, but the
        // context menu is still built below.
        if(mEdgeContext != null) {
            mEdgeContext.addEventLisntener(this);
            loadInitialIncidents();
        } else {
            LOGGER.warn("EdgeContext was null on desktop init");
        }
        MenuItem autoArrange = new MenuItem();
        autoArrange.textProperty().bind(I18N.createStringBinding("menu_auto_arrange_incidents"));
        autoArrange.setOnAction(event -> {
            LOGGER.debug("Auto arrange incidents is pressed");
            autoArrangeWindows();
        });
        mContextMenu = new ContextMenu(autoArrange);

        // A secondary click opens the menu at the pointer's screen position, and a primary click
        // anywhere on the pane closes an open menu.
        desktopPane.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if(MouseButton.SECONDARY.equals(event.getButton())) {
                LOGGER.debug("Right mouse clicked on desktop, will show context menu");
                mContextMenu.show(desktopPane, event.getScreenX(), event.getScreenY());
            } else if(MouseButton.PRIMARY.equals(event.getButton()) && mContextMenu.isShowing()) {
                mContextMenu.hide();
            }
        });
    }

    private void loadInitialIncidents() {
        List<Incident> incidents = mEdgeContext.getWorkspaceContext().getIncidents();
        for (Incident incident : incidents) {
            LOGGER.debug("Initial load has incident: " + incident.getIncidentNetId());
            addDesktopIncident(incident);
        }
        // Windows added above are each positioned as they arrive; this queued task then lays them
        // all out again in title order.
        UiRunner.run(this::autoArrangeWindows);
        LOGGER.debug("Done initial load of incidents");
    }

    private void addDesktopIncident(Incident incident) {
        LOGGER.debug("Adding incident to Desktop " + incident.getIncidentNetId());
        IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(incident.getIncidentNetId());
        // An incident can disappear between the list being read and this lookup, so a missing
        // context means the window is not built.
        if (incidentContext == null) {
            LOGGER.debug(incident.getIncidentNetId() + " is null on initial load. It's already removed");
            return;
        }
        try {
            // The id is put into the map before the UI task runs, so a second add for the same id
            // is skipped even if the first window is not on screen yet.
            if (!mDesktopWindows.containsKey(incident.getIncidentNetId())) {

                FXMLLoader loader = new FXMLLoader(getClass()
                        .getResource("/layout/classic/view/incident_window.fxml"));

                Node node = loader.load();
                IncidentController controller = loader.getController();
                controller.setIncidentContext(incidentContext);

                DesktopWindow desktopWindow = new DesktopWindow(incident.getIncidentNetName(), node);
                mDesktopWindows.put(incident.getIncidentNetId(), desktopWindow);

                LOGGER.debug("Adding new IncidentPane");
                UiRunner.run(() -> {
                    desktopWindow.setZoomable(false);
                    desktopWindow.setResizeable(false);
                    desktopWindow.setPrefWidth(300);
                    desktopWindow.setMaxWidth(300);
                    desktopWindow.setMinWidth(300);
                    desktopPane.addDesktopWindow(desktopWindow);
                    // Forcing layout gives the new window real bounds before nextPosition measures
                    // overlaps against it.
                    desktopPane.layout();
                    nextPosition(desktopWindow);
                    desktopWindow.setSnapEnabled(true);
                });
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load incident node", e);
        }
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case IncidentAddedEvent:
                IncidentAddedEvent addedEvent = (IncidentAddedEvent) event;
                addDesktopIncident(addedEvent.getIncident());
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                Incident incident = removedEvent.getIncident();
                LOGGER.debug("Removing incident from Desktop " + incident.getIncidentNetId());
                UiRunner.run(() -> {
                    // Taking the window out of the map lets a later IncidentAddedEvent for the
                    // same id build a fresh window.
                    DesktopWindow window = mDesktopWindows.remove(incident.getIncidentNetId());
                    desktopPane.removeDesktopWindow(window);
                });
                break;
            case SessionStatusEvent:
                SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
                if (SessionStatusEvent.Status.RECONNECTED.equals(sessionStatusEvent.getStatus())) {
                    UiRunner.run(this::loadInitialIncidents);
                } else if (SessionStatusEvent.Status.RECONNECTING.equals(sessionStatusEvent.getStatus())) {
                    // Both the pane and the map are emptied so that the reload on RECONNECTED
                    // passes the containsKey check and rebuilds every window.
                    UiRunner.run(() -> {
                        for(Map.Entry<String, DesktopWindow> entry : mDesktopWindows.entrySet()) {
                            if(entry != null && entry.getValue() != null) {
                                desktopPane.getChildren().remove(entry.getValue());
                            }
                        }
                        mDesktopWindows.clear();
                    });
                }
                break;
        }
    }

    /**
     * Lists exactly the three event types that the switch in onEvent handles.
     */
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentAddedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.SessionStatusEvent);
        return eventTypes;
    }

    private void nextPosition(DesktopWindow desktopWindow) {
        // Starts with no collected bottom edges and x at 0, from the window's current layout
        // position.
        positionNodeAtNextAvailableLocation(desktopWindow, new ArrayList<>(), new ArrayList<>(), 0);
    }

    private void autoArrangeWindows() {
        List<DesktopWindow> desktopWindows = new ArrayList<>(mDesktopWindows.values());

        // Clearing every child and re-adding windows one by one means each window is placed only
        // against the windows already re-added. The first window has nothing to check and stays at
        // (0, 0).
        desktopPane.getChildren().clear();

        // Sorts by title, ignoring case. Null windows and null titles sort first.
        Collections.sort(desktopWindows, (o1, o2) -> {
            if(o1 == null && o2 == null) {
                return 0;
            } else if(o1 == null || o1.getTitle() == null) {
                return -1;
            } else if(o2 == null || o2.getTitle() == null) {
                return 1;
            } else {
                return o1.getTitle().toLowerCase()
                        .compareTo(o2.getTitle().toLowerCase());
            }
        });
        for(DesktopWindow toAdd : desktopWindows) {
            toAdd.setLayoutY(0);
            toAdd.setLayoutX(0);
            positionNodeAtNextAvailableLocation(toAdd, new ArrayList<>(), new ArrayList<>(), 0);
            desktopPane.addDesktopWindow(toAdd);
        }
    }

    // Places the node in the current row; when it would overflow the viewport width,
    // wraps to a new row starting at the lowest known bottom edge of the other nodes.
    private void positionNodeAtNextAvailableLocation(Node toAdd, List<Double> shortestY, List<Node> checkedNodes, double finalX) {
        // Example with an 800-wide viewport, 300-wide windows and 200-high windows: the first sits
        // at x 0 and the second slides to 301. The third slides to 301, then 602, and 602 + 300 >
        // 800, so it wraps to x 0, y 201.
        List<Node> toCheckList = desktopPane.getChildren();
        double desktopWidth = scrollPane.getViewportBounds().getWidth();
        for(Node toCheck : toCheckList) {
            if(toCheck.equals(toAdd)) {
                continue;
            }
            // The returned x clears every overlap in the current row. The first call also fills
            // shortestY with the bottom edges of all other children.
            finalX = positionNodeInRow(toAdd, toCheckList, finalX, shortestY, checkedNodes);
            if((finalX + toAdd.getLayoutBounds().getWidth()) > desktopWidth) {
                finalX = 0;
                double finalY;
                // shortestY is sorted ascending, so index 0 is the lowest bottom edge not yet used
                // as a row start. Removing it lets the next wrap move further down.
                if(shortestY.size() > 0) {
                    finalY = shortestY.remove(0);
                } else {
                    finalY = toCheck.getLayoutY() + toCheck.getLayoutBounds().getHeight();
                }
                // The +1 avoids shared edges, because JavaFX Bounds.intersects counts touching
                // edges as an intersection.
                finalY = finalY + 1;
                toAdd.setLayoutX(finalX);
                toAdd.setLayoutY(finalY);
                if ((toAdd.getLayoutX() + toAdd.getLayoutBounds().getWidth()) < desktopWidth) {
                    // Reruns the same placement in the new row with the shared lists, so the
                    // window slides past anything already there.
                    positionNodeAtNextAvailableLocation(toAdd, shortestY, checkedNodes, finalX);
                } else if (shortestY.size() > 0) {
                    // A window wider than the viewport cannot be moved aside within a row, so it
                    // drops to the largest remaining collected bottom edge.
                    toAdd.setLayoutY(shortestY.get(shortestY.size() - 1));
                }
                return;
            }
        }
    }

    // Shifts the node right past any node it overlaps, collecting the bottom edges of checked nodes.
    private double positionNodeInRow(Node node, List<Node> toCheckList, double finalX, List<Double> shortestY, List<Node> checked) {
        for(Node toCheck : toCheckList) {
            if(toCheck.equals(node)) {
                continue;
            }
            // Each other node's bottom edge is recorded once across all nested calls, because the
            // checked list is shared. The edges are kept sorted for the wrap logic.
            if(!checked.contains(toCheck)) {
                shortestY.add(toCheck.getLayoutY() + toCheck.getLayoutBounds().getHeight());
                checked.add(toCheck);
                Collections.sort(shortestY);
            }
            Bounds toAddBounds2 =  createBoundingBox(node);
            Bounds toCheckBounds2 =  createBoundingBox(toCheck);
            if(toAddBounds2.intersects(toCheckBounds2)) {
                // After moving right, the scan restarts from the first child, because the new x
                // may now overlap a node that was already passed.
                finalX = toCheck.getLayoutX() + toCheck.getLayoutBounds().getWidth() + 1;
                node.setLayoutX(finalX);
                return positionNodeInRow(node, toCheckList, finalX, shortestY, checked);
            }
        }
        return finalX;
    }

    private Bounds createBoundingBox(Node node) {
        // Bounds in parent use pane coordinates, including transforms, so two children's boxes can
        // be compared directly.
        return node.getBoundsInParent();
    }
}
