/*
 * Builds the collapsible left tab pane and keeps it in step with user actions and backend events.
 * initialize gets its services from ApplicationContext and registers for events with EdgeContext.
 * It then restores tab state through Preferences, starts a CollapseState, loads each tab's FXML
 * content in a fixed order and adds the collapse button. Changes to the pane's empty property or
 * its selected tab run refresh, which updates the button icon, logo header, minimum width and the
 * selection state published to UiInfoService. Backend events reach onEvent, which hands blink and
 * selection work to UiRunner.run. CollapseState runs its own thread that sets the pane empty after
 * a quiet interval.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.blinker.BlinkerListener;
import net.dalnovan.iws.ui.blinker.BlinkerTime;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.TabPanePreference;
import net.dalnovan.iws.ui.service.UiInfoService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitationState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves Preferences as a TabPanePreference through getUniqueTabName and getTabPane, and serves
 * EdgeContext as an EventListener for the event types returned by getNotifyTypes.
 */
public class LeftController implements TabPanePreference, EventListener {
    private static final Logger LOGGER = LogManager.getLogger(LeftController.class);
    /**
     * CollapseState passes this key and default to isAutoHidePanel to read whether the panel
     * should hide itself.
     */
    public static final String PANEL_KEY = "leftpanel";
    public static final boolean PANEL_DEFAULT_HIDE_VALUE = false;

    /**
     * Injected by FXMLLoader before initialize runs, so every method here that touches the pane
     * depends on initialize having run first.
     */
    @FXML
    private DetachableTabPane hamburger;

    /**
     * Holds the pane's minimum width from before any refresh, so a collapsed pane can go back to
     * it after refresh has raised it to 380.
     */
    private double mOriginalMinWidth;
    private Blinker mBlinker;
    private Button mCollapseButton;
    private CollapseState mCollapseState;
    private EdgeContext mEdgeContext;
    private UiInfoService mUiInfoService;

    private DetachableTab mActiveIncidentsTab;
    /**
     * Null means no blink is registered for the active incidents tab, and the refresh methods rely
     * on that. The same holds for mInvitationTabBlinker and the invitations tab.
     */
    private BlinkerListener mActiveTabBlinker;
    private DetachableTab mInvitationsTab;
    private BlinkerListener mInvitationTabBlinker;
    private DetachableTab mOthersTab;

    @FXML
    private void initialize() {
        // The services are fetched first because CollapseState and the tab factories below read
        // mEdgeContext.
        mBlinker = ApplicationContext.get(Blinker.class);
        mUiInfoService = ApplicationContext.get(UiInfoService.class);
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mEdgeContext.addEventLisntener(this);
        Preferences preferences = ApplicationContext.get(Preferences.class);
        // Without Preferences the stored tab state is not applied and only a warning is logged.
        if (preferences != null) {
            preferences.initializeTabPane(this);
        } else {
            LOGGER.warn("Unable to load tab state! preferences null");
        }
        // The CollapseState constructor already starts the auto-hide thread. initialize then
        // attaches the mouse, drag and context menu handlers to the pane.
        mCollapseState = new CollapseState(mEdgeContext, hamburger, PANEL_KEY, PANEL_DEFAULT_HIDE_VALUE);
        mCollapseState.initialize();

        // An IOException from any tab's FXML stops the rest of this block: later tabs, the
        // collapse button and the refresh listeners are then not set up, and the error is logged.
        try {
            setIrappLogoLarge();
            // Read before the first refresh, which would otherwise replace it with 380.
            mOriginalMinWidth = hamburger.getMinWidth();
            hamburger.emptyOnActiveSelection().setValue(true);
            hamburger.getDefaultDetachedStylesheets().addAll("/layout/classic/css/tabpane_base.css");
            addIwsTab();
            // The team tab is added only when TEAM is among the roles EdgeContext reports as
            // capable.
            if (mEdgeContext.getCapableRoles().contains(Role.TEAM)) {
                addTeamTab();
            }
            addSearchTab();
            addFavoritesTab();
            addResourcesTab();
            // Tabs appear in the order they are added, so the separator divides the navigation
            // tabs from the three incident list tabs.
            hamburger.getTabs().add(DetachableTab.separatorTab());
            addActiveIncidentsTab();
            addPendingIncidentsTab();
            addOtherIncidentsTab();

            mCollapseButton = new Button();
            mCollapseButton.setGraphic(new ImageView("/images/left_tabs/collapse.png"));
            // The button inverts emptyProperty. True is the collapsed state that refreshEmptiness
            // and refreshMinimumWidth read.
            mCollapseButton.setOnAction(action -> hamburger.emptyProperty().setValue(!hamburger.emptyProperty().get()));
            hamburger.addAction(mCollapseButton);
            // Both listeners call refresh, so icon, logo and width follow every change, whether it
            // comes from the button, from CollapseState or from a new selection. The call after
            // them sets the initial look.
            hamburger.emptyProperty().addListener((observable, oldValue, newValue) -> refresh());
            hamburger.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> refresh());
            refresh();
        } catch (IOException e) {
            LOGGER.error("Unable to load hamburger content", e);
        }
    }

    /**
     * Each add*Tab method follows the same steps: load the content FXML, set the on and off
     * images, set the pane as home, attach an I18N tooltip and append the tab.
     */
    private void addIwsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/endpoints.fxml"));
        DetachableTab tabIws = new DetachableTab();
        tabIws.setImage(createImageView("/images/left_tabs/iws_on.png"), createImageView("/images/left_tabs/iws_off.png"));
        tabIws.setContent(loader.load());
        tabIws.setHomeTabPane(hamburger);
        Tooltip iwsTooltip = createTooltip(I18N.createStringBinding("left_tab_all_iws"));
        tabIws.tooltipProperty().setValue(iwsTooltip);
        hamburger.getTabs().add(tabIws);
    }

    private void addTeamTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/team.fxml"));
        DetachableTab tabTeam = new DetachableTab();
        tabTeam.setContent(loader.load());
        tabTeam.setImage(createImageView("/images/left_tabs/team_on.png"), createImageView("/images/left_tabs/team_off.png"));
        tabTeam.setHomeTabPane(hamburger);
        Tooltip teamTooltip = createTooltip(I18N.createStringBinding("left_tab_team"));
        tabTeam.tooltipProperty().setValue(teamTooltip);
        hamburger.getTabs().add(tabTeam);
    }

    private void addSearchTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/search.fxml"));
        DetachableTab tabSearch = new DetachableTab();
        tabSearch.setContent(loader.load());
        tabSearch.setImage(createImageView("/images/left_tabs/smart_list_on.png"), createImageView("/images/left_tabs/smart_list_off.png"));
        tabSearch.setHomeTabPane(hamburger);
        Tooltip searchTooltip = createTooltip(I18N.createStringBinding("left_tab_smart_list"));
        tabSearch.tooltipProperty().setValue(searchTooltip);
        hamburger.getTabs().add(tabSearch);
    }

    private void addFavoritesTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/favorites.fxml"));
        DetachableTab tabFavorites = new DetachableTab();
        tabFavorites.setContent(loader.load());
        tabFavorites.setImage(createImageView("/images/left_tabs/favorites_on.png"), createImageView("/images/left_tabs/favorites_off.png"));
        tabFavorites.setHomeTabPane(hamburger);
        Tooltip favTooltip = createTooltip(I18N.createStringBinding("left_tab_favorites"));
        tabFavorites.tooltipProperty().setValue(favTooltip);
        hamburger.getTabs().add(tabFavorites);
    }

    private void addResourcesTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/resources.fxml"));
        DetachableTab tabResources = new DetachableTab();
        tabResources.setImage(createImageView("/images/left_tabs/resources_on.png"), createImageView("/images/left_tabs/resources_off.png"));
        tabResources.setContent(loader.load());
        tabResources.setHomeTabPane(hamburger);
        Tooltip resourcesTooltip = createTooltip(I18N.createStringBinding("left_tab_my_resources"));
        tabResources.tooltipProperty().setValue(resourcesTooltip);
        hamburger.getTabs().add(tabResources);
    }

    /**
     * All three incident tabs load the same FXML with separate loaders, so each gets its own
     * LeftIncidentListController. The controllers differ only in header, node factory and
     * listeners.
     */
    private void addActiveIncidentsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
        mActiveIncidentsTab = new DetachableTab();
        mActiveIncidentsTab.setImage(createImageView("/images/left_tabs/incident_active_on.png"), createImageView("/images/left_tabs/incident_active_off.png"));
        mActiveIncidentsTab.setContent(loader.load());
        mActiveIncidentsTab.setHomeTabPane(hamburger);
        Tooltip incidentTooltip = createTooltip(I18N.createStringBinding("left_tab_incidents"));
        mActiveIncidentsTab.tooltipProperty().setValue(incidentTooltip);
        // getController is generic and its result is only checked at the assignment. A different
        // controller type in the FXML would throw ClassCastException here.
        LeftIncidentListController<Incident> controller = loader.getController();
        controller.headerTitleProperty().bind(I18N.createStringBinding("left_tab_incidents_caps"));
        // The factory receives the controller's scrollTo as a callback, so the items it builds can
        // scroll this list.
        controller.setNodeFactory(new LeftActiveListItemFactory(mEdgeContext, controller::scrollTo));
        hamburger.getTabs().add(mActiveIncidentsTab);
    }

    private void addPendingIncidentsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
        mInvitationsTab = new DetachableTab();
        mInvitationsTab.setImage(createImageView("/images/left_tabs/incident_pending_on.png"), createImageView("/images/left_tabs/incident_pending_off.png"));
        mInvitationsTab.setContent(loader.load());
        mInvitationsTab.setHomeTabPane(hamburger);
        Tooltip pendingIncidentTooltip = createTooltip(I18N.createStringBinding("left_tab_incidents_invites"));
        mInvitationsTab.tooltipProperty().setValue(pendingIncidentTooltip);
        LeftIncidentListController<IncidentInvitation> controller = loader.getController();
        controller.headerTitleProperty().bind(I18N.createStringBinding("left_tab_incidents_invites_caps"));
        controller.setNodeFactory(new LeftPendingListItemFactory(mEdgeContext));
        // Clicking the list clears unseen invitations, the same step refresh takes when this tab
        // becomes selected.
        controller.setListClickedListener(() -> mEdgeContext.getWorkspaceContext().getInvitationManager().clearUnseenInvitations());
        hamburger.getTabs().add(mInvitationsTab);
    }

    private void addOtherIncidentsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
        mOthersTab = new DetachableTab();
        mOthersTab.setImage(createImageView("/images/left_tabs/incident_other_on.png"), createImageView("/images/left_tabs/incident_other_off.png"));
        mOthersTab.setContent(loader.load());
        mOthersTab.setHomeTabPane(hamburger);
        Tooltip otherIncidentTooltip = createTooltip(I18N.createStringBinding("left_tab_incidents_other"));
        mOthersTab.tooltipProperty().setValue(otherIncidentTooltip);
        LeftIncidentListController<Incident> controller = loader.getController();
        controller.headerTitleProperty().bind(I18N.createStringBinding("left_tab_incidents_other_caps"));
        controller.setNodeFactory(new LeftOtherListItemFactory(mEdgeContext));
        // Only the others list binds an empty-list label.
        controller.emptyLabelProperty().bind(I18N.createStringBinding("left_tab_incidents_other_empty"));
        hamburger.getTabs().add(mOthersTab);
    }

    /**
     * Fits the image into a 36 by 36 box with its ratio kept. For example, a 72 by 48 image is
     * shown at 36 by 24.
     */
    private ImageView createImageView(String name) {
        Image image = new Image(name);
        ImageView imageView = new ImageView(image);
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(36);
        imageView.setFitWidth(36);
        return imageView;
    }

    /**
     * A transparent background and zero padding leave only the arrow graphic from FXML visible.
     * Its text is bound, so it follows the binding's value.
     */
    private Tooltip createTooltip(StringBinding binding) throws IOException {
        Tooltip tip = new Tooltip();
        tip.setStyle("-fx-background-color: transparent; -fx-padding: 0;");
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tooltip_left_arrow.fxml"));
        Node node = loader.load();
        TooltipLeftArrowController controller = loader.getController();
        controller.textProperty().bind(binding);
        tip.setGraphic(node);
        return tip;
    }

    /**
     * Tabs are compared by reference. The published flag is true only while mActiveIncidentsTab
     * itself is selected.
     */
    private void refresh() {
        refreshEmptiness();
        refreshMinimumWidth();
        if (hamburger.getSelectionModel().getSelectedItem() == mInvitationsTab) {
            mEdgeContext.getWorkspaceContext().getInvitationManager().clearUnseenInvitations();
        }
        mUiInfoService.leftActiveIncidentSelectedProperty().setValue(hamburger.getSelectionModel().getSelectedItem() == mActiveIncidentsTab);
    }

    /**
     * An empty pane gets the expand icon and the small logo, and a non-empty pane gets the
     * collapse icon and the large logo. Each call builds a new ImageView and loads a new header
     * node.
     */
    private void refreshEmptiness() {
        if (hamburger.emptyProperty().getValue()) {
            mCollapseButton.setGraphic(new ImageView("/images/left_tabs/expand.png"));
            setIrappLogoSmall();
        } else {
            mCollapseButton.setGraphic(new ImageView("/images/left_tabs/collapse.png"));
            setIrappLogoLarge();
        }
        refreshMinimumWidth();
    }

    /**
     * Example: if the FXML gave a minimum width of 60, the pane is 60 wide at minimum while
     * collapsed and 380 while expanded.
     */
    private void refreshMinimumWidth() {
        boolean isEmpty = hamburger.emptyProperty().get();
        if (!isEmpty) {
            hamburger.setMinWidth(380);
        } else {
            hamburger.setMinWidth(mOriginalMinWidth);
        }
    }

    /**
     * If the FXML fails to load, the error is logged and the current header stays in place.
     */
    private void setIrappLogoSmall() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/irapp_logo_small.fxml"));
            Pane headerNode = loader.load();
            hamburger.setHeader(headerNode);
        } catch (IOException e) {
            LOGGER.error("Unable to set irapp logo small", e);
        }
    }

    private void setIrappLogoLarge() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/irapp_logo.fxml"));
            Pane headerNode = loader.load();
            hamburger.setHeader(headerNode);
        } catch (IOException e) {
            LOGGER.error("Unable to set irapp logo large", e);
        }
    }

    public DetachableTabPane getDetachableTabPane() {
        return hamburger;
    }

    public CollapseState getCollapseState() {
        return mCollapseState;
    }

    /**
     * The invitations tab blinks while at least one invitation is PENDING or PENDING_IGNORED. When
     * the count drops to zero the blink is removed and the field is reset, so a later invitation
     * creates a new TabBlinker. The null check stops a second blink being registered on repeated
     * events.
     */
    private void refreshInvitationBlink() {
        if (mEdgeContext.getWorkspaceContext().getInvitationManager().getInvitations(IncidentInvitationState.PENDING, IncidentInvitationState.PENDING_IGNORED).size() <= 0) {
            mBlinker.removeBlink(mInvitationTabBlinker);
            mInvitationTabBlinker = null;
        } else if (mInvitationTabBlinker == null) {
            mInvitationTabBlinker = new TabBlinker(mInvitationsTab, Color.web("#BA2025"));
            mBlinker.syncBlink(mInvitationTabBlinker, BlinkerTime.DEFAULT_BLINK_TIME);
        }
    }

    /**
     * Uses the same pattern as the invitation blink, driven by hasIncidentNotifications, and the
     * seen events in onEvent re-evaluate it.
     */
    private void refreshActiveBlink() {
        if (!mEdgeContext.getWorkspaceContext().hasIncidentNotifications()) {
            mBlinker.removeBlink(mActiveTabBlinker);
            mActiveTabBlinker = null;
        } else if (mActiveTabBlinker == null) {
            mActiveTabBlinker = new TabBlinker(mActiveIncidentsTab, Color.web("#D9D9D9"));
            mBlinker.syncBlink(mActiveTabBlinker, BlinkerTime.DEFAULT_BLINK_TIME);
        }
    }

    @Override
    public String getUniqueTabName() {
        // A fixed name that identifies this pane to Preferences.
        return "main.endpoints.workspace.tabs";
    }

    @Override
    public DetachableTabPane getTabPane() {
        return hamburger;
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        // The cases match the types listed in getNotifyTypes. Any other type falls to default and
        // is logged as an error.
        switch (event.getEventType()){
            case LogoutEvent:
                mCollapseState.shutdown();
                break;
            case InvitationAddedEvent:
            case InvitationActedUponEvent:
            case InvitationMissedEvent:
            case InvitationCanceledEvent:
            case InvitationRemoveMissedEvent:
            case InvitationSeenEvent:
                // UiRunner.run is used because these handlers change JavaFX nodes and blink state.
                UiRunner.run(this::refreshInvitationBlink);
                break;
            case VideoSeenEvent:
            case TextMessageSeenEvent:
            case FileSeenEvent:
                UiRunner.run(this::refreshActiveBlink);
                break;
            case ShowPendingInvitationsEvent:
                // Selecting the invitations tab fires the selection listener, so refresh then
                // clears unseen invitations.
                UiRunner.run(() -> hamburger.getSelectionModel().select(mInvitationsTab));
                break;
            default:
                LOGGER.error("Unhandled event: " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // The capacity of 12 covers the 11 types added below.
        List<EventType> eventTypes = new ArrayList<>(12);
        eventTypes.add(EventType.LogoutEvent);
        eventTypes.add(EventType.InvitationAddedEvent);
        eventTypes.add(EventType.InvitationActedUponEvent);
        eventTypes.add(EventType.InvitationMissedEvent);
        eventTypes.add(EventType.InvitationCanceledEvent);
        eventTypes.add(EventType.InvitationRemoveMissedEvent);
        eventTypes.add(EventType.InvitationSeenEvent);
        eventTypes.add(EventType.VideoSeenEvent);
        eventTypes.add(EventType.TextMessageSeenEvent);
        eventTypes.add(EventType.FileSeenEvent);
        eventTypes.add(EventType.ShowPendingInvitationsEvent);
        return eventTypes;
    }

    /**
     * Queued timestamps act as activity pulses. Mouse exit with auto-hide on, drag done, context
     * menu hidden and unblocking each offer one. The thread's timed poll returns at once when a
     * pulse is waiting and starts a new 2500 ms wait on the next loop. For example, a pulse at t=0
     * followed by quiet with no flags set leads to a collapse near t=2.5 s. The timed wait does
     * not need a pulse, so with auto-hide on the pane can also collapse after any quiet interval.
     */
    public static class CollapseState implements Runnable {
        private final DetachableTabPane mPane;
        private final Thread mThread;
        private final BlockingQueue<Long> mQueue;
        private final EdgeContext mEdgeContext;
        private final String mKey;
        private final boolean mDefaultValue;
        private boolean mRunning;
        /**
         * These flags are written by JavaFX handlers and read by the auto-hide thread, and
         * volatile makes the writes visible across those threads.
         */
        private volatile boolean mMouseEntered;
        private volatile boolean mDragging = false;
        private volatile boolean mBlockCollapse = false;
        private volatile boolean mContextMenuShowing = false;

        CollapseState(EdgeContext edgeContext, DetachableTabPane pane, String key, boolean defaultValue) {
            mEdgeContext = edgeContext;
            mPane = pane;
            mKey = key;
            mDefaultValue = defaultValue;
            mQueue = new LinkedBlockingQueue<>();
            mThread = new Thread(this, "AutoHideThread");
            mRunning = true;
            mThread.start();
        }

        void initialize() {
            mPane.setOnMouseEntered(event -> {
                LOGGER.trace("Left Panel: Mouse Entered");
                mMouseEntered = true;
            });
            // The filter finds the nearest context menu from the target control upward and marks
            // it showing. When that menu hides, the flag clears and a pulse restarts the
            // countdown. setOnHidden replaces any onHidden handler the menu already had.
            mPane.addEventFilter(ContextMenuEvent.ANY, event -> {
                if (event.getTarget() instanceof Control) {
                    Control control = (Control) event.getTarget();
                    ContextMenu menu = extractContextMenu(control);
                    if (menu != null) {
                        LOGGER.trace("Left Panel: Context menu showing");
                        mContextMenuShowing = true;
                        menu.setOnHidden(hiddenEvent -> {
                            LOGGER.trace("Left Panel: Context menu hidden");
                            mContextMenuShowing = false;
                            mQueue.offer(System.currentTimeMillis());
                        });
                    }
                }
            });
            mPane.setOnMouseExited(event -> {
                LOGGER.trace("Left Panel: Mouse Exited");
                mMouseEntered = false;
                // A pulse is sent only when auto-hide is enabled for this key, so with it off a
                // mouse exit does not restart the wait.
                if (mEdgeContext.isAutoHidePanel(mKey, mDefaultValue)) {
                    mQueue.offer(System.currentTimeMillis());
                }
            });
            mPane.setOnDragEntered(event -> {
                LOGGER.trace("Left Panel: Drag Entered");
                mDragging = true;
            });
            mPane.setOnDragDone(event -> {
                LOGGER.trace("Left Panel: Drag Done");
                mDragging = false;
                mQueue.offer(System.currentTimeMillis());
            });
        }

        /**
         * Returns the control's own context menu, otherwise the menu of the nearest ancestor
         * Control that has one, or null once the root is passed.
         */
        private ContextMenu extractContextMenu(Control control) {
            if (control == null) {
                return null;
            }
            if (control.getContextMenu() != null) {
                return control.getContextMenu();
            }
            return extractContextMenu(findParentAsControl(control));
        }

        /**
         * Skips ancestors that are not Controls, such as layout panes, and returns null after the
         * scene root, whose getParent is null.
         */
        private Control findParentAsControl(Parent control) {
            if (control == null) {
                return null;
            }
            Parent parent = control.getParent();
            if (parent instanceof Control) {
                return (Control) parent;
            }
            return findParentAsControl(parent);
        }

        /**
         * The interrupt wakes a thread blocked in poll, so the loop sees mRunning false without
         * waiting out the 2500 ms.
         */
        void shutdown() {
            LOGGER.debug("Shutting down AutoHideThread");
            mRunning = false;
            mThread.interrupt();
        }

        /**
         * Unblocking sends a pulse, so a full quiet interval has to pass after unblocking before
         * any collapse.
         */
        public void setBlockCollapse(boolean block) {
            mBlockCollapse = block;
            if (!mBlockCollapse) {
                mQueue.offer(System.currentTimeMillis());
            }
        }

        @Override
        public void run() {
            while (mRunning) {
                try {
                    // Collapse only when no interaction was queued during the whole poll interval
                    Long exitTime = mQueue.poll(2500, TimeUnit.MILLISECONDS);
                    // Every listed condition must hold: no pulse in the interval, and no hover,
                    // drag, block or open context menu. Auto-hide must also be enabled and the
                    // pane not already empty. The change itself is made through UiRunner.run.
                    if (exitTime == null &&
                            !mMouseEntered &&
                            !mDragging &&
                            !mBlockCollapse &&
                            !mContextMenuShowing &&
                            mEdgeContext.isAutoHidePanel(mKey, mDefaultValue) &&
                            !mPane.emptyProperty().getValue()) {
                        LOGGER.debug("Auto hiding left hamburger menu");
                        UiRunner.run(() -> mPane.emptyProperty().setValue(true));
                    }
                } catch (InterruptedException e) {
                    if (!mRunning) {
                        LOGGER.warn("AutoHideThread shutdown unexpectedly", e);
                    }
                }
            }
        }
    }
}
