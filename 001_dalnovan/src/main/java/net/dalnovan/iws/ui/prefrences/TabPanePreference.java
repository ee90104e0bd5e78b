/*
 * Supplies a tab pane and the unique name that keys its selected tab.
 */
package net.dalnovan.iws.ui.prefrences;

import javafx.scene.control.TabPane;

public interface TabPanePreference {

    String getUniqueTabName();

    TabPane getTabPane();

}
