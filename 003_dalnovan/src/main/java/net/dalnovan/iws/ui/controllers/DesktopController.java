/*
 * Keeps one DesktopWindow per incident the workspace says we are in, keyed by incident net id, on
 * a DesktopPane inside a ScrollPane. On initialize it registers for backend events, loads the
 * current incidents and adds a right-click menu that auto-arranges the windows. Incident,
 * invitation and own-member events call updateIncidents, which reconciles the map and the pane
 * with the workspace's list. A reconnect clears everything and reloads it, and a go-to event
 * scrolls to a window. New windows are placed by a recursive search that pushes them right past
 * overlapping windows and wraps to a lower row when they would pass the viewport width.
 */
package net.dalnovan.iws.ui.controllers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.components.mdi.DesktopPane;
import net.dalnovan.iws.ui.components.mdi.DesktopWindow;
import net.dalnovan.iws.ui.controllers.incident.IncidentController;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.GoToIncidentEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DesktopController implements EventListener {

    private static final Logger LOGGER = LogManager.getLogger(DesktopController.class);
    /**
     * Used both as each window's snap padding and as the gap the placement search leaves beside
     * and below other windows.
     */
    private static final int SNAP_PADDING = 5;
    /**
     * Maps an incident net id to its window. updateIncidents removes stale entries through the
     * map's own iterator while walking it.
     */
    private Map<String, DesktopWindow> mDesktopWindows;

    private EdgeContext mEdgeContext;
    private ContextMenu mContextMenu;

    @FXML
    private DesktopPane desktopPane;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private ImageView vendorImage;

    @FXML
    public void initialize() {
        LOGGER.debug("initializing desktop controller");
        // The map must exist before loadInitialIncidents, since updateIncidents reads it straight
        // away.
        mDesktopWindows = new ConcurrentHashMap<>();
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        if (mEdgeContext != null) {
            mEdgeContext.addEventLisntener(this);
            // Incidents are loaded only when an EdgeContext exists, because updateIncidents reads
            // the workspace through mEdgeContext.
            loadInitialIncidents();
        } else {
            LOGGER.warn("EdgeContext was null on desktop init");
        }

        //context menu
        MenuItem autoArrange = new MenuItem();
        autoArrange.textProperty().bind(I18N.createStringBinding("menu_auto_arrange_incidents"));
        autoArrange.setOnAction(event -> {
            LOGGER.debug("Auto arrange incidents is pressed");
            autoArrangeWindows();
        });

        mContextMenu = new ContextMenu(autoArrange);
        // A right click opens the menu at the pointer's screen position, a left click hides it
        // only if it is showing, and other buttons are ignored.
        desktopPane.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (MouseButton.SECONDARY.equals(event.getButton())) {
                LOGGER.debug("Right mouse clicked on desktop, will show context menu");
                mContextMenu.show(desktopPane, event.getScreenX(), event.getScreenY());
            } else if (MouseButton.PRIMARY.equals(event.getButton()) && mContextMenu.isShowing()) {
                mContextMenu.hide();
            }
        });

        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        // The backdrop is optional. When it is absent the view gets a null image; otherwise the
        // string is handed to the Image constructor as a URL.
        final String image = systemArgs.getVendor().getWorkspaceBackdropImage().orElse(null);
        vendorImage.setImage(image == null ? null : new Image(image));
    }

    private void loadInitialIncidents() {
        updateIncidents();
        // The synchronous update runs first so the map is filled, and the arrange pass is then
        // handed to UiRunner.run.
        UiRunner.run(this::autoArrangeWindows);
        LOGGER.debug("Done initial load of incidents");
    }

    /**
     * Runs in two passes. The first drops each window whose id is no longer in the incident list,
     * and the second adds a window for each listed incident that has none.
     */
    private void updateIncidents() {
        final List<Incident> incidents = mEdgeContext.getWorkspaceContext().getIncidentsWeAreIn();
        final Iterator<Map.Entry<String, DesktopWindow>> itemIterator = mDesktopWindows.entrySet().iterator();
        while (itemIterator.hasNext()) {
            final Map.Entry<String, DesktopWindow> item = itemIterator.next();
            boolean has = false;

            // A linear scan, so the first pass costs windows times incidents comparisons.
            for(Incident incident : incidents) {
                if(incident.getIncidentNetId().equals(item.getKey())) {
                    has = true;
                    break;
                }
            }

            if(!has) {
                LOGGER.debug("Removing incident from Desktop " + item.getKey());
                desktopPane.removeDesktopWindow(item.getValue());
                // Removing through the iterator keeps the walk over the map valid.
                itemIterator.remove();
            }
        }

        for(Incident incident : incidents) {
            final boolean has = mDesktopWindows.containsKey(incident.getIncidentNetId());
            if (!has) {
                addDesktopIncident(incident);
            }
        }
    }

    /**
     * Takes each window directly out of the pane's children, rather than going through
     * removeDesktopWindow, then empties the map.
     */
    private void clearAll() {
        for(Map.Entry<String, DesktopWindow> entry : mDesktopWindows.entrySet()) {
            if(entry != null && entry.getValue() != null) {
                desktopPane.getChildren().remove(entry.getValue());
            }
        }
        mDesktopWindows.clear();
    }

    private void addDesktopIncident(final Incident incident)  {
        LOGGER.debug("Adding incident to Desktop " + incident.getIncidentNetId());
        final IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(incident.getIncidentNetId());
        // With no context no window is made and no map entry is added, so a later update retries
        // this incident.
        if (incidentContext == null) {
            LOGGER.debug(incident.getIncidentNetId() + " is null on initial load. It's already removed");
            return;
        }

        try {
            if (!mDesktopWindows.containsKey(incident.getIncidentNetId())) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/incident_window.fxml"));
                // The loaded root must be a Parent, because it is cast for the Pair2 that the
                // window holds.
                Node node = loader.load();
                IncidentController controller = loader.getController();
                controller.setIncidentContext(incidentContext);
                DesktopWindow desktopWindow = new DesktopWindow(incident.getIncidentNetName(), incident.getIncidentNetId(), new Pair2<>((Parent) node, controller));
                // The window enters the map before it is added to the pane or placed.
                mDesktopWindows.put(incident.getIncidentNetId(), desktopWindow);
                LOGGER.debug("Adding new IncidentPane");
                desktopWindow.setZoomable(false);
                desktopWindow.setResizeable(false);
                desktopWindow.setPrefWidth(350.0);
                desktopWindow.setMaxWidth(350.0);
                desktopWindow.setMinWidth(350.0);
                desktopWindow.setSnapPadding(SNAP_PADDING);
                desktopPane.addDesktopWindow(desktopWindow);
                // Laying out the pane first gives the new window real layout bounds, whose width
                // and height the placement search reads.
                desktopPane.layout();
                nextPosition(desktopWindow);
                // Snapping is switched on only after the window has been placed.
                desktopWindow.setSnapEnabled(true);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load incident node", e);
        }
    }

    /**
     * An unknown id leaves the scroll position unchanged.
     */
    private void scrollTo(final String incidentNetId) {
        final DesktopWindow window = mDesktopWindows.get(incidentNetId);
        if (window == null) {
            return;
        }

        final double vmin = scrollPane.getVmin();
        final double vmax = scrollPane.getVmax();
        final double hmin = scrollPane.getHmin();
        final double hmax = scrollPane.getHmax();

        final Bounds windowBounds = window.getBoundsInParent();
        final Bounds desktopBounds = desktopPane.getLayoutBounds();
        final Bounds viewportBounds = scrollPane.getViewportBounds();
        // Converts the window's left edge into a fraction of the scrollable range. For example,
        // desktop 1000 wide, viewport 400, window at x 300: 300 / 600 = 0.5. No scrollable range
        // gives 0.
        final double xRange = desktopBounds.getWidth() - viewportBounds.getWidth();
        final double yRange = desktopBounds.getHeight() - viewportBounds.getHeight();
        double xPercent = xRange > 0 ? windowBounds.getMinX() / xRange : 0;
        double yPercent = yRange > 0 ? windowBounds.getMinY() / yRange : 0;

        // A window that reaches the desktop's far edge and fits within the viewport is scrolled
        // fully to the end of the range, instead of to its left-edge fraction.
        if (windowBounds.getMinX() + windowBounds.getWidth() >= desktopBounds.getWidth()
                && windowBounds.getWidth() <= viewportBounds.getWidth()) {
            xPercent = hmax;
        }

        if (windowBounds.getMinY() + windowBounds.getHeight() >= desktopBounds.getHeight()
                && windowBounds.getHeight() <= viewportBounds.getHeight()) {
            yPercent = vmax;
        }

        // Maps the fraction onto the scroll range; with vmin 0, vmax 1 and yPercent 0.5 the value
        // is 0.5.
        scrollPane.setVvalue((vmax - vmin) * yPercent + vmin);
        scrollPane.setHvalue((hmax - hmin) * xPercent + hmin);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case IncidentAddedEvent:
            case IncidentRemovedEvent:
            case InvitationAddedEvent:
            case InvitationMissedEvent:
            case InvitationCanceledEvent:
            case InvitationRemoveMissedEvent:
                UiRunner.run(this::updateIncidents);
                break;
            // Member changes trigger a reconcile only when they concern this endpoint.
            case MemberUpdatedEvent:
                final MemberUpdatedEvent updatedEvent = (MemberUpdatedEvent) event;
                if(updatedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId())) {
                    UiRunner.run(this::updateIncidents);
                }
                break;
            case MemberRemovedEvent:
                final MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
                if (removedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId())) {
                    UiRunner.run(this::updateIncidents);
                }
                break;
            case SessionStatusEvent:
                final SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) event;
                // RECONNECTED clears and reloads in one runnable, RECONNECTING only clears, and
                // any other status is ignored.
                if(SessionStatusEvent.Status.RECONNECTED.equals(sessionStatusEvent.getStatus())) {
                    UiRunner.run(() -> {
                        clearAll();
                        loadInitialIncidents();
                    });
                } else if(SessionStatusEvent.Status.RECONNECTING.equals(sessionStatusEvent.getStatus())) {
                    UiRunner.run(this::clearAll);
                }
                break;
            case GoToIncidentEvent:
                final GoToIncidentEvent goTo = (GoToIncidentEvent) event;
                UiRunner.run(() -> scrollTo(goTo.getIncidentNetId()));
                break;
            default:
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        final List<EventType> eventTypes = new ArrayList<>(12);
        eventTypes.add(EventType.IncidentAddedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.MemberUpdatedEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        eventTypes.add(EventType.InvitationAddedEvent);
        eventTypes.add(EventType.InvitationMissedEvent);
        eventTypes.add(EventType.InvitationCanceledEvent);
        eventTypes.add(EventType.InvitationRemoveMissedEvent);
        eventTypes.add(EventType.SessionStatusEvent);
        eventTypes.add(EventType.GoToIncidentEvent);
        return eventTypes;
    }

    private void nextPosition(DesktopWindow desktopWindow) {
        // Starts the search with empty bottom-edge and checked-node lists and x 0, keeping the
        // window's current y.
        positionNodeAtNextAvailableLocation(desktopWindow, new ArrayList<>(), new ArrayList<>(), 0);
    }

    /**
     * Empties the pane, sorts the windows by title ignoring case, with nulls and null titles
     * first, and then re-adds them one at a time. Each window is reset to 0,0 and placed only
     * against the windows already re-added, so the sorted windows fill rows left to right.
     */
    private void autoArrangeWindows() {
        List<DesktopWindow> desktopWindows = new ArrayList<>(mDesktopWindows.values());
        desktopPane.getChildren().clear();
        Collections.sort(desktopWindows, (o1, o2) -> {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null || o1.getTitle() == null) {
                return -1;
            } else if (o2 == null || o2.getTitle() == null) {
                return 1;
            }
            return o1.getTitle().toLowerCase().compareTo(o2.getTitle().toLowerCase());
        });

        for (DesktopWindow toAdd : desktopWindows) {
            toAdd.setLayoutY(0.0);
            toAdd.setLayoutX(0.0);
            positionNodeAtNextAvailableLocation(toAdd, new ArrayList<>(), new ArrayList<>(), 0);
            desktopPane.addDesktopWindow(toAdd);
        }
    }

    /**
     * For each other child, positionNodeInRow pushes toAdd right until it overlaps nothing. If its
     * right edge then passes the viewport width, it wraps to x 0 at the lowest recorded bottom
     * edge plus 1, or below the current node when none is recorded. It then searches again in that
     * row and returns. For example, with a viewport 800 wide and windows 350 wide, the third
     * window lands at x 710, 710 + 350 = 1060 exceeds 800, so it wraps.
     */
    private void positionNodeAtNextAvailableLocation(Node toAdd, List<Double> shortestY, List<Node> checkedNodes, double finalX) {
        List<Node> toCheckList = desktopPane.getChildren();
        double desktopWidth = scrollPane.getViewportBounds().getWidth();

        for (Node toCheck : toCheckList) {
            if (toCheck.equals(toAdd)) continue;

            finalX = positionNodeInRow(toAdd, toCheckList, finalX, shortestY, checkedNodes);

            if (finalX + toAdd.getLayoutBounds().getWidth() > desktopWidth) {
                finalX = 0;

                double finalY;
                if (shortestY.size() > 0) {
                    // The smallest bottom edge is consumed, so a later wrap in the same search
                    // moves down to the next-lowest edge.
                    finalY = shortestY.remove(0);
                } else {
                    finalY = toCheck.getLayoutY() + toCheck.getLayoutBounds().getHeight();
                }
                finalY += 1;
                toAdd.setLayoutX(finalX);
                toAdd.setLayoutY(finalY);

                if (toAdd.getLayoutX() + toAdd.getLayoutBounds().getWidth() < desktopWidth) {
                    // The recursion reuses the same lists, so nodes already checked do not add
                    // their bottom edges again.
                    positionNodeAtNextAvailableLocation(toAdd, shortestY, checkedNodes, finalX);
                } else if (shortestY.size() > 0) {
                    // This branch is reached when the window is wider than the viewport. It takes
                    // the largest remaining bottom edge, since the list is kept sorted ascending.
                    toAdd.setLayoutY(shortestY.get(shortestY.size() - 1));
                }
                return;
            }
        }
    }

    /**
     * Records each unchecked node's bottom edge plus padding once, keeping the list sorted. At the
     * first overlap it moves toAdd to that node's right edge plus padding and rescans from the
     * start. It returns x once no node overlaps, so the recursion depth grows with the number of
     * overlaps met.
     */
    private double positionNodeInRow(Node toAdd, List<Node> toCheckList, double finalX, List<Double> shortestY, List<Node> checked) {
        for (Node toCheck : toCheckList) {
            if (toCheck.equals(toAdd)) continue;

            if (!checked.contains(toCheck)) {
                shortestY.add(toCheck.getLayoutY() + toCheck.getLayoutBounds().getHeight() + SNAP_PADDING);
                checked.add(toCheck);
                Collections.sort(shortestY);
            }

            Bounds toAddBounds = createBoundingBox(toAdd);
            Bounds toCheckBounds = createBoundingBox(toCheck);

            if (toAddBounds.intersects(toCheckBounds)) {
                finalX = toCheck.getLayoutX() + toCheck.getLayoutBounds().getWidth() + SNAP_PADDING;
                toAdd.setLayoutX(finalX);
                return positionNodeInRow(toAdd, toCheckList, finalX, shortestY, checked);
            }
        }
        return finalX;
    }

    private Bounds createBoundingBox(Node node) {
        // Bounds in parent include the node's layout position and transforms, which is what
        // overlap tests against siblings need.
        return node.getBoundsInParent();
    }
}
