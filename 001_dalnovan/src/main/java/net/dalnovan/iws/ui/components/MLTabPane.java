/*
 * Builds a tab pane whose headers are custom toggle buttons: a VBox stacks a row of buttons, a
 * styled spacer and a TabPane. Each addTab puts the tab into the TabPane and loads an FXML button
 * whose controller binds it to that tab, with all buttons sharing one ToggleGroup. Selection is
 * kept in step both ways: the group listener selects the tab stored in the toggle's user data, and
 * from the first tab on, a listener on the TabPane's selected index selects the toggle at the same
 * index. That index mapping relies on toggles and tabs being kept in one order.
 */
package net.dalnovan.iws.ui.components;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MLTabPane extends VBox
{
    private Logger LOGGER = LogManager.getLogger(MLTabPane.class);

    // ##########################################################################
    // ------------------------------- INSTANCE VARIABLES -----------------------
    // ##########################################################################

    private final String mStyleSheet;
    private TabPane mTabPane;
    private HBox mTabs;
    private HBox mSeparator;
    private boolean mInitialized = false;
    /**
     * One group for all tab buttons, holding toggles in the order addTab created them.
     */
    private ToggleGroup mToggleGroup;

    public MLTabPane()
    {
        mStyleSheet = this.getClass().getResource("/layout/classic/css/tabpane_workspace_button.css").toExternalForm();
        mTabPane = new TabPane();
        mTabs = new HBox();
        /**
         * Using HBox as a Separator between tabs and content.
         */
        mSeparator = new HBox();
        mToggleGroup = new ToggleGroup();
        mToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // Clicking the selected toggle clears the group; restoring the old toggle keeps one
            // tab button selected at all times.
            if (newValue == null) {
                mToggleGroup.selectToggle(oldValue);
            } else {
                // Selecting the tab fires the index listener, which reselects the toggle that is
                // already selected, so no change event follows and no loop forms.
                mTabPane.getSelectionModel().select((Tab) newValue.getUserData());
            }
        });
        /**
         * Disable close tab.
         */
        mTabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        // Vertical gravity
        VBox.setVgrow(mTabPane, Priority.ALWAYS);
        // Child order sets the visual stack: buttons on top, then the spacer, then the tab
        // content.
        getChildren().addAll(mTabs, mSeparator, mTabPane);

        initStyle();
    }

    // ##########################################################################
    // ------------------------------------ PUBLIC METHODS ----------------------
    // ##########################################################################

    public void addTab(Tab tab) {
        mTabPane.getTabs().add(tab);
        // Create toggle button
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/layout/button/view/tabpane_button.fxml"));
        try {
            Node node = loader.load();
            MLTabController controller = loader.getController();
            // setTab must follow load, which has already injected the controller's fields and run
            // its initialize.
            controller.setTab(mStyleSheet, mTabPane, mTabs, tab, mToggleGroup);
            /**
             * Add the created button
             */
            mTabs.getChildren().add(node);

            // The first call selects the new toggle and only then installs the index listener, so
            // the listener never looks up a toggle before one exists.
            if (!mInitialized) {
                mInitialized = true;
                mToggleGroup.selectToggle(mToggleGroup.getToggles().get(0));
                mTabPane.getSelectionModel().selectedIndexProperty().addListener(
                    (observable, oldValue, newValue) -> {
                        // Index -1 means no tab is selected, and the toggle is left as it is.
                        // Example: selecting the third tab gives index 2, which selects the third
                        // toggle in the group.
                        Toggle toggleButton = newValue.intValue() < 0 ? null : mToggleGroup.getToggles().get(newValue.intValue());
                        if (toggleButton != null) { mToggleGroup.selectToggle(toggleButton); }
                    }
                );
            }
        } catch (IOException e) {
            // The tab added above stays in the TabPane, but it gets no button.
            LOGGER.error("Failed to load tab!", e);
        }
    }

    public TabPane getTabPane() {
        return mTabPane;
    }

    /**
     * The ids pick rules out of the shared button stylesheet; the row aligns its buttons
     * bottom-left so they sit against the spacer.
     */
    private void initStyle() {
        mSeparator.setId("tabPaneHBoxSpacer");
        mSeparator.getStylesheets().add(mStyleSheet);

        mTabs.setId("tabPaneHBox");
        mTabs.getStylesheets().add(mStyleSheet);
        mTabs.setAlignment(Pos.BOTTOM_LEFT);
    }

    // ##########################################################################
    // ------------------------------------ ACCESSORS ---------------------------
    // ##########################################################################

    public ObservableList<Tab> getTabs() {
        return mTabPane.getTabs();
    }

    public SingleSelectionModel<Tab> getSelectionModel() {
        return mTabPane.getSelectionModel();
    }
}
