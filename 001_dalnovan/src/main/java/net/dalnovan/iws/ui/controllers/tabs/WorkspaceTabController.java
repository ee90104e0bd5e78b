/*
 * Builds the workspace tab pane. It has a fixed incidents tab loaded from FXML and, when the web
 * map option is set, a shared network map tab that shows a loading placeholder until its map view
 * finishes preparing. Events from the edge context drive the rest. A map request opens or focuses
 * a closable per-incident map tab whose id is the incident net id, and a color change restyles
 * that tab. Removal of this endpoint from an incident closes the tab, and a zoom request selects
 * the network map tab. Handlers move onto the UI thread through UiRunner before touching tabs, and
 * every map tab loads the page chosen by getMapUrl.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.components.MLTabPane;
import net.dalnovan.iws.ui.components.map.MapView;
import net.dalnovan.iws.ui.components.map.MapViewFactory;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.TabPanePreference;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements TabPanePreference so Preferences can restore this pane's state, and EventListener so
 * the edge context delivers the event types returned by getNotifyTypes to onEvent.
 */
public class WorkspaceTabController extends BaseTab implements TabPanePreference, EventListener {

    /**
     * Each normal icon path is passed to setTabAndIcons together with its reverse counterpart.
     */
    private static final String INCIDENTS_TAB = "/images/tabs/incidents_tab_icon.png";
    private static final String INCIDENTS_TAB_REV = "/images/tabs/incidents_tab_reverse_icon.png";
    private static final String MAP_TAB = "/images/tabs/map_tab_icon.png";
    private static final String MAP_TAB_REV = "/images/tabs/map_tab_reverse_icon.png";
    /**
     * Marks the placeholder node so removeLoadingMap can find it among the map box's children.
     */
    private static final String MAP_LOADING_ID = "map_loading_fxml";
    private static final String MAP_HTML = "map/gmaplayer.html";
    private static final String MAP_HTML_LEGACY = "legacyMap/gmaplayer.html";

    @FXML
    private MLTabPane tabPane;
    /**
     * Set in initialize; supplies the workspace's incident contexts and this endpoint's id for the
     * membership check in onEvent.
     */
    private EdgeContext mEdgeContext;
    private Logger LOGGER = LogManager.getLogger(WorkspaceTabController.class);
    /**
     * Stays null unless the web map option is set, since only initialize creates it.
     */
    private Tab mNetworkMap;
    private SystemArgs mSystemArgs;

    @FXML
    private void initialize() {
        LOGGER.debug("Loading Workspace tab controller");
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        // Registration happens before any tab exists, so events handled early may find no matching
        // tab ids.
        mEdgeContext.addEventLisntener(this);
        mSystemArgs = ApplicationContext.get(SystemArgs.class);
        Preferences preferences = ApplicationContext.get(Preferences.class);
        // Preferences is asked to initialize the pane while it is still empty. When it is null,
        // tab state is not restored and only a warning is logged.
        if (preferences != null) {
            preferences.initializeTabPane(this);
        } else {
            LOGGER.warn("Unable to load tab state! preferences null");
        }

        FXMLLoader loader =
                new FXMLLoader(getClass().getResource("/layout/classic/view/mdi_incidents.fxml"));
        Tab incidentTab = new Tab();
        incidentTab.setClosable(false);
        incidentTab.textProperty().bind(I18N.createStringBinding("window_main_workspace_tab_incident"));
        setTabAndIcons(incidentTab, INCIDENTS_TAB, INCIDENTS_TAB_REV);

        // On a load failure the incidents tab is still added, just without content.
        try {
            incidentTab.setContent(loader.load());
        } catch (IOException e) {
            LOGGER.error("Unable to load incident workspace!", e);
        }

        tabPane.addTab(incidentTab);

        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        if(systemArgs.isUseWebMap()) {
            final VBox mapVbox = new VBox();
            mNetworkMap = new Tab();
            mNetworkMap.setContent(mapVbox);
            mNetworkMap.setClosable(false);
            mNetworkMap.textProperty().bind(I18N.createStringBinding("window_main_workspace_tab_map"));
            setTabAndIcons(mNetworkMap, MAP_TAB, MAP_TAB_REV);
            tabPane.addTab(mNetworkMap);


            MapView mapView = MapViewFactory.create(mEdgeContext);
            // The placeholder goes in before asyncPrepare starts. The callback removes it and adds
            // the prepared map node, set to grow vertically so it fills the box.
            addLoadingMap(mapVbox);
            mapView.asyncPrepare(getMapUrl(), (node) -> {
                removeLoadingMap(mapVbox);

                node.maxHeight(Integer.MAX_VALUE);
                VBox.setVgrow(node, Priority.ALWAYS);
                mapVbox.getChildren().add(node);
            });
        }
    }

    private void addLoadingMap(VBox parent) {
        try {
            final FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/map_loading.fxml"));
            Node node = loader.load();
            node.setId(MAP_LOADING_ID);
            VBox.setVgrow(node, Priority.ALWAYS);
            parent.getChildren().add(node);
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
    }

    /**
     * Removes only the first child whose id matches. Returning right after the removal keeps the
     * loop from continuing over a list it has just modified.
     */
    private void removeLoadingMap(VBox parent) {
        for(Node node: parent.getChildren()) {
            if(StringUtils.equals(node.getId(), MAP_LOADING_ID)) {
                parent.getChildren().remove(node);
                return;
            }
        }
    }

    @Override
    public String getUniqueTabName() {
        // Key under which Preferences keeps this pane's tab state.
        return "main.incident.workspace.tabs";
    }

    @Override
    public TabPane getTabPane() {
        return tabPane.getTabPane();
    }

    /**
     * Tab ids double as incident net ids. A request for an id that already has a tab, such as
     * "net-7", just selects that tab. Otherwise a new map tab is built, but only if the workspace
     * has a context for the id.
     */
    private void displayIncidentMapTab(String incidentNetId) {

        boolean showingTab = false;

        for(Tab tab: tabPane.getTabs()) {
            if(StringUtils.equals(incidentNetId, tab.getId())) {
                LOGGER.debug("Found map tab for " + incidentNetId + "... displaying");
                tabPane.getSelectionModel().select(tab);
                showingTab = true;
                break;
            }
        }

        if(!showingTab) {
            LOGGER.debug("No map tab was found for " + incidentNetId + "... displaying a new tab");
            IncidentContext incidentContext = mEdgeContext.getWorkspaceContext().getIncidentContext(incidentNetId);
            // With no incident context the request is dropped and no tab is created.
            if(incidentContext != null) {
                MapView mapView = MapViewFactory.create(incidentContext);
                Tab tab = new Tab();
                tab.setId(incidentNetId);
                setIncidentTabGraphic(tab, incidentContext.getIncidentColor(), incidentContext.getIncident());

                // Ties the map view's lifetime to its tab. Whenever this tab leaves the pane's tab
                // list, whether closed by the user or removed on a MemberRemovedEvent, the view is
                // shut down. Only the first change of each notification is examined.
                tabPane.getTabs().addListener((ListChangeListener<Tab>) c -> {
                    c.next();
                    for(Tab remove: c.getRemoved()) {
                        if( tab.equals( remove)) {
                            mapView.shutdown();
                        }
                    }
                });

                // The tab is added and selected right away. It stays empty until the asynchronous
                // prepare calls back with the map node.
                tabPane.addTab(tab);
                tabPane.getSelectionModel().select(tab);
                mapView.asyncPrepare(getMapUrl(), (node) -> {
                    node.maxHeight(Integer.MAX_VALUE);
                    VBox.setVgrow(node, Priority.ALWAYS);
                    VBox vBox = new VBox();
                    vBox.getChildren().add(node);
                    tab.setContent(node);
                });
            }
        }
    }

    /**
     * Restyles only the first tab whose id equals the event's incident net id. The new color comes
     * from the event, while the label text is read from the current incident context.
     */
    private void updateColor(IncidentColorChangeEvent event) {
        for(Tab tab: tabPane.getTabs()) {
            if(StringUtils.equals(tab.getId(), event.getIncidentNetId())) {
                LOGGER.debug("Updating map color on Incident: " + event.getIncidentNetId());
                IncidentContext context = mEdgeContext.getWorkspaceContext().
                        getIncidentContext(event.getIncidentNetId());
                if (context != null) {
                    setIncidentTabGraphic(
                            tab,
                            event.getIncidentColor(),
                            context.getIncident());
                }
                else {
                    // The tab keeps its old styling when the incident context is gone.
                    LOGGER.warn("Incident can not be found for: " + event.getIncidentNetId());
                }
                break;
            }
        }
    }

    private void setIncidentTabGraphic(Tab tab, IncidentColor color, Incident incident) {
        // The incident color's red, green and blue components become a JavaFX color. It drives
        // both the hex tab background and the label's text fill from ColorUtil.generateTextStyle.
        Color javaColor = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
        String hex = ColorUtil.colorToHex(javaColor);
        // Incident map tabs are closable, unlike the incidents and network map tabs. Closing one
        // triggers the shutdown listener added in displayIncidentMapTab.
        tab.setClosable(true);
        // Text is cleared because the icon and incident name in the graphic replace it.
        tab.setText("");
        tab.setStyle("-fx-background-color: " + hex);
        HBox hBox = new HBox();
        ImageView imageView = new ImageView(new Image(MAP_TAB));
        Label label = new Label(incident.getIncidentNetName());
        String styleSheet = getClass().getResource("/layout/classic/css/tabpane_workspace_label_selected.css").toExternalForm();
        label.getStylesheets().add(styleSheet);
        label.setStyle("-fx-text-fill: " + ColorUtil.generateTextStyle(javaColor));
        hBox.setAlignment(Pos.CENTER);
        hBox.setStyle("-fx-spacing: 4px");
        hBox.getChildren().addAll(imageView, label);
        tab.setGraphic(hBox);
    }

    /**
     * Order of precedence: a web map URL given on the command line, then a debug file under the
     * user's home, then the bundled MAP_HTML. For example, with a home of /home/u the debug file
     * is /home/u/Dalnovan/map/gmaplayer.html.
     */
    private String getMapUrl() {
        String url;
        Preferences preferences = ApplicationContext.get(Preferences.class);
        // Without SystemArgs the bundled MAP_HTML is always used, regardless of preferences.
        if(mSystemArgs != null) {
            if (mSystemArgs.getWebMapUrl() != null) {
                //use command line debug map
                url = mSystemArgs.getWebMapUrl();
            } else {
                //check global or command line browser debug flag
                if(mSystemArgs.isBrowserDebug() || (preferences != null && preferences.isBrowserDebug())) {
                    LOGGER.debug("Loading debug browser url");
                    // Built with "/" separators under the user.home system property.
                    String externalPath = System.getProperty("user.home") + "/Dalnovan/" + MAP_HTML;
                    File externalMap = new File(externalPath);
                    if (externalMap.exists()) {
                        try {
                            url = externalMap.toURI().toURL().toString();
                        } catch (MalformedURLException e) {
                            LOGGER.error(e);
                            url = ResourceLoader.getResourcePath(MAP_HTML);
                        }
                    } else {
                        url = ResourceLoader.getResourcePath(MAP_HTML);

                        Stage stage = ApplicationContext.get(PrimaryStageService.class).getPrimaryStage();
                        TitleMessageDialog alertDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                        alertDialog.setAlwaysOnTop(true);
                        alertDialog.textPropertyMessage("To override default map url place map here: " +
                                externalPath + "\nYou must restart app for this change to " +
                                "take effect.");
                        alertDialog.textPropertyTitle(I18N.createStringBinding("menu_browser_debug"));
                        alertDialog.show();
                    }
                } else {
                    url = ResourceLoader.getResourcePath(MAP_HTML);
                }
            }
        } else {
            url = ResourceLoader.getResourcePath(MAP_HTML);
        }
        return url;
    }

    @Override
    public void onEvent(Event event) {
        // Every branch that touches tabs does so inside UiRunner.run. Casts rely on each event
        // type matching its event class.
        switch (event.getEventType()) {
            case MapRequestEvent:
                UiRunner.run(() -> {
                    MapRequestEvent mapRequestEvent = (MapRequestEvent) event;
                    displayIncidentMapTab(mapRequestEvent.getIncidentNetId());
                });
                break;
            case IncidentColorChange:
                UiRunner.run(() -> {
                    updateColor((IncidentColorChangeEvent) event);
                });
                break;
            case MemberRemovedEvent:
                // The member check runs on the calling thread. Only the removal of this endpoint
                // closes anything.
                MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
                if(StringUtils.equals(removedEvent.getIncidentMember().getEndpointId(),
                        mEdgeContext.getEndpointId())) {
                    UiRunner.run(() -> {
                        final String incidentNetId = removedEvent.getIncidentMember().getIncidentNetId();
                        for(Tab tab: tabPane.getTabs()) {
                            if(StringUtils.equals(tab.getId(), incidentNetId)) {
                                LOGGER.debug("We've been removed from " + incidentNetId + " closing map");
                                // Removing the tab fires the list listener from
                                // displayIncidentMapTab, which shuts down that tab's map view. The
                                // break stops iteration over the list just changed.
                                tabPane.getTabs().remove(tab);
                                break;
                            }
                        }
                    });
                }
                break;
            case MapZoomRequestEvent:
                LOGGER.debug("Map zoom request, showing network map");
                // Selects the shared network map tab, which is only created when the web map
                // option is on.
                UiRunner.run(() -> tabPane.getSelectionModel().select(mNetworkMap));
                break;
            default:
                LOGGER.debug("Unsupported event type " + event.getEventType());
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A new list is built on each call, and its entries mirror the cases handled in onEvent.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.MapRequestEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.MapZoomRequestEvent);
        return eventTypes;
    }
}
