package net.dalnovan.iws.ui.prefrences;

import javafx.stage.Stage;

/**
 * Provides the necessary methods and members associated with {@link Preferences} so that it is able
 * to save, load, and set the settings of window objects to a Stage, TabPane, etc.<br>
 * <br>
 * To use this interface, simply implement it on a class that has a primary stage, then when the
 * Stage should have the setting set (such as width, height), call
 * {@link Preferences#loadWindowState(WindowPreference)}.
 */
public interface WindowPreference {

  /**
   * Returns a stage name which will be appended to all of the property keys when they are saved.
   * This name MUST be unique within a preferences file in order to maintain uniqueness.<br>
   * <br>
   * This will be passed into {@link Preferences#saveWindowState(WindowPreference)} when the
   * position should be saved.
   * 
   * @return The name associated with this Stage
   */
  String getUniqueWindowName();

  /**
   * Returns the primary window associated to the preference, which has its local member
   * {@link #getUniqueWindowName()} supplied to identify the properties.<br>
   * <br>
   * @return The Stage
   */
  Stage getPreferenceStage();
}
