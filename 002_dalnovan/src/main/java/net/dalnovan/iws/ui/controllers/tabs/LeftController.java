/*
 * Builds the left-side tab pane: it loads seven tabs, each with its own FXML content, on/off icons
 * and a localized tooltip, adds a separator and a collapse button, and keeps references to the
 * three incident-list tabs. Any change to the pane's emptiness or selection runs refresh. refresh
 * swaps the header logo and button icon, sets the minimum width, starts or stops the highlight
 * blinkers for active incidents and unseen invitations, and starts limited-collaboration polling
 * only while the Others tab is selected. Event-bus handlers re-run the blink checks on the FX
 * thread, and logout unregisters the controller and shuts down the collapse handler.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.invitation.InvitationsChangedEvent;
import net.dalnovan.iws.video.CollabUpdatedEvent;
import net.dalnovan.iws.events.FilesSeenEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.events.ShowInvitationsTabEvent;
import net.dalnovan.iws.events.TextMessageSeenEvent;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.preferences.TabPaneHolder;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.blink.BlinkListener;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Represents the main hamburger on the left side of the workspace.
 *
 */
public class LeftController implements TabPaneHolder {

    /**
     * Passed, with PANEL_DEFAULT_HIDE_VALUE, to the AutoHideHandler built in initialize as its key
     * and default.
     */
    public static final String PANEL_KEY = "leftpanel";
    public static final boolean PANEL_DEFAULT_HIDE_VALUE = false;
    static final Logger LOGGER = LogManager.getLogger(LeftController.class);

    // -- JAVAFX INTERFACE ----------------------------------------------------

    @FXML
    private DetachableTabPane hamburger;

    // -- PRIVATE FIELDS ------------------------------------------------------

    private double mOriginalMinWidth;
    /**
     * Set first in initialize; the event handlers and every refresh step read the blinker, service
     * runner and dialog manager through it.
     */
    private ApplicationContext mContext;
    /**
     * One Blinker drives both tab highlights and the periodic limited-collaboration refresh.
     */
    private Blinker mBlinker;
    private Button mCollapseButton;
    /**
     * Created before the FXML loading so that onLogout can call shutdown on it even when tab
     * loading failed.
     */
    private AutoHideHandler mCollapseState;
    /**
     * Tab references are kept so refresh and the selection listener can compare them against the
     * selected tab by identity.
     */
    private DetachableTab mActiveIncidentsTab;
    /**
     * Non-null only while its highlight is running; the refresh methods use null to mean that no
     * blink has been started.
     */
    private BlinkListener mActiveTabBlinker;
    private DetachableTab mInvitationsTab;
    private BlinkListener mInvitationTabBlinker;
    private DetachableTab mOthersTab;
    /**
     * Non-null only while the Others tab is selected, which keeps at most one polling listener
     * registered with the Blinker.
     */
    private BlinkListener mOtherRefreshPoll;

    // -- JAVAFX METHODS ------------------------------------------------------

    /**
     * Initializes the controller class.
     */
    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        mBlinker = mContext.getBlinker();
        // Undone in onLogout.
        mContext.register(this);

        PreferenceStore preferences;
        // Without settings only a warning is logged, and the controller is not handed to the
        // preferences as their change callback.
        if ((preferences = mContext.getSettings()) != null) {
            preferences.setChangeCallback(this);
        } else {
            LOGGER.warn("Unable to load tab state! preferences null");
        }

        mCollapseState = new AutoHideHandler(mContext, hamburger, PANEL_KEY, PANEL_DEFAULT_HIDE_VALUE);
        mCollapseState.installListeners();

        try {
            setIrappLogoLarge();

            // Must be read before the first refresh, which replaces the min width;
            // refreshMinimumWidth restores this value when the pane is collapsed.
            mOriginalMinWidth = hamburger.getMinWidth();
            hamburger.emptyOnActiveSelection().setValue(true);
            hamburger.getDefaultDetachedStylesheets().addAll("/layout/classic/css/tabpane_base.css");

            // Tabs appear in the order they are added; the separator below divides the four
            // content tabs from the three incident lists.
            addIwsTab();
            addResourcesTab();
            addFavoritesTab();
            addSearchTab();

            hamburger.getTabs().add(DetachableTab.separatorTab());

            // All three incident tabs load the same list FXML, so each gets its own
            // LeftIncidentListController that differs only in node factory and labels.
            addActiveIncidentsTab();
            addPendingIncidentsTab();
            addOtherIncidentsTab();

            // The button must exist before refresh runs, because refreshEmptiness sets its graphic
            // on every call.
            mCollapseButton = new Button();
            mCollapseButton.setGraphic(new ImageView("/images/left_tabs/collapse.png"));
            // Flipping emptyProperty fires the emptiness listener below, which then runs refresh.
            mCollapseButton.setOnAction(event -> hamburger.emptyProperty().setValue(!hamburger.emptyProperty().get()));
            hamburger.addAction(mCollapseButton);

            // This listener handles any dynamic changes to the hamburger's emptiness
            // (Whether it is collapsed or not)
            hamburger.emptyProperty().addListener((observable, oldValue, newValue) -> refresh());

            // This listener refreshes various states
            hamburger.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
                // Selecting the invitations tab this way also marks invitations seen, because
                // refresh checks the selected tab.
                refresh();

                mContext.getDialogManager().leftActiveProperty()
                        .set(newTab == mActiveIncidentsTab);
            });

            // Refresh is called manually in order to set up the initial hamburger state
            refresh();

        } catch (IOException e) {
            // If any FXML load fails, the tabs not yet added, the collapse button, both listeners
            // and the initial refresh are all skipped.
            LOGGER.error("Unable to load hamburger content", e);
        }
    }

    /**
     * Like the other add methods, this one throws the IOException from loader.load() up to
     * initialize, so a missing resource stops the tabs that follow it.
     */
    private void addIwsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/endpoints.fxml"));
        DetachableTab tab = new DetachableTab();
        tab.setImage(createImageView("/images/left_tabs/iws_on.png"), createImageView("/images/left_tabs/iws_off.png"));

        // load() returns the root node of the FXML, which becomes the tab's content.
        tab.setContent(loader.load());
        tab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_all_iws"));
        tab.tooltipProperty().setValue(tooltip);

        hamburger.getTabs().add(tab);
    }

    private void addFavoritesTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/favorites.fxml"));
        DetachableTab tab = new DetachableTab();

        tab.setContent(loader.load());

        tab.setImage(createImageView("/images/left_tabs/favorites_on.png"), createImageView("/images/left_tabs/favorites_off.png"));
        tab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_favorites"));
        tab.tooltipProperty().setValue(tooltip);

        hamburger.getTabs().add(tab);
    }

    private void addResourcesTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/resources.fxml"));
        DetachableTab tab = new DetachableTab();
        tab.setImage(createImageView("/images/left_tabs/resources_on.png"), createImageView("/images/left_tabs/resources_off.png"));

        tab.setContent(loader.load());
        tab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_my_resources"));
        tab.tooltipProperty().setValue(tooltip);

        hamburger.getTabs().add(tab);
    }

    private void addSearchTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/tree/search.fxml"));
        DetachableTab tab = new DetachableTab();

        tab.setContent(loader.load());

        tab.setImage(createImageView("/images/left_tabs/smart_list_on.png"), createImageView("/images/left_tabs/smart_list_off.png"));
        tab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_smart_list"));
        tab.tooltipProperty().setValue(tooltip);

        hamburger.getTabs().add(tab);
    }

    /**
     * The controller is available only after load(), so the factory and header binding are set
     * after the content is loaded. Handing controller::scrollTo to the factory lets its nodes
     * scroll this list.
     */
    private void addActiveIncidentsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
        mActiveIncidentsTab = new DetachableTab();
        mActiveIncidentsTab.setImage(createImageView("/images/left_tabs/incident_active_on.png"), createImageView("/images/left_tabs/incident_active_off.png"));

        mActiveIncidentsTab.setContent(loader.load());
        mActiveIncidentsTab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_incidents"));
        mActiveIncidentsTab.tooltipProperty().setValue(tooltip);

        LeftIncidentListController controller = loader.getController();
        controller.headerTitleProperty().bind(LocaleManager.bindMessage("left_tab_incidents_caps"));
        // setNodeFactory immediately fills the list through reloadIncidents.
        controller.setNodeFactory(new ActiveIncidentNodeFactory(mContext, controller::scrollTo));

        hamburger.getTabs().add(mActiveIncidentsTab);
    }

    /**
     * This tab is held as mInvitationsTab. Its list-click listener marks invitations seen whenever
     * the mouse is pressed anywhere in the list.
     */
    private void addPendingIncidentsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
        mInvitationsTab = new DetachableTab();
        mInvitationsTab.setImage(createImageView("/images/left_tabs/incident_pending_on.png"), createImageView("/images/left_tabs/incident_pending_off.png"));

        mInvitationsTab.setContent(loader.load());
        mInvitationsTab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_incidents_invites"));
        mInvitationsTab.tooltipProperty().setValue(tooltip);

        LeftIncidentListController controller = loader.getController();
        controller.headerTitleProperty().bind(LocaleManager.bindMessage("left_tab_incidents_invites_caps"));
        controller.setNodeFactory(new PendingIncidentNodeFactory(mContext));
        controller.setListClickedListener(() -> mContext.getServiceRunner().markInvitationsSeen());

        hamburger.getTabs().add(mInvitationsTab);
    }

    /**
     * Only this incident list binds text for its empty label; the other two lists leave that
     * label's text unset.
     */
    private void addOtherIncidentsTab() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tree_incident_list.fxml"));
        mOthersTab = new DetachableTab();
        mOthersTab.setImage(createImageView("/images/left_tabs/incident_other_on.png"), createImageView("/images/left_tabs/incident_other_off.png"));

        mOthersTab.setContent(loader.load());
        mOthersTab.setHomeTabPane(hamburger);

        Tooltip tooltip = createTooltip(LocaleManager.bindMessage("left_tab_incidents_other"));
        mOthersTab.tooltipProperty().setValue(tooltip);

        LeftIncidentListController controller = loader.getController();
        controller.headerTitleProperty().bind(LocaleManager.bindMessage("left_tab_incidents_other_caps"));
        controller.setNodeFactory(new OtherIncidentNodeFactory(mContext));
        controller.emptyLabelProperty().bind(LocaleManager.bindMessage("left_tab_incidents_other_empty"));

        hamburger.getTabs().add(mOthersTab);
    }

    /**
     * Fits within a 36 by 36 box while keeping the aspect ratio, so a 72 by 36 image is shown at
     * 36 by 18.
     */
    private ImageView createImageView(String resource) {
        Image image = new Image(resource);
        ImageView view = new ImageView(image);
        view.setPreserveRatio(true);
        view.setFitHeight(36);
        view.setFitWidth(36);
        return view;
    }

    /**
     * The transparent background and zero padding leave only the loaded arrow graphic visible.
     * Binding the text to the localized StringBinding keeps the tooltip current when the message
     * changes.
     */
    private Tooltip createTooltip(StringBinding text) throws IOException {
        Tooltip tooltip = new Tooltip();
        tooltip.setStyle("-fx-background-color: transparent; -fx-padding: 0;");

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident_lists/tooltip_left_arrow.fxml"));
        Node content = loader.load();
        TooltipLeftArrowController controller = loader.getController();

        controller.textProperty().bind(text);
        tooltip.setGraphic(content);

        return tooltip;
    }

    /**
     * Runs after initialization and on every emptiness or selection change. Viewing the
     * invitations tab counts as seeing them, and leftActiveProperty is true only while the active
     * incidents tab is selected.
     */
    private void refresh() {
        refreshEmptiness();
        refreshMinimumWidth();
        refreshActiveBlink();
        refreshInvitationBlink();
        configureLimitedCollabPolling();

        if (hamburger.getSelectionModel().getSelectedItem() == mInvitationsTab) {
            mContext.getServiceRunner().markInvitationsSeen();
        }

        mContext.getDialogManager().leftActiveProperty()
                .setValue(hamburger.getSelectionModel().getSelectedItem() == mActiveIncidentsTab);
    }

    /**
     * The null checks keep the start and stop idempotent. Repeated refreshes while the Others tab
     * stays selected register nothing new, and leaving it stops and clears the single listener.
     */
    private void configureLimitedCollabPolling() {
        if (hamburger.getSelectionModel().getSelectedItem() == mOthersTab) {
            if (mOtherRefreshPoll == null) {
                LOGGER.debug("Starting limited collab polling");
                mOtherRefreshPoll = new LeftRefreshListener(this);
                // The listener is given this controller and started on the Blinker with 90000 as
                // its value.
                mBlinker.startBlink(mOtherRefreshPoll, 90000);
            }
        } else {
            if (mOtherRefreshPoll != null) {
                LOGGER.debug("Stopping limited collab polling");
                mBlinker.stopBlink(mOtherRefreshPoll);
                mOtherRefreshPoll = null;
            }
        }
    }

    /**
     * Package-private, for LeftRefreshListener, which is built with this controller. Without a
     * client session it does nothing; otherwise it invalidates the limited collaborations and
     * requests them again over WebSockets.
     */
    final void forceRefreshLimitedCollaborations() {
        ClientSession session = mContext.getClientSession();

        if (session == null) {
            return;
        }

        CollaborationsManager collabManager = session.getCollaborationsManager();
        collabManager.invalidateLimited();
        collabManager.getLimitedControl(DeliveryType.WEB_SOCKETS);
    }

    /**
     * A true emptyProperty means the pane is collapsed. It then gets the expand icon and the small
     * logo; otherwise it gets the collapse icon and the large logo, reloaded from FXML each time.
     */
    private void refreshEmptiness() {
        if ((boolean) hamburger.emptyProperty().getValue()) {
            mCollapseButton.setGraphic(new ImageView("/images/left_tabs/expand.png"));
            setIrappLogoSmall();
        } else {
            mCollapseButton.setGraphic(new ImageView("/images/left_tabs/collapse.png"));
            setIrappLogoLarge();
        }

        refreshMinimumWidth();
    }

    /**
     * Expanded panes get a minimum width of 380 so their list content stays usable; collapsed
     * panes return to the width captured in initialize.
     */
    private void refreshMinimumWidth() {
        boolean expanded = !hamburger.emptyProperty().get();

        if (expanded) {
            hamburger.setMinWidth(380);
        } else {
            hamburger.setMinWidth(mOriginalMinWidth);
        }
    }

    private void setIrappLogoSmall() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/irapp_logo_small.fxml"));
            Pane logo = loader.load();
            hamburger.setHeader(logo);
        } catch (IOException e) {
            LOGGER.error("Unable to set irapp logo small", e);
        }
    }

    private void setIrappLogoLarge() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/irapp_logo.fxml"));
            Pane logo = loader.load();
            hamburger.setHeader(logo);
        } catch (IOException e) {
            LOGGER.error("Unable to set irapp logo large", e);
        }
    }

    public DetachableTabPane getDetachableTabPane() {
        return hamburger;
    }

    public AutoHideHandler getCollapseState() {
        return mCollapseState;
    }

    /**
     * With no unseen invitations, any running highlighter is stopped and cleared. Otherwise one
     * red highlighter is started only if none is running and the tab was created.
     */
    private void refreshInvitationBlink() {
        if (!mContext.getServiceRunner().hasUnseenInvitations()) {
            mBlinker.stopBlink(mInvitationTabBlinker);
            mInvitationTabBlinker = null;
            return;
        }

        if (mInvitationTabBlinker == null && mInvitationsTab != null) {
            Color color1 = Color.rgb(186, 32, 37);
            mInvitationTabBlinker = new TabHighlighter(mInvitationsTab, color1);
            mBlinker.startDefaultBlink(mInvitationTabBlinker, 650);
        }
    }

    /**
     * This is the same pattern as the invitation blink: a light grey highlight on the active
     * incidents tab while the context reports an active collaboration.
     */
    private void refreshActiveBlink() {
        if (!mContext.hasActiveCollaboration()) {
            mBlinker.stopBlink(mActiveTabBlinker);
            mActiveTabBlinker = null;
            return;
        }

        if (mActiveTabBlinker == null) {
            Color color1 = Color.rgb(217, 217, 217);
            mActiveTabBlinker = new TabHighlighter(mActiveIncidentsTab, color1);
            mBlinker.startDefaultBlink(mActiveTabBlinker, 650);
        }
    }

    /**
     * A constant identifier that this holder reports through TabPaneHolder.
     */
    @Override
    public String getUniqueTabName() {
        return "main.endpoints.workspace.tabs";
    }

    @Override
    public DetachableTabPane getTabPane() {
        return hamburger;
    }

    // -- Listeners tracking active incidents ---------------------------------

    @Subscribe
    public void onFilesSeen(FilesSeenEvent event) {
        // All six handlers below re-check the active highlight. The call is queued through
        // FxUtils.runLater because refreshActiveBlink touches tab UI state.
        FxUtils.runLater(this::refreshActiveBlink);
    }

    @Subscribe
    public void onTextMessageSeen(TextMessageSeenEvent event) {
        FxUtils.runLater(this::refreshActiveBlink);
    }

    @Subscribe
    public void onVideoSeen(CollabUpdatedEvent event) {
        FxUtils.runLater(this::refreshActiveBlink);
    }

    @Subscribe
    public void onGetMyCollaborations(GetMyCollaborationsEvent event) {
        // Failed collaboration fetches leave the highlight unchanged.
        if (!event.hasError()) {
            FxUtils.runLater(this::refreshActiveBlink);
        }
    }

    @Subscribe
    public void onCollabMedia(GetCollaborationMediaEvent event) {
        FxUtils.runLater(this::refreshActiveBlink);
    }

    @Subscribe
    public void onCollabDatagram(GetDatagramsEvent event) {
        FxUtils.runLater(this::refreshActiveBlink);
    }

    // -- Event listeners -----------------------------------------------------

    @Subscribe
    public void onInvitationsChanged(InvitationsChangedEvent event) {
        FxUtils.runLater(this::refreshInvitationBlink);
    }

    @Subscribe
    public void onShowInvitationsTab(ShowInvitationsTabEvent event) {
        // Selecting the tab fires the selection listener, so refresh runs and the invitations are
        // marked seen.
        FxUtils.runLater(() -> hamburger.getSelectionModel().select(mInvitationsTab));
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        // After this the controller receives no further events, and nothing shown registers it
        // again.
        ApplicationContext.getInstance().unregister(this);
        mCollapseState.shutdown();
    }
}
