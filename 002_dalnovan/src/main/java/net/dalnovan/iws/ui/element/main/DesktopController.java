/*
 * Shows each collaboration the user is a member of or invited to as a fixed-width window on a
 * scrollable desktop pane, and keeps that set of windows in step with the client's collaboration
 * data. Event-bus handlers react to socket, collaboration, invite and push events by queueing
 * loadIncidents through FxUtils.runLater. loadIncidents adds windows that are missing and disposes
 * windows whose collaboration is no longer listed. A new window is placed by scanning the other
 * children for overlaps, shifting it right and wrapping it to a lower row. Scroll and bounds
 * changes feed refreshContentShift, which offsets a window's content when its top scrolls above
 * the viewport.
 */
package net.dalnovan.iws.ui.element.main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.WebSocketEvent;
import net.dalnovan.eii.client.event.collaboration.CreateCollaborationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.eii.client.event.collaboration.GetLimitedCollaborationsEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.collaboration.LeaveCollaborationEvent;
import net.dalnovan.eii.client.event.invite.GetReceivedInvitesEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.ws.StompState;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.ReloadCollaborationsEvent;
import net.dalnovan.iws.events.GoToIncidentEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.events.AppQuittingEvent;
import net.dalnovan.iws.ui.components.mdi.DesktopPane;
import net.dalnovan.iws.ui.components.mdi.DesktopWindow;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.CollabWindowController;
import net.dalnovan.iws.ui.FxUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class DesktopController {

	private static final Logger LOGGER = LogManager.getLogger(DesktopController.class);

	/**
	 * Gap in pixels, used both as each window's snap padding and as the spacing added during
	 * automatic placement.
	 */
	private static final int SNAP_PADDING = 5;

	@FXML
	private DesktopPane desktopPane;

	@FXML
	private ScrollPane scrollPane;

	/**
	 * Open windows keyed by collaboration UUID; loadIncidents compares this key set with the
	 * filtered collaboration list to decide what to add or dispose.
	 */
	private Map<String, DesktopWindow> mDesktopWindows;

	private ContextMenu mContextMenu;

	private ApplicationContext mContext;

	/**
	 * Loading the FXML creates the controller and runs initialize before the pair is returned.
	 */
	public static Pair2<Parent, DesktopController> create() throws IOException {
		FXMLLoader loader = new FXMLLoader(DesktopController.class.getResource("/layout/main/mdi_incidents.fxml"));
		Parent parent = loader.load();
		DesktopController controller = loader.getController();
		return new Pair2<>(parent, controller);
	}

	@FXML
	public void initialize() {
		LOGGER.debug("initializing DesktopController...");
		// The @Subscribe handlers below depend on this registration; onLogout reverses it.
		this.mContext = ApplicationContext.getInstance();
		this.mContext.register(this);
		this.mDesktopWindows = new ConcurrentHashMap<>();

		// Deferred so the rest of this setup, including the bounds listeners, is in place before
		// the first windows are added.
		FxUtils.runLater(this::loadIncidents);

		MenuItem item = new MenuItem();
		item.textProperty().bind(LocaleManager.bindMessage("menu_auto_arrange_incidents"));
		item.setOnAction(event -> {
			LOGGER.debug("Auto arrange incidents is pressed");
			autoArrangeWindows();
		});
		mContextMenu = new ContextMenu(item);
		// A right click opens the one-item menu at the pointer's screen position, and a left click
		// closes it if it is open.
		desktopPane.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
					if (MouseButton.SECONDARY.equals(event.getButton())) {
						LOGGER.debug("Right mouse clicked on desktop, will show context menu");
						mContextMenu.show(desktopPane, event.getScreenX(), event.getScreenY());
					} else if (MouseButton.PRIMARY.equals(event.getButton())) {
						if (mContextMenu.isShowing()) {
							mContextMenu.hide();
						}
					}
				}
		);

		// Changes to the pane size, viewport size or either scroll value all recompute the content
		// shift of every window.
		desktopPane
				.layoutBoundsProperty()
				.addListener((observable, oldValue, newValue) -> {
					refreshContentShift();
				});
		scrollPane
				.viewportBoundsProperty()
				.addListener((observable, oldValue, newValue) -> {
					refreshContentShift();
				});
		scrollPane
				.hvalueProperty()
				.addListener((observable, oldValue, newValue) -> {
					refreshContentShift();
				});
		scrollPane
				.vvalueProperty()
				.addListener((observable, oldValue, newValue) -> {
					refreshContentShift();
				});
		LOGGER.debug("Done initial load of DesktopController");
	}

	/**
	 * The vertical scroll value is treated as a fraction of the overflow height. For example, with
	 * a pane 1000 high, a scroll pane 400 high and vvalue 0.5, diff is 300. A window at minY 250
	 * has top -50 and gets a content shift of 50, while a window at minY 400 gets 0.
	 */
	private void refreshContentShift() {
		final double m = scrollPane.vvalueProperty().get();
		final double scrollerHeight = desktopPane.getHeight() - scrollPane.getHeight();
		final double diff = m * scrollerHeight;
		for (final DesktopWindow window : mDesktopWindows.values()) {
			final double top = window.getBoundsInParent().getMinY() - diff;
			if (top < 0) {
				window.setContentShift(-top);
			} else {
				window.setContentShift(0);
			}
		}
	}

	/**
	 * Nothing happens without an active session or when the app is inactive. Only collaborations
	 * in the MEMBER or INVITED state get windows.
	 */
	private void loadIncidents() {
		ClientSession session;
		if ((session = mContext.getActiveClientSession()) == null || !session.isAppActive()) {
			return;
		}
		List<Collaboration> collaborations = session.getCollaborationsManager()
				.getAllCollaborations()
				.stream()
				.filter((c) -> c.getState() == Collaboration.State.MEMBER || c.getState() == Collaboration.State.INVITED)
				.collect(Collectors.toList());

		for (Collaboration collaboration : collaborations) {
			addDesktopIncident(collaboration);
		}

		// Stale ids are collected first and removed afterwards, so the map is not changed while
		// forEach walks it.
		List<String> toRemove = new ArrayList<>();

		mDesktopWindows.forEach((id, window) -> {
			if (!Collaboration.contains(collaborations, id)) {
				toRemove.add(id);
			}
		});
		if (!toRemove.isEmpty()) {
			for (String id : toRemove) {
				DesktopWindow remove = mDesktopWindows.remove(id);
				remove.dispose();
				desktopPane.removeDesktopWindow(remove);
			}
		}
	}

	/**
	 * A window is built only when its UUID is not already mapped, so repeated loads do not
	 * duplicate windows. An IOException from loading the window content is logged, and that
	 * collaboration is skipped.
	 */
	private void addDesktopIncident(Collaboration collaboration) {
		try {
			if (!mDesktopWindows.containsKey(collaboration.getUuid())) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Adding collaboration to Desktop " + collaboration.getLabel() + ", " + collaboration.getUuid());
                }
				Pair2<Parent, CollabWindowController> pair = net.dalnovan.iws.ui.element.incident.CollabWindowController.create(collaboration);
				DesktopWindow desktopWindow = new DesktopWindow(collaboration.getLabel(), collaboration.getUuid(), pair);
				mDesktopWindows.put(collaboration.getUuid(), desktopWindow);
				desktopWindow.boundsInParentProperty().addListener((observable, oldValue, newValue) -> {
					refreshContentShift();
				});
				desktopWindow.setZoomable(false);
				desktopWindow.setResizeable(false);
				desktopWindow.setPrefWidth(350);
				desktopWindow.setMaxWidth(350);
				desktopWindow.setMinWidth(350);
				desktopWindow.setSnapPadding(SNAP_PADDING);
				desktopPane.addDesktopWindow(desktopWindow);
				// Forcing layout gives the new window real bounds before nextPosition measures
				// widths and tests intersections. Snapping is turned on only after the first
				// position is set.
				desktopPane.layout();
				nextPosition(desktopWindow);
				desktopWindow.setSnapEnabled(true);
			}

		} catch (IOException e) {
			LOGGER.error("Unable to load incident node", e);
		}
	}

	/**
	 * The manager's collaborations are invalidated, and every window is removed and disposed
	 * before loadIncidents rebuilds them. The rebuilt windows are placed from scratch rather than
	 * keeping their old positions.
	 */
	private void reloadCollaborations() {
		mContext.getClientSession().getCollaborationsManager().invalidateAll();
		mDesktopWindows.values().forEach((w) -> {
			desktopPane.removeDesktopWindow(w);
			w.dispose();
		});
		mDesktopWindows.clear();
		loadIncidents();

	}

	/**
	 * An unknown UUID is ignored. The window's left and top edges are turned into fractions of the
	 * scrollable range. For example, a pane 1200 wide in an 800-wide viewport has an hrange of
	 * 400, so a window at minX 200 gives hratio 0.5. When the content fits, the range is at most 0
	 * and the ratio is 0.
	 */
	private void scrollTo(String uuid) {
		DesktopWindow window;
		if ((window = mDesktopWindows.get(uuid)) == null) {
			return;
		}

		double vmin = scrollPane.getVmin();
		double vmax = scrollPane.getVmax();
		double hmin = scrollPane.getHmin();
		double hmax = scrollPane.getHmax();

		Bounds boundsInParent = window.getBoundsInParent();
		Bounds layoutBounds = desktopPane.getLayoutBounds();
		Bounds viewportBounds = scrollPane.getViewportBounds();

		double hrange = layoutBounds.getWidth() - viewportBounds.getWidth();
		double vrange = layoutBounds.getHeight() - viewportBounds.getHeight();
		double hratio = hrange > 0 ? boundsInParent.getMinX() / hrange : 0;
		double vratio = vrange > 0 ? boundsInParent.getMinY() / vrange : 0;

		// When the window touches the pane's right or bottom edge and fits in the viewport, the
		// scroll is pushed to its maximum on that axis instead.
		final boolean pan = boundsInParent.getMinX() + boundsInParent.getWidth() >= layoutBounds.getWidth()
				&& boundsInParent.getWidth() <= viewportBounds.getWidth();

		final boolean tilt = boundsInParent.getMinY() + boundsInParent.getHeight() >= layoutBounds.getHeight()
				&& boundsInParent.getHeight() <= viewportBounds.getHeight();

		if (pan) {
			hratio = hmax;
		}
		if (tilt) {
			vratio = vmax;
		}
		scrollPane.setVvalue(vratio * (vmax - vmin) + vmin);
		scrollPane.setHvalue(hratio * (hmax - hmin) + hmin);
	}

	@Subscribe
	public void onWebSocket(WebSocketEvent event) {
		if (event.getStompEvent().getStompState() == StompState.OPENED) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onGetMyCollaboration(GetMyCollaborationsEvent event) {
		if (!event.hasError()) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onGetLimitedCollaborations(GetLimitedCollaborationsEvent event) {
		if (!event.hasError()) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onGetCollaboration(GetCollaborationEvent event) {
		// A 403 result still triggers a reload, unlike the other error cases.
		if (!event.hasError() || event.getError().getCode() == 403) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onGetCollaborationMembers(GetCollaborationMembersEvent event) {
		// The reverse of most handlers: only a failed members request with code 403 reloads.
		if (event.hasError() && event.getError().getCode() == 403) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onGetPendingInvites(GetReceivedInvitesEvent event) {
		if (!event.hasError()) {
			CollaborationsManager collaborationsManager
					= mContext.getClientSession().getCollaborationsManager();
			// Each invited collaboration is requested over web sockets, and the reload then runs
			// on whatever the manager already holds.
			for (Invitation invitation : event.getInvitations()) {
				collaborationsManager.getCollaboration(invitation.getCollaborationUuid(), DeliveryType.WEB_SOCKETS);
			}
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onLeaveCollaborationEvent(LeaveCollaborationEvent event) {
		if (!event.hasError()) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onCreateCollaborationEvent(CreateCollaborationEvent event) {
		if (!event.hasError()) {
			FxUtils.runLater(this::loadIncidents);
		}
	}

	@Subscribe
	public void onReloadCollaborations(ReloadCollaborationsEvent event) {
		FxUtils.runLater(this::reloadCollaborations);
	}

	/**
	 * For COLLABORATION pushes, an UPDATE fetches only that collaboration and any other action
	 * refetches all of them. IDENTITY pushes refetch everything and also unsubscribe on DECLINE or
	 * REMOVE. Other categories are ignored. This handler only issues requests and does not touch
	 * windows directly.
	 */
	@Subscribe
	public void onPushNotification(PushNotificationEvent event) {
		PushAction action = event.getPushNotification().getAction();
		PushCategory category = event.getPushNotification().getCategory();

		CollaborationsManager collaborationsManager = mContext.getClientSession().getCollaborationsManager();

		switch (category) {
			case COLLABORATION -> {
				if (action == PushAction.UPDATE) {
					collaborationsManager.getCollaboration(event.getPushNotification().getDetails().getCollaborationUuid());
				} else {
					collaborationsManager.getAllCollaborations(DeliveryType.WEB_SOCKETS);
				}
			}
			case IDENTITY -> {
				collaborationsManager.getAllCollaborations(DeliveryType.WEB_SOCKETS);
				if (action == PushAction.DECLINE || action == PushAction.REMOVE) {
					collaborationsManager.unsubscribeCollaboration(Collections.singletonList(DeliveryType.WEB_SOCKETS), event.getPushNotification().getDetails().getCollaborationUuid());
				}
			}
			default -> {
			}
		}
	}

	/**
	 * Disposal is queued, but unregistering happens at once, so no further events reach this
	 * controller even before the windows are disposed. The windows are not removed from
	 * desktopPane here.
	 */
	@Subscribe
	public void onLogout(LogoutEvent2 event) {
		FxUtils.runLater(() -> {
			for (DesktopWindow window : mDesktopWindows.values()) {
				window.dispose();
			}
			mDesktopWindows.clear();
		});
		mContext.unregister(this);
	}

	@Subscribe
	public void onAppQuitting(AppQuittingEvent event) {
		// onLogout never reads its argument, so null is passed.
		onLogout(null);
	}

	@Subscribe
	public void onGoToIncident(GoToIncidentEvent event) {
		FxUtils.runLater(() -> {
			scrollTo(event.getIncidentId());
		});
	}

	/**
	 * Fresh lists and an atLeast of 0 mean that placement always starts from the top row and left
	 * edge.
	 */
	private void nextPosition(DesktopWindow window) {
		List<Double> existingY = new ArrayList<>();
		List<Node> alreadySeen = new ArrayList<>();
		positionNodeAtNextAvailableLocation(window, existingY, alreadySeen, 0);
	}

	/**
	 * The pane's children are cleared so that each window is placed only against the windows
	 * re-added before it. Null or untitled windows sort first. Next come windows without limited
	 * control, then those with it, each group ordered by case-insensitive title. For example, "b"
	 * and "A" with full control and "C" with limited control end up ordered A, b, C.
	 */
	private void autoArrangeWindows() {
		List<DesktopWindow> windows = new ArrayList<>(mDesktopWindows.values());
		if (!windows.isEmpty()) {
			desktopPane.getChildren().clear();
			List<Collaboration> limitedControl = mContext.getClientSession().getCollaborationsManager().getLimitedControl();
			windows.sort((w1, w2) -> {
				if (w1 == null && w2 == null) {
					return 0;
				}
				if (w1 == null || w1.getTitle() == null) {
					return -1;
				}
				if (w2 == null || w2.getTitle() == null) {
					return 1;
				}
				boolean w1HasLimitedControl = Collaboration.contains(limitedControl, w1.getId());
				boolean w2HasLimitedControl = Collaboration.contains(limitedControl, w2.getId());
				if (w1HasLimitedControl != w2HasLimitedControl) {
					return w1HasLimitedControl ? 1 : -1;
				}
				return w1.getTitle().toLowerCase().compareTo(w2.getTitle().toLowerCase());
			});
			for (DesktopWindow window : windows) {
				// Each window is reset to the origin before placement so its old position cannot
				// affect the overlap tests.
				window.setLayoutY(0);
				window.setLayoutX(0);

				List<Double> existingY = new ArrayList<>();
				List<Node> alreadySeen = new ArrayList<>();
				positionNodeAtNextAvailableLocation(window, existingY, alreadySeen, 0);
				desktopPane.addDesktopWindow(window);
			}
		}
	}


	private boolean foundExisting(final String nodeID, List<Node> children) {
		// Matches by node id; a child whose getId is null would throw here.
		return children.stream().anyMatch(s -> s.getId().equals(nodeID));
	}


	// Places the node in the current row; if it does not fit in the viewport width, moves it down to the next free row.
	private void positionNodeAtNextAvailableLocation(final Node nodeToPosition, List<Double> existingY, List<Node> alreadySeen, double atLeast) {
		// For each other child, the window is first shifted right within the current row. If the
		// returned x plus the window's width exceeds the viewport width, the window wraps to x 0
		// just below a recorded bottom edge and placement recurses. It returns after the first
		// wrap. For example, with an 800 viewport and 350-wide windows, the third window lands at
		// x 710, and 710+350 > 800 makes it wrap.
		final List<Node> nodes = desktopPane.getChildren();
		final double windowWidth = scrollPane.getViewportBounds().getWidth();
		double prevPos;
		for (final Node node : nodes) {
			if (node.equals(nodeToPosition)) {
				continue;
			}
			// The returned value is the last x the window was shifted to, or atLeast when it
			// overlapped nothing.
			if ((prevPos = positionNodeInRow(nodeToPosition, nodes, atLeast, existingY, alreadySeen)) + nodeToPosition.getLayoutBounds().getWidth() > windowWidth) {
				double s;
				if (existingY.size() > 0) {
					// existingY is sorted ascending, so removing index 0 takes the highest bottom
					// edge not yet tried; successive wraps move down one row at a time.
					s = existingY.remove(0);
				} else {
					s = node.getLayoutY() + node.getLayoutBounds().getHeight();
				}
				// The one extra pixel puts the window just below the chosen edge.
				double y = s + 1;
				nodeToPosition.setLayoutX(0);
				nodeToPosition.setLayoutY(y);
				if (nodeToPosition.getLayoutX() + nodeToPosition.getLayoutBounds().getWidth() < windowWidth) {
					positionNodeAtNextAvailableLocation(nodeToPosition, existingY, alreadySeen, 0);
				} else {
					if (existingY.size() > 0) {
						// A window wider than the viewport even at x 0 drops to the lowest
						// recorded bottom edge.
						nodeToPosition.setLayoutY(existingY.get(existingY.size() - 1));
					}
				}
				return;
			}
		}
	}

	// Shifts the node right past every node it overlaps and records the bottom edges of the other nodes.
	private double positionNodeInRow(final Node nodeToPosition, final List<Node> nodes, double prevPos, List<Double> existingY, List<Node> alreadySeen) {
		// Each other child's bottom edge plus padding is recorded only once, because alreadySeen
		// persists across the recursive calls, and the list is kept sorted. On the first overlap,
		// the window moves past that node's right edge plus padding. The scan then restarts from
		// the first child, since the new x may overlap a node checked earlier.
		for (final Node node : nodes) {
			if (node.equals(nodeToPosition)) {
				continue;
			}
			if (!alreadySeen.contains(node)) {
				existingY.add(node.getLayoutY() + node.getLayoutBounds().getHeight() + SNAP_PADDING);
				alreadySeen.add(node);
				Collections.sort(existingY);
			}
			if (createBoundingBox(nodeToPosition).intersects(createBoundingBox(node))) {
				double v = node.getLayoutX() + node.getLayoutBounds().getWidth() + SNAP_PADDING;
				nodeToPosition.setLayoutX(v);
				return positionNodeInRow(nodeToPosition, nodes, v, existingY, alreadySeen);
			}
		}
		return prevPos;
	}

	private Bounds createBoundingBox(final Node nodeToTest) {
		// Bounds in parent coordinates share the same space as layoutX and layoutY, which is what
		// the overlap test compares.
		return nodeToTest.getBoundsInParent();
	}
}
