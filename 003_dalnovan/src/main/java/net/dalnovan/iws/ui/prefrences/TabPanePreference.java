package net.dalnovan.iws.ui.prefrences;

import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;

/**
 * Provides the necessary methods and members associated with {@link Preferences} so that it is able
 * to save, load, and set the settings of window objects to a Stage, TabPane, etc.<br>
 * <br>
 * To use this interface, simply implement it on a class that has a TabPane, then when the TabPane
 * should have the settings set (such as selected TAB), call
 * {@link Preferences#initializeTabPane(TabPanePreference)}.
 */
public interface TabPanePreference {

  /**
   * Returns a TabPane name which will be used to store which tab was the last selected tab within
   * the TabPane.<br>
   * <br>
   * This will be passed into {@link Preferences#saveTabPaneState(TabPanePreference)} when the tab
   * selection should be saved.
   * 
   * @return The name associated with this TabPane
   */
  String getUniqueTabName();

  /**
   * Returns the TabPane associated with this preference, which has its local member
   * {@link #getUniqueTabName()} supplied to identify the TabPane.<br>
   * <br>
   * @return The TabPane
   */
  DetachableTabPane getTabPane();
}
