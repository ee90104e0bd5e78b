/*
 * Measures the height of one tree row by laying out a navigation widget with a placeholder label
 * in a private Scene that is never shown. getHeight applies CSS and layout on each call and adds 8
 * pixels of padding, so a change from setFontScale shows in the next measurement.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.NavigationNodeImpl;
import net.dalnovan.iws.ui.components.Widget;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationItemController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LayoutSize {

    private static final Logger LOGGER = LogManager.getLogger(LayoutSize.class);
    private static final int PADDING = 8;
    private Group mGroup;
    private Widget<HBox, NavigationItemController> mWidget;
    private Scene mScene;       // Need this in order to get the CSS to seed

    LayoutSize() {
        try {
            mGroup = new Group();
            mWidget = NavigationItemController.create();
            mWidget.getController().setNavigationNode(new NavigationNodeImpl().setLabel("temp"));   // Label doesn't really matter
            mGroup.getChildren().add(mWidget.getNode());
            mScene = new Scene(mGroup);
        } catch (Exception e) {
            LOGGER.error("Failed to create item for layout size", e);
        }
    }

    /**
     * Only the measuring widget changes; getHeight reflects it on the next call.
     */
    public void setFontScale(double scale) {
        mWidget.getController().setFontScale(scale);
    }

    /**
     * The widget is never on screen, so CSS and layout must be forced here, or its height would be
     * 0 or stale. A widget laid out at 24 pixels gives 32.
     */
    public double getHeight() {
        mGroup.applyCss();
        mGroup.layout();
        return (mWidget.getNode().getHeight() + PADDING);
    }
}
