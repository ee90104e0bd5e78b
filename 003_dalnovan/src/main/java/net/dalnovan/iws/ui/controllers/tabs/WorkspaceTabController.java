/*
 * Builds the workspace tab pane: a fixed incidents tab, an optional shared network map tab, and
 * closable per-incident map tabs whose id is the incident net id. Each map is prepared
 * asynchronously behind a loading placeholder that the completion callback swaps out. As an event
 * bus listener it opens, recolours, closes and selects tabs, with tab work run through UiRunner.
 * One shared Blinker drives two kinds of blink: the incidents tab while notifications are unseen,
 * and per-incident map tabs on attention requests. Every tab selection change re-evaluates both,
 * and a LogoutEvent stops the incidents blink and detaches the listeners.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.blinker.BlinkerListener;
import net.dalnovan.iws.ui.blinker.BlinkerTime;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.components.map.MapView;
import net.dalnovan.iws.ui.components.map.MapViewFactory;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.TabPanePreference;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws.ui.service.UiInfoService;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapUserAttentionEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkspaceTabController extends BaseTab implements TabPanePreference, EventListener {

    private static final Logger LOGGER = LogManager.getLogger(WorkspaceTabController.class);

    private static final String ID_INCIDENT_TAB = "incident.tab";
    private static final String INCIDENTS_TAB = "/images/tabs/incidents_tab_dark.png";
    private static final String INCIDENTS_TAB_REV = "/images/tabs/incidents_tab_light.png";

    private static final String MAP_TAB_DARK = "/images/tabs/map_tab_icon_dark.png";
    private static final String MAP_TAB_LIGHT = "/images/tabs/map_tab_icon_light.png";

    private static final String MAP_LOADING_ID = "map_loading_fxml";

    /**
     * Blink listener for the incidents tab; null means that tab is not blinking, and
     * refreshActiveBlink relies on this to avoid registering a second one.
     */
    private Blinker mBlinker;
    private BlinkerListener mBlinkListener;
    /**
     * Per-incident map blinkers keyed by incident net id. An entry exists only while that map tab
     * is blinking, so its presence both prevents duplicate blinks and tells refreshIncidentBlink
     * whether attention still needs acknowledging.
     */
    private final Map<String, TabBlinker> mTabBlinkers = new HashMap<>();

    private EdgeContext mEdgeContext;
    private UiInfoService mUiInfoService;
    private SystemArgs mSystemArgs;

    private DetachableTab mNetworkMap;
    private DetachableTab mIncidentTab;

    @FXML private DetachableTabPane tabPane;

    /**
     * Held in a field so the LogoutEvent branch can remove exactly this listener instance from the
     * left-active property.
     */
    private final ChangeListener<Boolean> mLeftActiveListener = (observable, oldValue, newValue) -> refreshActiveBlink();

    /**
     * Run by FXMLLoader once tabPane is injected. Services come from ApplicationContext, and
     * preferences receive this controller before the incidents and map tabs are added to the pane.
     */
    @FXML
    private void initialize() {
        LOGGER.debug("Loading Workspace tab controller");

        mBlinker = ApplicationContext.get(Blinker.class);

        mUiInfoService = ApplicationContext.get(UiInfoService.class);

        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mEdgeContext.addEventLisntener(this);

        mSystemArgs = ApplicationContext.get(SystemArgs.class);

        Preferences preferences = ApplicationContext.get(Preferences.class);

        if (preferences != null) {
            preferences.initializeTabPane(this);
        } else {
            LOGGER.warn("Unable to load tab state! preferences null");
        }

        tabPane.getDefaultDetachedStylesheets().addAll("/layout/classic/css/tabpane_base.css");

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/mdi_incidents.fxml"));
        mIncidentTab = new DetachableTab();
        mIncidentTab.setClosable(false);
        mIncidentTab.setId(ID_INCIDENT_TAB);
        mIncidentTab.textProperty().bind(I18N.createStringBinding("window_main_workspace_tab_incident"));
        mIncidentTab.setImage(createImageView(INCIDENTS_TAB), createImageView(INCIDENTS_TAB_REV));
        mIncidentTab.setHomeTabPane(tabPane);

        // If the incidents FXML fails to load, the error is logged and the tab is still added,
        // just without content.
        try {
            mIncidentTab.setContent(loader.load());
        } catch (IOException e) {
            LOGGER.error("Unable to load incident workspace!", e);
        }

        tabPane.getTabs().add(mIncidentTab);

        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);

        // Without the web-map flag, no shared map tab is built and mNetworkMap stays null.
        if (systemArgs.isUseWebMap()) {
            VBox mapVbox = new VBox();

            mNetworkMap = new DetachableTab();
            mNetworkMap.setContent(mapVbox);
            mNetworkMap.setClosable(false);
            mNetworkMap.textProperty().bind(I18N.createStringBinding("window_main_workspace_tab_map"));
            mNetworkMap.setImage(createImageView(MAP_TAB_DARK), createImageView(MAP_TAB_LIGHT));
            mNetworkMap.setHomeTabPane(tabPane);
            tabPane.getTabs().add(mNetworkMap);

            MapView mapView = MapViewFactory.create(mEdgeContext);
            // The placeholder goes into the VBox before preparation starts, so the completion
            // callback has something to remove before it installs the map node in its place.
            addLoadingMap(mapVbox);

            String mapUrl = getMapUrl();
            LOGGER.info("Using map url: " + mapUrl);

            mapView.asyncPrepare(mapUrl, node -> {
                removeLoadingMap(mapVbox);
                mNetworkMap.setContent(node);
            });
        }

        // Any selection change re-checks the incidents blink and clears the blink of a map tab the
        // user has just selected.
        tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> refreshActiveBlink());

        mUiInfoService.leftActiveIncidentSelectedProperty().addListener(mLeftActiveListener);
    }

    /**
     * The placeholder is tagged with MAP_LOADING_ID so removeLoadingMap can find it among the VBox
     * children. If the FXML fails to load, nothing is added and a later removal finds no match.
     */
    private void addLoadingMap(VBox parent) {
        try {
            FXMLLoader loader = new FXMLLoader(
                    getClass().getResource("/layout/classic/view/map_loading.fxml"));
            Node node = loader.load();
            node.setId(MAP_LOADING_ID);
            VBox.setVgrow(node, Priority.ALWAYS);
            parent.getChildren().add(node);
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
    }

    /**
     * Removes only the first child with the placeholder id, and ends the loop right after so
     * iteration does not continue over the list it just changed.
     */
    private void removeLoadingMap(VBox parent) {
        for(Node node : parent.getChildren()) {
            if(StringUtils.equals(node.getId(), MAP_LOADING_ID)) {
                parent.getChildren().remove(node);
                break;
            }
        }
    }

    @Override
    public String getUniqueTabName() {
        return "main.incident.workspace.tabs";
    }

    @Override
    public DetachableTabPane getTabPane() {
        return tabPane;
    }

    /**
     * An existing tab with the incident net id is simply selected. Otherwise a new closable map
     * tab is built only if the workspace knows the incident; it is selected before its map has
     * loaded and is wired to shut its MapView down on close. An unknown id does nothing. Selecting
     * the new tab fires the selection listener, so refreshActiveBlink clears any attention blink
     * for that id, and attention is acknowledged here as well.
     */
    private void displayIncidentMapTab(String incidentNetId) {
        boolean showingTab = false;

        for (DetachableTab tab : tabPane.getTabs()) {
            if (StringUtils.equals(incidentNetId, tab.getId())) {
                LOGGER.debug("Found map tab for " + incidentNetId + "... displaying");
                tabPane.getSelectionModel().select(tab);
                showingTab = true;
                break;
            }
        }

        if (!showingTab) {

            LOGGER.debug("No map tab was found for " + incidentNetId + "... displaying a new tab");
            IncidentContext incidentContext =
                    mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);

            if (incidentContext != null) {
                MapView mapView = MapViewFactory.create(incidentContext);

                DetachableTab tab = new DetachableTab();
                // The tab id doubles as the lookup key used by updateColor, refreshIncidentBlink
                // and member removal.
                tab.setId(incidentNetId);
                tab.setTabCloseListener(mapView::shutdown);

                setIncidentTabGraphic(tab, incidentContext.getIncidentColor(), incidentContext.getIncident());

                tabPane.getTabs().add(tab);
                tabPane.getSelectionModel().select(tab);

                VBox mapVbox = new VBox();
                tab.setContent(mapVbox);
                addLoadingMap(mapVbox);

                mapView.asyncPrepare(getMapUrl(), node -> {
                    removeLoadingMap(mapVbox);
                    tab.setContent(node);
                });

                incidentContext.getMapManager().acknowledgeMapAttention();
            }
        }
    }

    /**
     * Recolours only the first tab whose id matches. The colour comes from the event while the
     * title comes from the current incident context, and a missing context just logs a warning.
     */
    private void updateColor(IncidentColorChangeEvent event) {
        for (DetachableTab tab : tabPane.getTabs()) {
            if (!StringUtils.equals(tab.getId(), event.getIncidentNetId())) continue;

            LOGGER.debug("Updating map color on Incident: " + event.getIncidentNetId());

            IncidentContext context =
                    mEdgeContext.getWorkspaceContext().getIncidentContext(event.getIncidentNetId());

            if (context != null) {
                setIncidentTabGraphic(tab, event.getIncidentColor(), context.getIncident());
            } else {
                LOGGER.warn("Incident can not be found for: " + event.getIncidentNetId());
            }
            break;
        }
    }

    /**
     * Text and icon follow ColorUtil.useDark: true gives black text and the dark map icon, and
     * false gives white text and the light icon, with the same icon used for both images.
     * Color.rgb requires each component to be in 0 to 255 and throws IllegalArgumentException
     * otherwise. The tab is made closable and titled with the incident net name.
     */
    private void setIncidentTabGraphic(DetachableTab tab, IncidentColor color, Incident incident) {
        boolean useDark = ColorUtil.useDark(color);
        Color javaColor = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());

        String hex = ColorUtil.colorToHex(javaColor);

        tab.setClosable(true);
        tab.styleProperty()
                .setValue("-fx-background-color: " + hex + "; " + "-fx-text-fill: " + (useDark ? "#000" : "#FFF"));

        String imagePath = useDark ? MAP_TAB_DARK : MAP_TAB_LIGHT;
        tab.setImage(createImageView(imagePath), createImageView(imagePath));
        tab.textProperty().setValue(incident.getIncidentNetName());
    }

    /**
     * Scales the image to 18 pixels high while keeping the aspect ratio, so a 72 by 36 image shows
     * as 36 by 18.
     */
    private ImageView createImageView(String name) {
        Image image = new Image(name);
        ImageView imageView = new ImageView(image);
        imageView.setFitHeight(18);
        imageView.setPreserveRatio(true);
        return imageView;
    }

    /**
     * Picks the map URL by precedence. A web map URL from the system args wins; with neither debug
     * flag set, a non-blank preference URL comes next. If either debug flag is set, a
     * gmaplayer.html under the user home AppVendor/map folder is returned as a file URL when it
     * exists; when it is missing, an alert says where to place it and the default URL is returned.
     * Every other path, including a blank preference, ends at the default.
     */
    private String getMapUrl() {
        Preferences preferences = ApplicationContext.get(Preferences.class);

        if(mSystemArgs.getWebMapUrl() != null) {
            return mSystemArgs.getWebMapUrl();
        } else if(!mSystemArgs.isBrowserDebug() && !preferences.isBrowserDebug()) {
            if(StringUtils.isNotBlank(preferences.getMapWebUrl())) {
                return preferences.getMapWebUrl();
            }
        } else {
            LOGGER.debug("Loading debug browser url");
            String externalPath = System.getProperty("user.home") + "/AppVendor/map/gmaplayer.html";

            File externalMap = new File(externalPath);

            if(externalMap.exists()) {
                try {
                    return externalMap.toURI().toURL().toString();
                } catch (MalformedURLException e) {
                    LOGGER.error(e);
                    return "https://downloads.vendor.example/Downloads/map/v4/gmaplayer.html";
                }
            } else {
                Stage stage = ApplicationContext.get(PrimaryStageService.class).getPrimaryStage();
                TitleMessageDialog alertDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                alertDialog.setAlwaysOnTop(true);
                alertDialog.textPropertyMessage("To override default map url place map here: " + externalPath + "\nYou must restart app for this change to take effect.");
                alertDialog.textPropertyTitle(I18N.createStringBinding("menu_browser_debug"));
                alertDialog.show();
            }
        }

        return "https://downloads.vendor.example/Downloads/map/v4/gmaplayer.html";
    }

    /**
     * The incidents tab blinks only while the workspace has incident notifications and neither the
     * incidents tab nor the left active incident is selected. The null check makes repeated calls
     * start at most one blink, and any other state removes it. The selected tab's id is then
     * handed to refreshIncidentBlink with isRequest false, which clears that map tab's blink.
     */
    private void refreshActiveBlink() {
        boolean isIncidentTabSelected = tabPane.getSelectionModel().getSelectedItem() == mIncidentTab;
        boolean isLeftActiveSelected = mUiInfoService.leftActiveIncidentSelectedProperty().get();

        if(mEdgeContext.getWorkspaceContext().hasIncidentNotifications() && (!isIncidentTabSelected && !isLeftActiveSelected)) {
            if(mBlinkListener == null) {
                // Uses the same 217,217,217 grey as the map-tab blinkers; no icons are passed, so
                // only the style changes.
                mBlinkListener = new TabBlinker(mIncidentTab, Color.web("#D9D9D9"));
                mBlinker.syncBlink(mBlinkListener, BlinkerTime.DEFAULT_BLINK_TIME);
            }
        } else {
            mBlinker.removeBlink(mBlinkListener);
            mBlinkListener = null;
        }

        String id = tabPane.getSelectionModel().getSelectedItem().getId();
        refreshIncidentBlink(id, false);

    }

    private void stopBlinker() {
        mBlinker.removeBlink(mBlinkListener);
        mBlinkListener = null;
    }

    /**
     * With isRequest true, a map tab that is already selected gets its attention acknowledged at
     * once instead of blinking; otherwise one TabBlinker per id is created and registered, and
     * later requests reuse it. With isRequest false, the blinker is removed and attention is
     * acknowledged only if a blink was active. Null ids, unknown incidents and, on request, ids
     * without a tab are ignored.
     */
    private void refreshIncidentBlink(String incidentNetId, boolean isRequest) {
        if (incidentNetId == null) return;

        IncidentContext incidentContext =
                mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);

        if(incidentContext == null) return;

        if (isRequest) {
            for (DetachableTab tab : tabPane.getTabs()) {
                if (!StringUtils.equals(incidentNetId, tab.getId())) continue;

                if (tabPane.getSelectionModel().getSelectedItem() == tab) {
                    incidentContext.getMapManager().acknowledgeMapAttention();
                    return;
                }

                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Blinking map: " + incidentNetId);
                }

                TabBlinker blinker = mTabBlinkers.get(incidentNetId);

                if(blinker == null) {
                    Color c = Color.rgb(217, 217, 217);
                    // Passing the light and dark map icons lets the blink swap the icon to match
                    // the grey highlight.
                    blinker = new TabBlinker(tab, c, MAP_TAB_LIGHT, MAP_TAB_DARK);
                    mTabBlinkers.put(incidentNetId, blinker);
                    mBlinker.syncBlink(blinker, BlinkerTime.DEFAULT_BLINK_TIME);
                }

                break;
            }
        } else {
            TabBlinker incidentBlinker = mTabBlinkers.remove(incidentNetId);

            if(incidentBlinker != null) {
                mBlinker.removeBlink(incidentBlinker);
                incidentContext.getMapManager().acknowledgeMapAttention();
            }
        }
    }

    /**
     * Each branch casts the event to the type its case implies. Tab and blink changes go through
     * UiRunner, while the endpoint check for MemberRemovedEvent and the logout listener removals
     * run directly on the calling thread.
     */
    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {

            case MapRequestEvent:
                UiRunner.run(() -> {
                    MapRequestEvent mapRequestEvent = (MapRequestEvent) event;
                    displayIncidentMapTab(mapRequestEvent.getIncidentNetId());
                });
                break;

            case IncidentColorChange:
                UiRunner.run(() -> updateColor((IncidentColorChangeEvent)event));
                break;

            case MemberRemovedEvent:
                MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;

                // Only a removal of this endpoint closes the incident's map tab; removals of other
                // members are ignored.
                if(StringUtils.equals(removedEvent.getIncidentMember().getEndpointId(), mEdgeContext.getEndpointId())) {
                    UiRunner.run(() -> {
                        String incidentNetId = removedEvent.getIncidentMember().getIncidentNetId();

                        for (DetachableTab tab : tabPane.getTabs()) {
                            if (StringUtils.equals(tab.getId(), incidentNetId)) {
                                LOGGER.debug("We've been removed from " + incidentNetId + " closing map");
                                tabPane.getTabs().remove(tab);
                                break;
                            }
                        }
                    });
                }

                break;

            case MapZoomRequestEvent:
                LOGGER.debug("Map zoom request, showing network map");
                UiRunner.run(() -> tabPane.getSelectionModel().select(mNetworkMap));
                break;
            case MapUserAttentionEvent:
                MapUserAttentionEvent attentionEvent = (MapUserAttentionEvent) event;
                // Attention events without an incident net id are dropped.
                if(attentionEvent.getIncidentNetId() != null) {
                    UiRunner.run(() -> refreshIncidentBlink(attentionEvent.getIncidentNetId(), attentionEvent.isRequestAttention()));
                }
                break;

            case LogoutEvent:
                UiRunner.run(this::stopBlinker);
                // stopBlinker is queued on the UI thread, but the event and property listeners are
                // removed immediately.
                mEdgeContext.removeEventListener(this);
                mUiInfoService.leftActiveIncidentSelectedProperty().removeListener(mLeftActiveListener);
                break;

            // These seen events re-run refreshActiveBlink so the incidents blink follows the
            // current notification state.
            case VideoSeenEvent:
            case TextMessageSeenEvent:
            case FileSeenEvent:
                UiRunner.run(this::refreshActiveBlink);
                break;

            case GoToIncidentEvent:
                UiRunner.run(() -> tabPane.getSelectionModel().select(mIncidentTab));
                break;

            default:
                LOGGER.debug("Unsupported event type " + event.getEventType());
                break;
        }
    }

    /**
     * Lists exactly the ten types that onEvent has cases for, building a fresh list on each call.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();

        eventTypes.add(EventType.MapRequestEvent);
        eventTypes.add(EventType.MapUserAttentionEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.MapZoomRequestEvent);
        eventTypes.add(EventType.LogoutEvent);
        eventTypes.add(EventType.TextMessageSeenEvent);
        eventTypes.add(EventType.FileSeenEvent);
        eventTypes.add(EventType.VideoSeenEvent);
        eventTypes.add(EventType.GoToIncidentEvent);

        return eventTypes;
    }
}
