package net.dalnovan.iws.ui.prefrences;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.stage.Screen;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.properties.PropertiesManager;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws_desktop_context.context.OSValidator;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes UI state through the properties manager. After initialize(), a background
 * thread flushes it to disk every FLUSH_INTERVAL (300000 ms, five minutes), and shutdown() does
 * the final flush.
 */
public class Preferences implements PreferenceManager, Runnable {
  private static final Logger LOGGER = LogManager.getLogger(Preferences.class);

  private static final String BIG_DATA_PREF_KEY = "map.big.data.override";
  private static final String MAP_DEBUG_PREF_KEY = "map.debug";
  private static final String MAP_WEB_URL = "map.web.url";
  private static final String MAP_MQTT_URL = "map.mqtt.url";

  /** Constants */
  private static final int FLUSH_INTERVAL = 300000; // milliseconds

  // Class Variables
  private PropertiesManager mPropertiesManager;
  private Thread mWorkerThread;
  private boolean mRunning;

  /**
   * Creates the preferences backed by the given properties manager.
   */
  public Preferences(PropertiesManager propertiesManager) {
    mPropertiesManager = propertiesManager;
  }

  /**
   * Initialize all necessary settings and thread for preferences.
   */
  public void initialize() {
    mRunning = true;

    // Only one saving thread runs at a time; calling initialize() again while it is alive just
    // sets mRunning back to true.
    if (mWorkerThread == null || !mWorkerThread.isAlive()) {
      mWorkerThread = new Thread(this, "PreferencesSavingThread");
      mWorkerThread.start();
    }
  }

  public String getSavePath() {
    return mPropertiesManager.getSavePath();
  }

  /**
   * Flush all preferences to disk.
   */
  public synchronized void flush() {
    if (mPropertiesManager != null) {
      mPropertiesManager.flush();
    }
  }

  /**
   * Flush preferences one last time, clean up.
   */
  public void shutdown() {
    LOGGER.debug("Shutting down. Flushing preferences one last time");
    // Clearing mRunning before the interrupt lets the woken loop exit without the warning; the
    // flush below then runs on the calling thread instead of waiting for the worker.
    mRunning = false;
    if (mWorkerThread != null) {
      mWorkerThread.interrupt();
    }
    flush();
  }

  @Override
  public void run() {
    while (mRunning) {
      try {
        Thread.sleep(FLUSH_INTERVAL);
      } catch (InterruptedException e) {
        // functionally, this shouldn't typically happen, but let's not break the entire program
        if (mRunning) {
          // An interrupt that did not come from shutdown() also ends the loop, after one last
          // flush below.
          mRunning = false;
          LOGGER.warn("Preference saving thread interrupted while running!");
        }
      }
      flush();
    }
  }

  public void setPreference(String node, String key, String value) {
    if (mPropertiesManager != null) {
      mPropertiesManager.put(node, key, value);
    }
  }

  public String getPreference(String node, String key) {
    // Returns "" when there is no properties manager, otherwise the manager's value; the callers
    // here treat null as absent.
    String preference = "";

    if (mPropertiesManager != null) {
      preference = mPropertiesManager.get(node, key);
    }

    return preference;
  }

  public String removePreference(String node, String key) {
    String preference = "";

    if (mPropertiesManager != null) {
      preference = mPropertiesManager.remove(node, key);
    }

    return preference;
  }

  /**
   * Loads the window dimensions and sets the maximized state.
   * 
   * @param windowPreference The WindowPreference associated with the saved state
   */
  public void loadWindowState(WindowPreference windowPreference) {
    // If the stage is maximized, there is no sense of a width or height
    // If the stage is full-screen, there is no sense of a width or height
    LOGGER.debug("Loading window state for: " + windowPreference.getUniqueWindowName());
    Stage childStage = windowPreference.getPreferenceStage();
    String uniqueId = windowPreference.getUniqueWindowName();

    // 1400 and 800 only replace a saved non-positive width or height; if any key is missing the
    // stage size is not touched at all.
    double width = 1400;
    double height = 800;
    double xPos = 0;
    double yPos = 0;
    boolean isFullscreen = false;
    boolean isMax = false;
    // Any missing key or unparsable number clears this, which skips the position and size restore
    // but not full-screen or maximized flags already read.
    boolean hasSavedState = true;

    try {
      // width
      String temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_WIDTH + uniqueId);

      if (temp != null) {
        width = Double.parseDouble(temp);

        if (width <= 0) {
          width = 1400;
        }
      } else {
        hasSavedState = false;
      }

      // height
      temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_HEIGHT + uniqueId);

      if (temp != null) {
        height = Double.parseDouble(temp);

        if (height <= 0) {
          height = 800;
        }
      } else {
        hasSavedState = false;
      }

      // x position
      temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_X_POS + uniqueId);

      if (temp != null) {
        xPos = Double.parseDouble(temp);
      } else {
        hasSavedState = false;
      }

      // y position
      temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_Y_POS + uniqueId);

      if (temp != null) {
        yPos = Double.parseDouble(temp);
      } else {
        hasSavedState = false;
      }

      // full screen state
      temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_IS_FULL_SCREEN + uniqueId);

      if (temp != null) {
        isFullscreen = Boolean.parseBoolean(temp);
      } else {
        hasSavedState = false;
      }

      // maximized state
      temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_IS_MAX_SCREEN + uniqueId);

      if (temp != null) {
        isMax = Boolean.parseBoolean(temp);
      } else {
        hasSavedState = false;
      }
    } catch (NumberFormatException nfe) {
      hasSavedState = false;
    }

    // Full screen takes precedence over maximized state
    if (isFullscreen) {
      // Full screen wins even when the maximized flag is also saved; on Mac a saved maximized
      // state falls through to the position and size restore.
      childStage.setFullScreen(isFullscreen);
    } else if (isMax && !OSValidator.isMac()) {
      // mac expands the window strangely
      childStage.setMaximized(isMax);
    } else {
      // If a saved state exists, restore it; if the x and y are off screen, instead of moving the
      // position just don't restore it and let the platform specify a default
      if (hasSavedState) {
        // Also check to make sure it is still on a screen, if it isn't on any, keep the default
        boolean goodToGo = false;

        // Only the saved top-left corner is tested against each screen's visual bounds; e.g. x=-20
        // with a single screen starting at 0 fails and the platform default is kept.
        for (Screen s : Screen.getScreens()) {
          if (s.getVisualBounds().contains(xPos, yPos)) {
            goodToGo = true;
            break;
          }
        }

        if (goodToGo) {
          childStage.setX(xPos);
          childStage.setY(yPos);
          childStage.setWidth(width);
          childStage.setHeight(height);
        } else {
          LOGGER.warn("Previously saved screen positions are no longer valid, using default");
        }
      } else {
        LOGGER.warn("No valid/saved width height of main application, using default");
      }
    }
  }

  /**
   * Saves the window dimensions and maximized state to user preferences.
   * 
   * @param windowPreference The WindowPreference associated with the saved state
   */
  public void saveWindowState(WindowPreference windowPreference) {
    Stage childStage = windowPreference.getPreferenceStage();
    String uniqueId = windowPreference.getUniqueWindowName();

    // Values are stored as text: width 1400 becomes "1400.0", flags "true" or "false", matching
    // the parseDouble and parseBoolean reads in loadWindowState.
    setPreference(PrefApp.FILE_NAME,
        PrefApp.KEY_MAIN_WIN_IS_FULL_SCREEN + uniqueId, "" + childStage.isFullScreen());

    setPreference(PrefApp.FILE_NAME,
        PrefApp.KEY_MAIN_WIN_WIDTH + uniqueId, "" + childStage.getWidth());

    setPreference(PrefApp.FILE_NAME,
        PrefApp.KEY_MAIN_WIN_HEIGHT + uniqueId, "" + childStage.getHeight());

    setPreference(PrefApp.FILE_NAME,
        PrefApp.KEY_MAIN_WIN_X_POS + uniqueId, "" + childStage.getX());

    setPreference(PrefApp.FILE_NAME,
        PrefApp.KEY_MAIN_WIN_Y_POS + uniqueId, "" + childStage.getY());

    setPreference(PrefApp.FILE_NAME,
        PrefApp.KEY_MAIN_WIN_IS_MAX_SCREEN + uniqueId, "" + childStage.isMaximized());
  }

  /**
   * Initializes the divider positions for a SplitPane as well as adding a listener to the divider
   * positions that saves state when they change. The divider positions are loaded, and set using
   * setDividerPositions() to the SplitPane saved to the {@link SplitPanePreference}.
   * 
   * @param splitPanePreference The SplitPanePreference associated with the saved state
   */
  public void initializeSplitPane(SplitPanePreference splitPanePreference) {
    // Runs through UiRunner because it touches the SplitPane. Positions are restored before
    // listeners are attached, so the restore itself is not written back.
    UiRunner.run(() -> {
      reloadDividerState(splitPanePreference);

      // Add listener to divider(s) to know when to save state
      List<SplitPane.Divider> dividers = splitPanePreference.getSplitPane().getDividers();

      // Only dividers present now get a listener. Any divider move rewrites every position, unless
      // the application is no longer running or the preference opts out.
      for (SplitPane.Divider divider : dividers) {
        divider.positionProperty().addListener((observable, oldValue, newValue) -> {
          if (ApplicationContext.isRunning() && !splitPanePreference.preventSavingChanges()) {
            saveSplitPaneState(splitPanePreference);
          }
        });
      }
    });
  }

  /**
   * Restores the SplitPane divider positions without adding any listener.
   * 
   * @param splitPanePreference The SplitPanePreference associated with the saved state
   */
  public void reloadDividerState(SplitPanePreference splitPanePreference) {
    double[] state = loadSplitPaneState(splitPanePreference);

    // This is a safety, someone may have deleted these values from the config file
    // or incorrectly edited them or we have a format change
    if (state.length > 0) {
      splitPanePreference.getSplitPane().setDividerPositions(state);
    }
  }

  /**
   * Save the state of the divider positions for the SplitPane.
   * 
   * @param splitPanePreference The SplitPanePreference associated with the saved state
   */
  private void saveSplitPaneState(SplitPanePreference splitPanePreference) {
    double[] state = splitPanePreference.getSplitPane().getDividerPositions();
    String pref = splitPanePreference.getUniqueSplitPaneName();

    // One key per divider index: name "main" with positions 0.3 and 0.7 gives
    // splitpane.divider.main0=0.3 and splitpane.divider.main1=0.7.
    for (int i = 0; i < state.length; i++) {
      setPreference(PrefApp.FILE_NAME, PrefApp.KEY_DIVIDER_POS + pref + i,
          Double.toString(state[i]));
    }
  }

  /**
   * Load the state of the divider positions for the SplitPane.
   * 
   * @param splitPanePreference The SplitPanePreference associated with the saved state
   * @return The state array, a zero length array means the state doesn't exist
   */
  private double[] loadSplitPaneState(SplitPanePreference splitPanePreference) {
    String pref = splitPanePreference.getUniqueSplitPaneName();
    int count = 0;
    boolean running = true;
    List<Double> doubleList = new ArrayList<>();

    // Reads consecutive indices from 0 and stops at the first missing or unparsable value; earlier
    // values are kept, so a gap at index 1 loses index 2 onward.
    while (running) {
      String value = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_DIVIDER_POS + pref + count);

      if (value != null) {
        try {
          doubleList.add(Double.parseDouble(value));
          count++;
        } catch (NumberFormatException e) {
          running = false;
          LOGGER.error("Not able to parse string to double: " + value, e);
        }
      } else {
        running = false;
      }
    }

    double[] doubles = new double[doubleList.size()];

    for (int i = 0; i < doubleList.size(); i++) {
      doubles[i] = doubleList.get(i);
    }

    return doubles;
  }

  /**
   * Initializes the selected tab for a TabPane, as well as saves the current TabPane state when the
   * selected tab index changes. The tab is loaded and selected for the TabPane saved off within the
   * {@link TabPanePreference}.
   * 
   * @param tabPanePreference The TabPanePreference associated with the saved state
   */
  public void initializeTabPane(TabPanePreference tabPanePreference) {
    UiRunner.run(() -> {
      // Select the saved off tab
      DetachableTabPane tabPane = tabPanePreference.getTabPane();
      int item = loadTabPaneState(tabPanePreference);

      // A saved index greater than the tab count falls back to the first tab.
      if (item > tabPane.getTabs().size()) {
        item = 0; // safety
      }

      LOGGER.debug("Loading state, selected tab: " + item + " for "
          + tabPanePreference.getUniqueTabName());
      // Selection is restored before the listener below is attached, so restoring does not trigger
      // a save.
      tabPane.getSelectionModel().select(item);

      // Add listener so that we can save the last selected TAB
      tabPane.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue,
          newValue) -> {
        saveTabPaneState(tabPanePreference);
      });

      // saves the state which controls whether or not this tab pane has been swapped out for a
      // replacement pane
      boolean empty = loadTabPaneEmpty(tabPanePreference);
      // Set before its listener is added, for the same reason as the tab selection.
      tabPane.emptyProperty().setValue(empty);
      tabPane.emptyProperty().addListener((observable, oldValue, newValue) -> {
        saveTabPaneEmpty(tabPanePreference);
      });
    });
  }

  /**
   * Save the state of the TabPane.
   * 
   * @param tabPanePreference The TabPanePreference associated with the saved state
   */
  private void saveTabPaneState(TabPanePreference tabPanePreference) {
    String saveState = PrefApp.KEY_SELECTED_TAB + tabPanePreference.getUniqueTabName();
    // -1 is stored when no tab is selected.
    int selectedTab = tabPanePreference.getTabPane().getSelectionModel().getSelectedIndex();
    setPreference(PrefApp.FILE_NAME, saveState, "" + selectedTab);
  }

  /**
   * Loads the state of the TabPane.
   * 
   * @param tabPanePreference The TabPanePreference associated with the saved state
   */
  private int loadTabPaneState(TabPanePreference tabPanePreference) {
    int item = 0;
    String saveState = PrefApp.KEY_SELECTED_TAB + tabPanePreference.getUniqueTabName();
    String value = getPreference(PrefApp.FILE_NAME, saveState);

    // Missing, empty or non-numeric values select tab 0.
    if (!StringUtils.isEmpty(value)) {
      try {
        item = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        LOGGER.error("Unable to parse value to int: " + value, e);
      }
    }

    return item;
  }

  private void saveTabPaneEmpty(TabPanePreference tabPanePreference) {
    String saveState = PrefApp.KEY_EMPTY_TAB_PANE + tabPanePreference.getUniqueTabName();
    boolean empty = tabPanePreference.getTabPane().emptyProperty().get();
    setPreference(PrefApp.FILE_NAME, saveState, "" + empty);
  }

  private boolean loadTabPaneEmpty(TabPanePreference tabPanePreference) {
    boolean empty = false;
    String saveState = PrefApp.KEY_EMPTY_TAB_PANE + tabPanePreference.getUniqueTabName();
    String value = getPreference(PrefApp.FILE_NAME, saveState);

    if (!StringUtils.isEmpty(value)) {
      // Only a case-insensitive "true" gives true; anything else leaves the pane marked not empty.
      empty = Boolean.parseBoolean(value);
    }

    return empty;
  }

  /**
   * Check to see if a tree item has been set to expanded or not. Uses the hash code of the
   * EdgeTreeItem value as the key element.
   * 
   * @param treeItem Tree item to pull current setting from
   * @return True if the tree item is saved as the expanded state false otherwise
   */
  public boolean isTreeItemExpanded(TreeItem<EdgeTreeItem> treeItem, String uniqueTreeId) {
    boolean isExpanded = false;

    if (treeItem != null) {
      // Key is treeitem.<treeId>.<hash code of the value>, so items whose values share a hash code
      // share one entry. The item's value must not be null.
      String value = getPreference(PrefApp.FILE_NAME,
          PrefApp.KEY_TREE_ITEM + uniqueTreeId + "." + treeItem.getValue().hashCode());

      if (!StringUtils.isEmpty(value)) {
        isExpanded = Boolean.parseBoolean(value);
      }
    }

    return isExpanded;
  }

  /**
   * Save an EdgeTreeItem expanded state (true or false). Uses the hash code of the EdgeTreeItem
   * value as the key element.
   * 
   * @param treeItem Tree item to save off and persist
   */
  public void saveTreeItemExpanded(TreeItem<EdgeTreeItem> treeItem, String uniqueTreeId) {
    if (treeItem != null) {
      setPreference(PrefApp.FILE_NAME,
          PrefApp.KEY_TREE_ITEM + uniqueTreeId + "." + treeItem.getValue().hashCode(),
          "" + treeItem.isExpanded());
    }
  }

  public boolean isBrowserDebug() {
    boolean val = false;
    String pref = getPreference("configuration", MAP_DEBUG_PREF_KEY);

    // True only for a case-insensitive "true"; blank or missing gives false.
    if (!StringUtils.isBlank(pref) && Boolean.parseBoolean(pref)) {
      val = true;
    }

    return val;
  }

  public String getDalnovanBigData() {
    return getPreference("configuration", BIG_DATA_PREF_KEY);
  }

  public String getMapWebUrl() {
    return getPreference("configuration", MAP_WEB_URL);
  }

  public String getMapMqttUrl() {
    return getPreference("configuration", MAP_MQTT_URL);
  }
}
