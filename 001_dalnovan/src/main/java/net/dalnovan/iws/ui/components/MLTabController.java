/*
 * Drives one custom tab button: a toggle whose label text, id, style and icon follow a Tab, plus a
 * close button when the tab allows it. FXML loading injects the fields and calls initialize, which
 * resolves the two label stylesheets. setTab must come after that, since updateLabelStyle uses
 * those URLs. From then on the button tracks its tab: selecting the toggle swaps the label sheet,
 * a new tab graphic is snapshotted again into the image view, and removing the tab from the
 * TabPane takes the toggle out of its holder and group.
 */
package net.dalnovan.iws.ui.components;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MLTabController
{
    private Logger LOGGER = LogManager.getLogger(MLTabController.class);

    // ##########################################################################
    // ------------------------------- INSTANCE VARIABLES -----------------------
    // ##########################################################################

    private String mSelectedStyle;
    /**
     * Together with mSelectedStyle, holds an external stylesheet URL; updateLabelStyle keeps
     * exactly one of the two on tabLabel.
     */
    private String mUnselectedStyle;

    @FXML
    private ImageView tabImageView;

    @FXML
    private ToggleButton tabToggleButton;

    @FXML
    private Button tabCloseButton;

    @FXML
    private Label tabLabel;

    @FXML
    private HBox tabHBox;

    /**
     * Shared box of all tab buttons, set by setTab; both the close action and the removal listener
     * take tabToggleButton out of it.
     */
    private HBox mTabHolder;

    // ##########################################################################
    // ------------------------------------ PUBLIC METHODS ----------------------
    // ##########################################################################

    @FXML
    private void initialize() {
        // getResource returns null for a missing file, so both stylesheets must be on the
        // classpath or initialize throws a NullPointerException.
        mSelectedStyle = getClass().getResource("/layout/classic/css/tabpane_workspace_label_selected.css").toExternalForm();
        mUnselectedStyle = getClass().getResource("/layout/classic/css/tabpane_workspace_label_unselected.css").toExternalForm();
    }

    public void setTab(final String styleSheet, final TabPane tabPane, final HBox tabs, final Tab tab, final ToggleGroup toggleGroup) {
        mTabHolder = tabs;

        // Initialize style tag
        initToggleStyle(styleSheet, tabToggleButton);
        // The style is bound, so a style set on the tab shows on the button, and setting the
        // button's style directly would throw while the binding holds.
        tabToggleButton.styleProperty().bind(tab.styleProperty());
        tabToggleButton.setToggleGroup(toggleGroup);
        // MLTabPane's toggle-group listener reads this user data to select the matching tab.
        tabToggleButton.setUserData(tab);

        // Set the label
        tabLabel.textProperty().bind(tab.textProperty());
        // The copied id is what the removal listener below compares against each removed tab.
        tabLabel.idProperty().bind(tab.idProperty());
        // Applied once now so the label has a sheet before any selection change, because the
        // listener only fires on changes.
        updateLabelStyle();
        tabToggleButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
            updateLabelStyle();
        });

        // Set the graphic
        setGraphic(tabImageView, tab.getGraphic());
        // The icon is a snapshot, not the node itself, so only replacing the tab's graphic
        // refreshes it; the graphic must be non-null at setup and on every change, since
        // setGraphic calls methods on it.
        tab.graphicProperty().addListener((observable, oldValue, newValue) -> {
            setGraphic(tabImageView, newValue);
        });

        // Bind the visibility of the button with the closable flag of tab
        // Hide/Show close button
        if (!tab.isClosable()) {
            // Closability is read once here: a tab made closable later never gets a close button,
            // and the binding below only hides or shows an existing one.
            tabHBox.getChildren().remove(tabCloseButton);
        } else {
            tabCloseButton.visibleProperty().bind(tab.closableProperty());
            // Need to have the close button.
            tabCloseButton.setOnAction(actionEvent -> {
                LOGGER.debug("Closing tab requested");
                // Removing the tab also fires the tabs listener below, which removes the same
                // toggle again; removing an element that is already gone leaves a list unchanged.
                tabPane.getTabs().remove(tab);
                mTabHolder.getChildren().remove(tabToggleButton);
                toggleGroup.getToggles().remove(tabToggleButton);
            });
        }

        // When the tab is removed, remove the button
        tabPane.getTabs().addListener(new ListChangeListener<Tab>() {
            @Override
            public void onChanged(Change<? extends Tab> change) {
                // Only the first sub-change of the event is examined, which covers a single
                // removal such as the close action's.
                change.next();
                for (Tab rTab : change.getRemoved()) {
                    // Tabs are told apart by id alone; StringUtils.equals is null-safe and counts
                    // two null ids as equal.
                    if (StringUtils.equals(rTab.getId(), tabLabel.getId())) {
                        mTabHolder.getChildren().remove(tabToggleButton);
                        toggleGroup.getToggles().remove(tabToggleButton);
                        break;
                    }
                }
            }
        });
    }

    // ##########################################################################
    // ------------------------------------ PRIVATE METHODS ---------------------
    // ##########################################################################

    private void updateLabelStyle() {
        // Remove-then-add keeps exactly one of the two sheets on the label, because this runs once
        // at setup and afterwards only on actual selection flips.
        if (tabToggleButton.isSelected()) {
            tabLabel.getStylesheets().remove(mUnselectedStyle);
            tabLabel.getStylesheets().add(mSelectedStyle);
        } else {
            tabLabel.getStylesheets().remove(mSelectedStyle);
            tabLabel.getStylesheets().add(mUnselectedStyle);
        }
    }

    private void setGraphic(ImageView button, Node graphic) {
        // A node needs a scene to be snapshotted
        if(graphic.getScene()==null)
        {
            // A graphic with no scene is placed in a throwaway AnchorPane and Scene so CSS and
            // layout apply before the snapshot; the node stays in that parent afterwards.
            Parent parent = new AnchorPane(graphic);
            Scene scene = new Scene(parent);
        }

        SnapshotParameters snapshot = new SnapshotParameters();
        snapshot.setFill(Color.TRANSPARENT);
        // Passing null makes snapshot allocate a new image sized to the node, and the transparent
        // fill keeps the icon's background clear.
        Image snapShot = graphic.snapshot(snapshot, null);
        button.setImage(snapShot);
    }

    private void initToggleStyle(final String styleSheet, ToggleButton button) {
        button.getStylesheets().add(styleSheet);
    }
}
