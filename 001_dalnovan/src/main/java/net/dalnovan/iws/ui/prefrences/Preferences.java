/*
 * Stores and restores UI state (window geometry, split pane dividers, selected tabs, tree item
 * expansion) and reads two configuration flags, all through a PropertiesManager addressed by node
 * and key. Each UI setting goes under the PrefApp.FILE_NAME node, with a key made of a PrefApp
 * prefix plus a unique name from the caller. Values are handed to the manager with put, and a
 * background thread started by initialize calls flush every five minutes. shutdown stops that
 * thread and flushes one final time. Split panes and tab panes are restored through UiRunner,
 * after which listeners save each later change.
 */
package net.dalnovan.iws.ui.prefrences;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.stage.Screen;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.properties.PropertiesManager;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws_desktop_context.context.OSValidator;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Application Preference manager. Used to get and save application preferences
 */
public class Preferences implements PreferenceManager, Runnable {

    private static final Logger LOGGER = LogManager.getLogger(Preferences.class);
    private static final String BIG_DATA_PREF_KEY = "map.big.data.override";
    private static final String MAP_DEBUG_PREF_KEY = "map.debug";

    /**
     * 1000 ms * 60 * 5 = 300000 ms, the sleep between periodic flushes.
     */
    private static final int FLUSH_INTERVAL = 1000 * 60 * 5; //5 minutes

    /**
     * Null-checked before every use, so with no manager sets do nothing and gets or removes return
     * "".
     */
    private PropertiesManager mPropertiesManager;
    private Thread mWorkerThread;
    /**
     * Loop condition for run, set by initialize and cleared by shutdown or by an interrupt that
     * arrives while running.
     */
    private boolean mRunning;

    /**
     * Constructor used to initialize any components the Preferences object needs
     */
    public Preferences(PropertiesManager propertiesManager) {
        mPropertiesManager = propertiesManager;
    }

    /**
     * The flag is set before the thread starts so that run enters its loop. A new thread is
     * created only if there is none or the previous one has ended, so repeated calls never start a
     * second flusher while one is alive.
     */
    public void initialize() {
        mRunning = true;
        if (mWorkerThread == null || !mWorkerThread.isAlive()) {
            mWorkerThread = new Thread(this, "PreferencesSavingThread");
            mWorkerThread.start();
        }
    }

    public String getSavePath() {
        return mPropertiesManager.getSavePath();
    }

    /**
     * The flag is cleared before the interrupt, so run's handler sees false and does not log its
     * warning. The direct flush writes changes made since the last periodic flush without waiting
     * for the worker.
     */
    public void shutdown() {
        LOGGER.debug("Shutting down. Flushing preferences one last time");
        mRunning = false;
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
        if (mPropertiesManager != null) {
            mPropertiesManager.flush();
        }
    }

    @Override
    public void run() {
        // Each pass sleeps and then flushes, so an interrupt still leads to one more flush by this
        // thread before the loop ends.
        while (mRunning) {
            try {
                Thread.sleep(FLUSH_INTERVAL);
            } catch (InterruptedException ie) {
                // The warning fires only when something other than shutdown interrupts the thread,
                // since shutdown clears the flag first; clearing it here ends the loop.
                if (mRunning) {
                    mRunning = false;
                    LOGGER.warn("Preference saving thread interrupted while running!");
                }
            }

            if (mPropertiesManager != null) {
                mPropertiesManager.flush();
            }
        }
    }


    public void setPreference(String node, String key, String value) {
        if (mPropertiesManager != null) {
            mPropertiesManager.put(node, key, value);
        }
    }

    /**
     * Returns "" when there is no manager, and otherwise the manager's value. The loaders below
     * treat null as a missing key.
     */
    public String getPreference(String node, String key) {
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
     * Loads stage information saved by saveWindowState.
     *
     */
    public void loadWindowState(WindowPreference windowPreference) {
        LOGGER.debug("Loading window state for: " + windowPreference.getUniqueWindowName());
        Stage stage = windowPreference.getPreferenceStage();
        final String uniqueId = windowPreference.getUniqueWindowName();

        // Defaults used when a key is missing or cannot be parsed: 1400x800 at (0,0).
        double width = 1400;
        double height = 800;
        double xPos = 0;
        double yPos = 0;
        boolean isFullscreen = false;
        boolean isMax = false;

        // Becomes false if any of the six keys is missing or any number fails to parse; in that
        // case the saved size and position are not applied.
        boolean hasSavedState = true;

        // If a number is malformed, parsing stops at that key and hasSavedState becomes false. An
        // empty string, which getPreference returns when there is no manager, also fails to parse
        // here.
        try {
            String temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_WIDTH + uniqueId);
            if (temp != null) {
                width = Double.parseDouble(temp);
                // A non-positive saved width falls back to 1400 but still counts as saved; for
                // example, "0.0" gives 1400.
                if (width <= 0.0) {
                    width = 1400;
                }
            } else {
                hasSavedState = false;
            }
            temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_HEIGHT + uniqueId);
            if (temp != null) {
                height = Double.parseDouble(temp);
                if (height <= 0.0) {
                    height = 800;
                }
            } else {
                hasSavedState = false;
            }
            temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_X_POS + uniqueId);
            if (temp != null) {
                xPos = Double.parseDouble(temp);
            } else {
                hasSavedState = false;
            }
            temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_Y_POS + uniqueId);
            if (temp != null) {
                yPos = Double.parseDouble(temp);
            } else {
                hasSavedState = false;
            }

            temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_IS_FULL_SCREEN + uniqueId);
            // Boolean.parseBoolean never throws; any text other than "true" (ignoring case) gives
            // false.
            if (temp != null) {
                isFullscreen = Boolean.parseBoolean(temp);
            } else {
                hasSavedState = false;
            }
            temp = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_IS_MAX_SCREEN + uniqueId);
            if (temp != null) {
                isMax = Boolean.parseBoolean(temp);
            } else {
                hasSavedState = false;
            }

        } catch (NumberFormatException nfe) {
            hasSavedState = false;
        }

        // Full screen wins over maximized, and maximized wins over the saved geometry.
        if (isFullscreen) {
            stage.setFullScreen(isFullscreen);
        } else if (isMax && !OSValidator.isMac()) {
            // maximizing is not applied on macOS
            stage.setMaximized(isMax);
        } else {
            // Geometry is applied only if the saved top-left corner lies inside some screen's
            // visual bounds. For example, x=2000 on a single 1920-wide screen is rejected.
            // Otherwise the stage keeps its current size and position.
            if (hasSavedState) {
                boolean goodToGo = false;
                for (Screen screen : Screen.getScreens()) {
                    if (screen.getVisualBounds().contains(xPos, yPos)) {
                        goodToGo = true;
                        break;
                    }
                }
                if (goodToGo) {
                    stage.setX(xPos);
                    stage.setY(yPos);
                    stage.setWidth(width);
                    stage.setHeight(height);
                } else {
                    LOGGER.warn("Previously saved screen positions are no longer valid, using default");
                }
            } else {
                LOGGER.warn("No valid/saved width height of main application, using default");
            }
        }
    }

    /**
     * Writes the six keys that loadWindowState reads, as strings built by concatenation; for
     * example, a width of 1400 becomes "1400.0".
     */
    public void saveWindowState(WindowPreference windowPreference) {
        Stage stage = windowPreference.getPreferenceStage();
        final String uniqueId = windowPreference.getUniqueWindowName();

        setPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_IS_FULL_SCREEN + uniqueId, stage.isFullScreen() + "");
        setPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_WIDTH + uniqueId, stage.getWidth() + "");
        setPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_HEIGHT + uniqueId, stage.getHeight() + "");
        setPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_X_POS + uniqueId, stage.getX() + "");
        setPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_Y_POS + uniqueId, stage.getY() + "");
        setPreference(PrefApp.FILE_NAME, PrefApp.KEY_MAIN_WIN_IS_MAX_SCREEN + uniqueId, stage.isMaximized() + "");
    }

    /**
     * Intialises the split panes dividers.
     *
     * @param splitPanePreference
     */
    public void initializeSplitPane(final SplitPanePreference splitPanePreference) {
        UiRunner.run(() -> {
            double[] state = loadSplitPaneState(splitPanePreference);
            // An empty array means no positions were saved, so the pane keeps its current
            // dividers.
            if (state.length > 0) {
                splitPanePreference.getSplitPane().setDividerPositions(state);
            }

            // Listeners are attached only to the dividers that exist at this point. Any move
            // re-saves every divider position, but only while ApplicationContext.isRunning() is
            // true.
            List<SplitPane.Divider> dividers = splitPanePreference.getSplitPane().getDividers();
            for (SplitPane.Divider divider : dividers) {
                divider.positionProperty().addListener((observable, oldValue, newValue) -> {
                    if (ApplicationContext.isRunning()) {
                        saveSplitPaneState(splitPanePreference);
                    }
                });
            }
        });
    }

    /**
     * Keys have no separator before the index: for the name "main", divider 0 is stored under
     * "splitpane.divider.main0" and divider 1 under "splitpane.divider.main1".
     */
    private void saveSplitPaneState(SplitPanePreference splitPanePreference) {
        double[] state = splitPanePreference.getSplitPane().getDividerPositions();
        String pref = splitPanePreference.getUniqueSplitPaneName();
        for (int i = 0; i < state.length; i++) {
            setPreference(PrefApp.FILE_NAME, PrefApp.KEY_DIVIDER_POS + pref + i, Double.toString(state[i]));
        }
    }

    /**
     * Reads indices 0, 1, 2, … until a key is missing or cannot be parsed, and returns only the
     * values read before that point. For example, if keys 0 and 1 exist and key 2 is missing, two
     * positions are returned.
     */
    private double[] loadSplitPaneState(SplitPanePreference splitPanePreference) {
        String pref = splitPanePreference.getUniqueSplitPaneName();
        int count = 0;
        boolean running = true;
        List<Double> doubleList = new ArrayList<>();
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

    public void initializeTabPane(final TabPanePreference tabPanePreference) {
        UiRunner.run(() -> {
            TabPane tabPane = tabPanePreference.getTabPane();
            int item = loadTabPaneState(tabPanePreference);
            // Only an index greater than the tab count is reset to 0.
            if (item > tabPane.getTabs().size()) {
                item = 0;
            }
            LOGGER.debug("Loading state, selected tab: " + item + " for " + tabPanePreference.getUniqueTabName());
            tabPane.getSelectionModel().select(item);
            // The listener is added after the initial select, so restoring the saved tab does not
            // trigger a save.
            tabPane.getSelectionModel()
                    .selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                        saveTabPaneState(tabPanePreference);
                    });
        });
    }

    private void saveTabPaneState(TabPanePreference tabPanePreference) {
        String saveState = PrefApp.KEY_SELECTED_TAB + tabPanePreference.getUniqueTabName();
        // getSelectedIndex returns -1 when no tab is selected, and that is stored as "-1".
        int selectedTab = tabPanePreference.getTabPane().getSelectionModel().getSelectedIndex();
        setPreference(PrefApp.FILE_NAME, saveState, selectedTab + "");
    }

    /**
     * Returns 0 when the key is missing or empty, or when its value is not an integer.
     */
    private int loadTabPaneState(TabPanePreference tabPanePreference) {
        int item = 0;
        String saveState = PrefApp.KEY_SELECTED_TAB + tabPanePreference.getUniqueTabName();
        String value = getPreference(PrefApp.FILE_NAME, saveState);
        if (!StringUtils.isEmpty(value)) {
            try {
                item = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOGGER.error("Unable to parse value to int: " + value, e);
            }
        }
        return item;
    }

    /**
     * The key is the prefix, the tree id, ".", and the hashCode of the item's value. A stored
     * entry matches only if that hashCode is the same as when it was saved. A missing entry reads
     * as collapsed, and a non-null item must have a non-null value.
     */
    public boolean isTreeItemExpanded(TreeItem<EdgeTreeItem> treeItem, String uniqueTreeId) {
        boolean isExpanded = false;
        if (treeItem != null) {
            String value = getPreference(PrefApp.FILE_NAME, PrefApp.KEY_TREE_ITEM
                    + uniqueTreeId + "." + treeItem.getValue().hashCode());
            if (!StringUtils.isEmpty(value)) {
                isExpanded = Boolean.parseBoolean(value);
            }
        }
        return isExpanded;
    }

    public void saveTreeItemExpanded(TreeItem<EdgeTreeItem> treeItem, String uniqueTreeId) {
        if (treeItem != null) {
            setPreference(PrefApp.FILE_NAME, PrefApp.KEY_TREE_ITEM
                    + uniqueTreeId + "." + treeItem.getValue().hashCode(), treeItem.isExpanded() + "");
        }
    }

    /**
     * Returns true only when the map.debug value under the configuration node parses as true; a
     * null, blank or other value gives false.
     */
    public boolean isBrowserDebug() {
        boolean val = false;
        String pref = getPreference("configuration", MAP_DEBUG_PREF_KEY);
        if (!StringUtils.isBlank(pref)) {
            if (Boolean.parseBoolean(pref)) {
                val = true;
            }
        }

        return val;
    }

    /**
     * Returns the raw stored string, or "" when there is no manager.
     */
    public String getDalnovanBigData() {
        return getPreference("configuration", BIG_DATA_PREF_KEY);
    }

}
