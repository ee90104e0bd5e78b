package net.dalnovan.iws.ui.prefrences;

import javafx.scene.control.SplitPane;

/**
 * Provides the necessary methods and members for {@link Preferences} to save, load, and set the
 * state of a SplitPane divider objects.<br>
 * <br>
 * To use this interface, simply implement it on a class that has a SplitPane, then when the
 * SplitPane should have the state set to it, call
 * {@link Preferences#initializeSplitPane(SplitPanePreference)}.
 */
public interface SplitPanePreference {

  /**
   * Get the unique SplitPane name to provide uniqueness the the divider positions. This needs to be
   * handled carefully as the same typed SplitPane within the application MUST have different names
   * to differentiate the divider positions. An example is if two instances of the same Pane are
   * visible at the same time, their divider positions will not be unique without a unique
   * SplitPanePreference name.<br>
   * <br>
   * This will be passed into {@link Preferences#saveSplitPaneState(SplitPanePreference)} when the
   * state should be saved.<br>
   * <br>
   * <b>Note:</b> The saved state is based off the <i>unique name</i> plus the <i>divider
   * number</i>. Meaning, if your SplitPane has two dividers, the window settings would be
   * identified as: name0, name1 to uniquely identify the position of different divider's
   * positions.
   * 
   * @return The name associated with this SplitPane
   */
  String getUniqueSplitPaneName();

  /**
   * Returns the SplitPane.<br>
   * <br>
   * @return The SplitPane
   */
  SplitPane getSplitPane();

  /**
   * Returns true if the on change listener should not trigger a save.
   * @return True to skip saving divider position changes
   */
  default boolean preventSavingChanges() {
    // Defaults to saving every divider move. The check runs on each listener call rather than when
    // the listener is attached, so an implementation may return true only for a while, e.g. during
    // layout changes it makes itself, without losing the restore done by initializeSplitPane.
    return false;
  }
}
