/*
 * Controls the main workspace tab pane: a fixed incident tab, a network map tab at index 1 when
 * auto-launch is configured, and closable map tabs, one per collaboration, whose tab id is the
 * collaboration UUID. After initialize() registers it, @Subscribe handlers move their work onto
 * the FX thread to open or select map tabs, recolor them, blink tabs needing attention and prune
 * tabs of collaborations the user no longer belongs to. Blink state lives in mBlinkListener for
 * the incident tab and in mTabBlinkers for map tabs. Map content is hidden whenever its tab is not
 * selected.
 */
package net.dalnovan.iws.ui.element.main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.collaboration.CollaborationAutoMapEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.CollabUpdatedEvent;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.events.FilesSeenEvent;
import net.dalnovan.iws.events.GoToIncidentEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.events.MapAttentionEvent;
import net.dalnovan.iws.events.RequestMapTabEvent;
import net.dalnovan.iws.events.TextMessageSeenEvent;
import net.dalnovan.iws.events.ZoomToEndpointEvent;
import net.dalnovan.iws.preferences.TabPaneHolder;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.blink.BlinkListener;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.controllers.tabs.TabHighlighter;
import net.dalnovan.iws.ui.element.map.ElementFactory;
import net.dalnovan.iws.ui.element.map.MapEventListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class WorkspaceTabController implements TabPaneHolder {

  private static final Logger LOGGER = LogManager.getLogger(WorkspaceTabController.class);
  private static final String INCIDENTS_TAB = "/images/tabs/incidents_tab_dark.png";
  private static final String INCIDENTS_TAB_REV = "/images/tabs/incidents_tab_light.png";
  private static final String MAP_TAB_REV = "/images/tabs/map_tab_reverse_icon.png";
  private static final String MAP_LOADING_ID = "map_loading_fxml";
  private static final String MAP_TAB_DARK = "/images/tabs/map_tab_icon_dark.png";
  private static final String MAP_TAB_LIGHT = "/images/tabs/map_tab_icon_light.png";
  /**
   * Kept in a field so onLogout can remove the same listener instance that initialize() added.
   */
  private final ChangeListener<Boolean> mLeftActiveListener = (value, wasActive, isActive) -> onLeftActiveChanged(value, wasActive, isActive);
  /**
   * Keyed by collaboration UUID. An entry exists while that map tab blinks, and
   * refreshIncidentBlink(uuid, false) removes it and stops the blink.
   */
  private final Map<String, TabHighlighter> mTabBlinkers = new HashMap<>();
  @FXML
  private DetachableTabPane tabPane;
  private DetachableTab mIncidentTab;
  private DetachableTab mNetworkMap;
  private Blinker mBlinker;
  /**
   * Non-null only while the incident tab is blinking. The null check in refreshActiveBlink
   * prevents starting a second blink.
   */
  private BlinkListener mBlinkListener;
  private AppConfig mSystemArgs;
  private ApplicationContext mContext;

  @FXML
  private void initialize() {
    LOGGER.debug("Loading Workspace tab controller");
    mContext = ApplicationContext.getInstance();
    // Registers this for the @Subscribe handlers below; onLogout undoes this.
    mContext.register(this);
    this.mBlinker = mContext.getLanguageManager();
    this.mSystemArgs = mContext.getConfig();
    mContext.getSettings().register(this);

    final FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/main/mdi_incidents.fxml"));
    this.mIncidentTab = new DetachableTab();
    this.mIncidentTab.setClosable(false);
    this.mIncidentTab.textProperty().bind(LocaleManager.bindMessage("window_main_workspace_tab_incident"));
    this.mIncidentTab.setImage(createImageView(INCIDENTS_TAB), createImageView(INCIDENTS_TAB_REV));
    try {
      this.mIncidentTab.setContent(loader.load());
    } catch (IOException e) {
      // On failure the incident tab is still added, just without content.
      LOGGER.error("Unable to load incident workspace!", e);
    }
    this.tabPane.getTabs().add(mIncidentTab);
    // mNetworkMap stays null unless auto-launch is set, so index 1 holds the network map only in
    // that case.
    if (mSystemArgs.isAutoLaunch()) {
      final VBox box = new VBox();
      this.mNetworkMap = new DetachableTab();
      this.mNetworkMap.setContent(box);
      this.mNetworkMap.setClosable(false);
      this.mNetworkMap.textProperty().bind(LocaleManager.bindMessage("window_main_workspace_tab_map"));
      this.mNetworkMap.setImage(createImageView(MAP_TAB_DARK), createImageView(MAP_TAB_LIGHT));
      this.tabPane.getTabs().add(mNetworkMap);
      final MapEventListener listener = ElementFactory.create();
      // A placeholder, found later by MAP_LOADING_ID, fills the box until the map node arrives.
      addLoadingMap(box);
      final String mapUrl = mContext.getCallManager().getMapUrl();
      LOGGER.info("Using map url: " + mapUrl);
      // Once the placeholder is removed, the map node is the box's only child, so showMap's get(0)
      // targets it.
      listener.notifyNodeReady(mapUrl, node -> {
        removeLoadingMap(box);
        node.maxHeight(Integer.MAX_VALUE);
        VBox.setVgrow(node, Priority.ALWAYS);
        box.getChildren().add(node);
        // Keep the map hidden while the incident tab is selected.
        if (tabPane.getSelectionModel().getSelectedIndex() == 0) {
          // Index 1 is the network map tab added above.
          showMap(tabPane.getTabs().get(1), false);
        }
      });
    }
    // Hides the content of the tab being left and shows that of the tab being entered, never
    // touching index 0 (the incident tab). The range check skips an old index that no longer
    // exists; for example, old index 3 after a tab removal left three tabs. Index -1 (no
    // selection) fails both checks.
    tabPane.getSelectionModel().selectedIndexProperty().addListener((observable, oldIndex, newIndex) -> {
      final ObservableList<DetachableTab> tabs = tabPane.getTabs();
      if (oldIndex.intValue() > 0 && oldIndex.intValue() < tabs.size()) {
        showMap(tabs.get(oldIndex.intValue()), false);
      }
      if (newIndex.intValue() > 0) {
        showMap(tabs.get(newIndex.intValue()), true);
      }
    });

    tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> refreshActiveBlink());
    mContext.getDialogManager().leftActiveProperty().addListener(mLeftActiveListener);
  }

  /**
   * Only VBox content is touched. A collaboration tab whose map has not arrived has no content yet
   * and is skipped. While the auto-launch map is loading, child 0 is the placeholder, so the
   * placeholder is what gets toggled.
   */
  private void showMap(DetachableTab tab, boolean value) {
    Node content;
    if ((content = tab.getContent()) instanceof VBox) {
      ((VBox) content).getChildren().get(0).setVisible(value);
    }
  }

  private void addLoadingMap(final VBox box) {
    try {
      final FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/map_loading.fxml"));
      final Node node = loader.load();
      node.setId(MAP_LOADING_ID);
      VBox.setVgrow(node, Priority.ALWAYS);
      box.getChildren().add(node);
    } catch (IOException e) {
      LOGGER.error("Unable to load fxml", e);
    }
  }

  private void removeLoadingMap(final VBox box) {
    for (final Node node : box.getChildren()) {
      if (StringUtils.equals(node.getId(), MAP_LOADING_ID)) {
        box.getChildren().remove(node);
        // Stopping right after the removal avoids continuing to iterate a list that was just
        // modified.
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
    return this.tabPane;
  }

  /**
   * Tabs are matched by id against the collaboration UUID. An existing tab is only selected;
   * otherwise a new tab is styled, added, selected and given content once its map node is ready.
   */
  private void displayIncidentMapTab(final Collaboration collaboration) {
    boolean found = false;
    for (final DetachableTab tab : tabPane.getTabs()) {
      if (StringUtils.equals(collaboration.getUuid(), tab.getId())) {
        // Map already exists, select it.
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Found map tab for " + collaboration.getLabel() + "... displaying");
        }
        this.tabPane.getSelectionModel().select(tab);
        found = true;
        break;
      }
    }
    if (!found) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("No map tab was found for " + collaboration.getLabel() + "... displaying a new tab");
      }
      final MapEventListener listener = ElementFactory.create(collaboration.getUuid());
      final DetachableTab tab = new DetachableTab();
      tab.setId(collaboration.getUuid());
      setIncidentTabGraphic(tab, mContext.getCollaborationState(collaboration), collaboration);

      // Each new tab adds its own listener to the shared tab list, which calls notifyRefresh when
      // that tab is removed. Only the first sub-change is inspected, since next() is called once.
      tabPane.getTabs().addListener((ListChangeListener.Change<? extends DetachableTab> change) -> {
        change.next();
        for (final DetachableTab removedTab : (List<DetachableTab>) change.getRemoved()) {
          if (tab.equals(removedTab)) {
            listener.notifyRefresh();
          }
        }
      });
      tabPane.getTabs().add(tab);
      this.tabPane.getSelectionModel().select(tab);

      // Until this callback runs, the tab has no content, so showMap leaves it alone.
      listener.notifyNodeReady(mContext.getCallManager().getMapUrl(), node -> {
        node.maxHeight(Integer.MAX_VALUE);
        VBox.setVgrow(node, Priority.ALWAYS);
        final VBox box = new VBox();
        box.getChildren().add(node);
        tab.setContent(box);
      });
    }
  }

  private void updateColor(ColorChangeEvent event) {
    for (final DetachableTab tab : this.tabPane.getTabs()) {
      if (StringUtils.equals(tab.getId(), event.getCollaboration().getUuid())) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Updating map color on Incident: " + event.getCollaboration().getLabel());
        }
        setIncidentTabGraphic(tab, event.getColor(), event.getCollaboration());
        break;
      }
    }
  }

  /**
   * Light colors get black text and the dark icon, others get white text and the light icon. For
   * example, a color that ColorStyles.isLight judges light yields "-fx-background-color: <hex>;
   * -fx-text-fill: #000", with the hex coming from ColorStyles.toHex.
   */
  private void setIncidentTabGraphic(final DetachableTab tab, final RgbColor rgb, final Collaboration collaboration) {
    final boolean light = ColorStyles.isLight(rgb);
    final javafx.scene.paint.Color color = Color.rgb(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    final String hex = ColorStyles.toHex(color);
    final String style = "-fx-background-color: " + hex + "; -fx-text-fill: " + (light ? "#000" : "#FFF");
    tab.setClosable(true);
    tab.styleProperty().setValue(style);
    final String imageUrl = light ? MAP_TAB_DARK : MAP_TAB_LIGHT;
    tab.setImage(createImageView(imageUrl), createImageView(imageUrl));
    tab.textProperty().setValue(collaboration.getLabel());
    final TabHighlighter highlighter;
    // A blinking tab's highlighter is given the new style and icon, so the blink settles on the
    // current color rather than the old one.
    if ((highlighter = mTabBlinkers.get(collaboration.getUuid())) != null) {
      highlighter.setOriginalStyle(style);
      highlighter.setImages(imageUrl, imageUrl);
    }
  }

  private ImageView createImageView(final String url) {
    final Image image = new Image(url);
    final ImageView view = new ImageView(image);
    view.setFitHeight(18);
    view.setPreserveRatio(true);
    return view;
  }

  private void refreshActiveBlink() {
    // Blink the incident tab only while it is neither selected nor active on the left side.
    final boolean incidentSelected = this.tabPane.getSelectionModel().getSelectedItem() == mIncidentTab;
    final boolean leftActive = mContext.getDialogManager().leftActiveProperty().get();
    final boolean hasCollab;
    // The incident blink starts once and then keeps running while an active collaboration exists,
    // the incident tab is not selected and the left side is not active. Any other combination
    // stops it and clears mBlinkListener.
    if ((hasCollab = mContext.hasActiveCollaboration()) && !incidentSelected && !leftActive) {
      if (mBlinkListener == null) {
        final Color color = Color.rgb(217, 217, 217); // Grey
        mBlinkListener = new TabHighlighter(mIncidentTab, color, INCIDENTS_TAB_REV, INCIDENTS_TAB);
        mBlinker.startDefaultBlink(mBlinkListener, 650);
      }
    } else {
      mBlinker.stopBlink(mBlinkListener);
      mBlinkListener = null;
    }
    // Passing false ends any blink on whichever tab is now selected and clears its attention.
    // Fixed tabs, whose ids are not UUID keys, find no entry.
    refreshIncidentBlink(this.tabPane.getSelectionModel().getSelectedItem().getId(), false);
  }

  /**
   * With blinking true, a highlighter starts only if a tab with this id exists, is not selected
   * and has none yet; a selected tab has its attention cleared instead. With blinking false, the
   * highlighter is removed and stopped, and attention is cleared only if one existed.
   */
  private void refreshIncidentBlink(final String uuid, final boolean blinking) {
    if (blinking) {
      for (final DetachableTab tab : this.tabPane.getTabs()) {
        if (StringUtils.equals(uuid, tab.getId())) {
          // Checking if the tab is selected or not. A tab should blink only if it is not selected.
          if (this.tabPane.getSelectionModel().getSelectedItem() != tab) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("Blinking map: " + uuid);
            }
            final TabHighlighter highlighter;
            if ((highlighter = mTabBlinkers.get(uuid)) == null) {
              final Color color = Color.rgb(217, 217, 217); // Grey
              final TabHighlighter listener = new TabHighlighter(tab, color, MAP_TAB_LIGHT, MAP_TAB_DARK);
              mTabBlinkers.put(uuid, listener);
              mBlinker.startDefaultBlink(listener, 650);
            }
          } else {
            mContext.getCallManager().clearAttention(uuid);
          }
          break;
        }
      }
    } else {
      final TabHighlighter highlighter;
      if ((highlighter = mTabBlinkers.remove(uuid)) != null) {
        mBlinker.stopBlink(highlighter);
        mContext.getCallManager().clearAttention(uuid);
      }
    }
  }

  @Subscribe
  public void onLogout(LogoutEvent2 event) {
    mContext.unregister(this);
    mContext.getDialogManager().leftActiveProperty().removeListener(mLeftActiveListener);
  }

  @Subscribe
  public void onRequestMapTab(RequestMapTabEvent event) {
    FxUtils.runLater(() -> displayIncidentMapTab(event.getCollaboration()));
  }

  @Subscribe
  public void onAutoMap(final CollaborationAutoMapEvent event) {
    LOGGER.info("CollaborationAutoMapEvent - auto showing incident map");
    FxUtils.runLater(() -> displayIncidentMapTab(event.getCollaboration()));
  }

  @Subscribe
  public void onRequestMapAttention(final MapAttentionEvent event) {
    // StringUtils.equals treats two nulls as equal, so a null uuid could otherwise match a tab
    // that has no id.
    if (event.getUuid() == null) {
      return;
    }
    FxUtils.runLater(() -> refreshIncidentBlink(event.getUuid(), event.isAttention()));
  }

  @Subscribe
  public void onColorChange(final ColorChangeEvent event) {
    FxUtils.runLater(() -> updateColor(event));
  }

  @Subscribe
  public void onGoToIncident(final GoToIncidentEvent event) {
    FxUtils.runLater(() -> this.tabPane.getSelectionModel().select(mIncidentTab));
  }

  @Subscribe
  public void onFilesSeen(final FilesSeenEvent event) {
    FxUtils.runLater(this::refreshActiveBlink);
  }

  @Subscribe
  public void onTextMessageSeen(final TextMessageSeenEvent event) {
    FxUtils.runLater(this::refreshActiveBlink);
  }

  @Subscribe
  public void onCollabMedia(final GetCollaborationMediaEvent event) {
    FxUtils.runLater(this::refreshActiveBlink);
  }

  @Subscribe
  public void onCollabDatagram(final GetDatagramsEvent event) {
    FxUtils.runLater(this::refreshActiveBlink);
  }

  @Subscribe
  public void onVideoSeen(final CollabUpdatedEvent event) {
    FxUtils.runLater(this::refreshActiveBlink);
  }

  @Subscribe
  public void onZoomToEndpoint(ZoomToEndpointEvent event) {
    FxUtils.runLater(() -> this.tabPane.getSelectionModel().select(mNetworkMap));
  }

  @Subscribe
  public void onGetMyCollaborations(GetMyCollaborationsEvent event) {
    if (event.hasError()) {
      return;
    }
    // checkTabs reads the tab list on the thread that delivered the event, while its removals are
    // posted to the FX thread.
    checkTabs(event.getCollaborations());
  }

  private void checkTabs(final List<Collaboration> list) {
    final List<DetachableTab> removeList = new ArrayList<>(1);
    for (final DetachableTab tab : tabPane.getTabs()) {
      // The two fixed tabs are never pruned.
      if (tab == mNetworkMap || tab == mIncidentTab) {
        continue;
      }
      boolean found = false;
      for (final Collaboration collab : list) {
        // A tab is kept only if its collaboration is listed with state MEMBER. A listed
        // collaboration in any other state still loses its tab.
        if (tab.getId().equals(collab.getUuid()) && collab.getState() == Collaboration.State.MEMBER) {
          found = true;
          break;
        }
      }
      if (!found) {
        removeList.add(tab);
      }
    }
    // Remove tabs of collaborations we are no longer a member of.
    for (final DetachableTab closeTab : removeList) {
      FxUtils.runLater(() -> tabPane.getTabs().remove(closeTab));
    }
  }

  /**
   * A change in the left side's active state affects whether the incident tab may blink.
   */
  private void onLeftActiveChanged(ObservableValue value, Boolean wasActive, Boolean isActive) {
    refreshActiveBlink();
  }
}
