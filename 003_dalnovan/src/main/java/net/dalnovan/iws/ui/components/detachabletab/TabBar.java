/*
 * Shows a detachable tab pane's tabs as a row or column of buttons and lets the user reorder or
 * drop tabs by dragging. The constructor builds an HBox or VBox, chosen by the parent's
 * orientation, holding a stack with the tab box, a growing spacer and an action box, and listens
 * to the parent's tabs, selection and empty state. Every change to the parent's tab list rebuilds
 * all buttons through syncTabs. During a drag, onMove inserts an invisible placeholder into the
 * tab box and floats a snapshot image over it, and onComplete turns the placeholder's index into a
 * new position in the parent's tab list. Button selection is always derived from the parent's
 * selected index and empty flag, never stored here.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.Orientation;

/**
 * Registers itself with TabBarNotifier on construction, so removeListeners must be called when the
 * bar is discarded to stop it receiving drag callbacks.
 */
class TabBar extends AnchorPane implements TabDragListener {



    /**
     * Pixels added on the axis across the bar so a drag stays attached to the bar slightly beyond
     * its edges; for a horizontal bar spanning screen y 100 to 130, getBoundsOnScreen accepts y 80
     * to 150.
     */
    private final static double STICKY_TAB_BAR_PADDING = 20;
    private static final String TAB_BAR_CLASS = "tab-bar";
    private static final String TAB_BAR_VERTICAL_CLASS = TAB_BAR_CLASS + "-vertical";
    private static final String TAB_BAR_HORIZONTAL_CLASS = TAB_BAR_CLASS + "-horizontal";
    private static final String TAB_ACTION_CLASS = "tab-action";
    private static final String TAB_BAR_EMPTY_SPACE_CLASS = TAB_BAR_CLASS + "-empty-space";
    private static final String TAB_BAR_EMPTY_SPACE_VERTICAL_CLASS = TAB_BAR_EMPTY_SPACE_CLASS + "-vertical";
    private static final String TAB_BAR_EMPTY_SPACE_HORIZONTAL_CLASS = TAB_BAR_EMPTY_SPACE_CLASS + "-horizontal";
    private final DetachableTabPane mParent;
    private final Pane mContent;
    private final Pane mTabBoxStack;
    private final Pane mTabBox;
    private final Pane mSeparator;
    private final Pane mActionBox;
    /**
     * The placeholder, its floating drag layer and that layer's image exist only while this bar is
     * consuming a drag; all three are null otherwise.
     */
    private Pane mPlaceholderPane;
    private Pane mPlaceholderDragPane;
    private Node mPlaceholderDragPaneContent;
    /**
     * Checked only by onMove, so turning it off stops placeholders appearing but does not stop
     * onComplete from accepting a drop.
     */
    private boolean mConsumeTabDrags = true;
    /**
     * Lets onMove skip the remove and re-insert of the placeholder while the computed slot stays
     * the same; it is reset to -1 whenever a new placeholder is created.
     */
    private int mPreviousPlaceholderPosition; // Cache the previous position to check when updating the layouts

    public TabBar(DetachableTabPane parent) {
        this.mParent = parent;
        Orientation orientation = this.mParent.orientationProperty().get();
        this.mContent = orientation == Orientation.HORIZONTAL ? new HBox() : new VBox();
        this.mTabBoxStack = new StackPane();
        this.mTabBox = orientation == Orientation.HORIZONTAL ? new HBox() : new VBox();
        // The stack lets the floating drag pane be layered over the tab box during a drag without
        // taking part in the tab box layout.
        this.mTabBoxStack.getChildren().addAll(this.mTabBox);
        this.mSeparator = new Pane();
        this.mActionBox = orientation == Orientation.HORIZONTAL ? new HBox() : new VBox();
        AnchorPane.setBottomAnchor(this.mContent, 0d);
        AnchorPane.setLeftAnchor(this.mContent, 0d);
        AnchorPane.setTopAnchor(this.mContent, 0d);
        AnchorPane.setRightAnchor(this.mContent, 0d);
        this.getChildren().add(this.mContent);
        // Styles
        this.mContent.getStyleClass().add(TAB_BAR_CLASS);
        this.mTabBox.getStyleClass().add(orientation == Orientation.HORIZONTAL ? TAB_BAR_HORIZONTAL_CLASS : TAB_BAR_VERTICAL_CLASS);
        TabBarNotifier.addTabListener(this);
        this.mSeparator.getStyleClass().add(TAB_BAR_EMPTY_SPACE_CLASS);
        this.mSeparator.getStyleClass().add(orientation == Orientation.HORIZONTAL ? TAB_BAR_EMPTY_SPACE_HORIZONTAL_CLASS : TAB_BAR_EMPTY_SPACE_VERTICAL_CLASS);
        // Both grow settings are set because only the one matching the content box type takes
        // effect, which pushes the action box to the far end of the bar.
        VBox.setVgrow(this.mSeparator, Priority.ALWAYS);
        HBox.setHgrow(this.mSeparator, Priority.ALWAYS);
        this.mContent.getChildren().add(this.mTabBoxStack);
        this.mContent.getChildren().add(this.mSeparator);
        this.mContent.getChildren().add(this.mActionBox);
        // Listeners
        this.mParent.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> this.refreshSelection());
        // Any add, remove or reorder rebuilds every button, so buttons are never reused across
        // list changes.
        this.mParent.getTabs().addListener((ListChangeListener<DetachableTab>) c -> this.syncTabs());
        this.mParent.emptyProperty().addListener((observable, oldValue, newValue) -> this.refreshEmpty());
        // Populates the buttons from the tabs already present when the bar is created.
        this.syncTabs();
    }

    public void removeListeners() {
        TabBarNotifier.removeTabListener(this);
    }

    public boolean isConsumeTabDrags() {
        return this.mConsumeTabDrags;
    }

    public void setConsumeTabDrags(boolean consumeTabDrags) {
        this.mConsumeTabDrags = consumeTabDrags;
    }

    /**
     * Returns the tab behind each visible button, in on-screen order; the placeholder is skipped
     * because it is not a TabBarButton.
     */
    public List<DetachableTab> getVisibleTabs() {
        List<DetachableTab> tabs = new ArrayList<>(this.mTabBox.getChildren().size());
        for (Node node : this.mTabBox.getChildren()) {
            if (node.isVisible() && node instanceof TabBarButton) {
                tabs.add(((TabBarButton) node).getContent());
            }
        }
        return tabs;
    }

    public int getTabCount() {
        int count = 0;
        for (Node node : this.mTabBox.getChildren()) {
            if (node instanceof TabBarButton && node.isVisible()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The index counts every child of the tab box, including the placeholder; if the placeholder
     * sits at the index, the button after it is returned, and the list itself throws when the
     * placeholder is the last child.
     */
    public TabBarButton getTab(int position) {
        Node node = this.mTabBox.getChildren().get(position);
        if (node == this.mPlaceholderPane) { // If the placeholder pane is in the position to return, return the next one
            node = this.mTabBox.getChildren().get(position + 1);
        }
        if (node instanceof TabBarButton) {
            return (TabBarButton) node;
        }
        throw new IndexOutOfBoundsException("No TabBarButton found at index [" + position + "]");
    }

    public void addAction(Button button) {
        // Letting the button stretch fills the action box's width in a vertical bar, where the box
        // is a VBox.
        button.setMaxWidth(Double.MAX_VALUE);
        button.getStyleClass().add(TAB_ACTION_CLASS);
        this.mActionBox.getChildren().add(button);
    }

    @Override
    public boolean onMove(TabBarButton tabButton, MouseEvent event) {
        Point2D mousePoint = new Point2D(event.getScreenX(), event.getScreenY());
        // The drag is taken only when tab drags are allowed, the bar is shown in a showing window,
        // and the mouse lies inside the bar's padded screen bounds; isConsuming runs before the
        // bounds lookup so localToScreen is never called on a bar without a window.
        boolean consume = this.mConsumeTabDrags && this.isConsuming() && this.getBoundsOnScreen(this).contains(mousePoint);
        if (consume) { // Consume the drag
            // Raising the stage keeps the window under the drag in front while the tab hovers over
            // it.
            Window window = this.getScene().getWindow();
            if (window instanceof Stage) {
                ((Stage) window).toFront();
            }
            // On the first move over this bar, two snapshots of the dragged button are made: an
            // invisible one inside the placeholder so it takes the tab's size in the tab box, and
            // a visible one on the stack layer that follows the mouse.
            if (this.mPlaceholderPane == null) {
                VBox vBox = new VBox();
                vBox.setAlignment(Pos.CENTER);
                this.mPreviousPlaceholderPosition = -1;
                this.mPlaceholderPane = vBox;
                ImageView view = new ImageView(UiRunner.createSnapshot(tabButton));
                view.setVisible(false);
                this.mPlaceholderPane.getChildren().add(view);
                this.mPlaceholderPane.getStyleClass().add(TAB_BAR_EMPTY_SPACE_CLASS);
                this.mPlaceholderDragPane = new Pane();
                this.mTabBoxStack.getChildren().add(this.mPlaceholderDragPane);
                this.mPlaceholderDragPaneContent = new ImageView(UiRunner.createSnapshot(tabButton));
                this.mPlaceholderDragPane.getChildren().add(this.mPlaceholderDragPaneContent);
            }
            // The position is computed while the placeholder is still in the list, then the
            // placeholder is removed and re-inserted at that index; for an empty tab box the
            // fallback index is 0.
            int pos = getPositionFromMousePoint(mousePoint);
            if (this.mPreviousPlaceholderPosition != pos) {
                this.mPreviousPlaceholderPosition = pos;
                this.mTabBox.getChildren().remove(this.mPlaceholderPane);
                this.mTabBox.getChildren().add(pos, this.mPlaceholderPane);
            }
            this.layoutTabDragAnimation(event);
        } else {
            // Leaving the bar, or any drag this bar refuses, clears the placeholder so the tab box
            // returns to only its buttons.
            this.removePlaceholderPane();
        }
        return consume;
    }

    @Override
    public boolean onComplete(TabBarButton tabButton, MouseEvent event) {
        Point2D mousePoint = new Point2D(event.getScreenX(), event.getScreenY());
        // Unlike onMove this ignores the consume-tab-drags flag; a drop inside the padded bounds
        // of a showing bar is accepted.
        boolean consume = this.isConsuming() && this.getBoundsOnScreen(this).contains(mousePoint);
        if (consume) {
            int pos = getPositionOfNode(this.mPlaceholderPane);
            int buttonPos = getPositionOfNode(tabButton);
            // When the dragged button already sits in this bar before the placeholder, removing it
            // shifts later tabs down by one; for buttons A, B, C with A dragged to the end the
            // placeholder index 3 becomes 2, and removing A then inserting at 2 gives B, C, A.
            if (buttonPos >= 0) { // If the tab was in this tab pane adjust the position to account for that
                pos = pos > buttonPos ? pos - 1 : pos;
            }
            // A missing placeholder gives -1, which is clamped to insert at the front.
            pos = Math.max(pos, 0); // Fall back to 0
            // Removing before adding keeps the tab from appearing twice in the parent's list, and
            // each list change rebuilds the buttons through syncTabs.
            this.mParent.getTabs().remove(tabButton.getContent());
            this.mParent.getTabs().add(pos, tabButton.getContent());
            this.mParent.getSelectionModel().select(pos);
        } else {
            // Remove the tab even if not consuming
            this.mParent.getTabs().remove(tabButton.getContent());
        }
        this.removeTab(tabButton);
        this.removePlaceholderPane();
        this.syncTabs();
        this.mParent.updateContent();
        return consume;
    }

    @Override
    public boolean onTabRequestGoHome(DetachableTab tab) {
        // Only the bar whose parent is the tab's home pane takes the tab back, appending it after
        // the existing tabs.
        if (tab.getHomeTabPane() == this.mParent) {
            this.mParent.getTabs().add(tab);
            return true;
        }
        return false;
    }

    @Override
    public TabParentContent requestParentContent(DetachableTab tab) {
        for (DetachableTab detachableTab : this.mParent.getTabs()) {
            if (detachableTab == tab) {
                TabParentContent parentContent = new TabParentContent();
                parentContent.setStylesheets(this.mParent.getDefaultDetachedStylesheets());
                parentContent.setParentBounds(this.mParent.getLayoutBounds());
                Node node = this.mParent.displayNodeProperty().get();
                if (node != null) {
                    if (node.getLayoutBounds().getHeight() > this.mParent.getHeight() || node.getLayoutBounds().getWidth() > this.mParent.getWidth()) { // If the node is bigger than the parent, then set the bounds as the node bounds
                        parentContent.setParentBounds(node.getLayoutBounds());
                    }
                }
                return parentContent;
            }
        }
        return null;
    }

    /**
     * A bar with no scene, no window, or a hidden window never consumes drags, nor does one that
     * is invisible or unmanaged.
     */
    private boolean isConsuming() {
        Scene scene = this.getScene();
        if (scene != null) {
            Window window = scene.getWindow();
            if (window != null) {
                return this.isVisible() && this.isManaged() && window.isShowing();
            }
        }
        return false;
    }

    /**
     * Gives the tab box index where the placeholder should go. While the mouse stays inside a
     * sticky zone around the current placeholder its index is kept, which stops the placeholder
     * from jumping back and forth at tab borders.
     */
    private int getPositionFromMousePoint(Point2D mousePointOnScreen) {
        int pos = getPositionOfNode(this.mPlaceholderPane);
        if (pos >= 0) { // If the placeholder pane exists, check to see if the mouse pos is still inside its region
            if (this.mParent.getOrientation() == Orientation.HORIZONTAL) {
                Bounds tabBoxBounds = getBoundsOnScreen(this.mTabBox);
                double left;
                // The zone runs from the midpoint of the child before the placeholder to the
                // midpoint of the child after it; with neighbours at screen x 0 to 100 and 160 to
                // 260, the placeholder holds for x from 50 to 210.
                if (pos > 0) {
                    Bounds leftBounds = getBoundsOnScreen(this.mTabBox.getChildren().get(pos - 1));
                    left = leftBounds.getMinX() + leftBounds.getWidth() / 2;
                } else {
                    left = tabBoxBounds.getMinX();
                }
                double right;
                if (pos < this.mTabBox.getChildren().size() - 1) {
                    Bounds rightBounds = getBoundsOnScreen(this.mTabBox.getChildren().get(pos + 1));
                    right = rightBounds.getMinX() + rightBounds.getWidth() / 2;
                } else {
                    // At the end of the list the right edge is the tab box's end minus the
                    // placeholder's width, so the zone does not reach into the space the
                    // placeholder itself fills.
                    right = tabBoxBounds.getMaxX() - this.mPlaceholderPane.getWidth();
                }
                // The tab box bounds already carry the cross-axis padding from getBoundsOnScreen;
                // the zone's top is pushed out by one more padding while its height grows by only
                // one padding.
                double minY = tabBoxBounds.getMinY() - STICKY_TAB_BAR_PADDING;
                double height = tabBoxBounds.getHeight() + STICKY_TAB_BAR_PADDING;
                Bounds positionBounds = new BoundingBox(left, minY, right - left, height);
                if (positionBounds.contains(mousePointOnScreen)) {
                    return pos;
                }
            } else { // Orientation.VERTICAL
                Bounds tabBoxBounds = getBoundsOnScreen(this.mTabBox);
                double top;
                if (pos > 0) {
                    Bounds topBounds = getBoundsOnScreen(this.mTabBox.getChildren().get(pos - 1));
                    top = topBounds.getMinY() + topBounds.getHeight() / 2;
                } else {
                    top = tabBoxBounds.getMinY();
                }
                double bottom;
                if (pos < this.mTabBox.getChildren().size() - 1) {
                    Bounds bottomBounds = getBoundsOnScreen(this.mTabBox.getChildren().get(pos + 1));
                    bottom = bottomBounds.getMinY() + bottomBounds.getHeight() / 2;
                } else {
                    bottom = tabBoxBounds.getMaxY() - this.mPlaceholderPane.getHeight();
                }
                double minX = tabBoxBounds.getMinX() - STICKY_TAB_BAR_PADDING;
                double width = tabBoxBounds.getWidth() + STICKY_TAB_BAR_PADDING;
                Bounds positionBounds = new BoundingBox(minX, top, width, bottom - top);
                if (positionBounds.contains(mousePointOnScreen)) {
                    return pos;
                }
            }
        }
        // Otherwise get the position to move to
        int position = this.mTabBox.getChildren().size() - 1;
        for (int i = 0; i < this.mTabBox.getChildren().size(); i++) {
            Node node = this.mTabBox.getChildren().get(i);
            // Each button's padded bounds are tested in order and the first that holds the mouse
            // wins; a child that is neither a button nor the placeholder ends the scan at the
            // index before it.
            if (node instanceof TabBarButton || node == this.mPlaceholderPane) {
                if (this.getBoundsOnScreen(node).contains(mousePointOnScreen)) {
                    position = i;
                    break;
                }
            } else {
                position = i > 0 ? i - 1 : i;
                break;
            }
        }
        return Math.max(position, 0); // Fall back to 0
    }

    /**
     * Centres the floating snapshot on the mouse along the bar's axis and clamps it to the stack's
     * extent; with a stack 400 wide and an image 80 wide, a mouse 30 pixels from the stack's start
     * gives -10, clamped to 0, and 380 gives 340, clamped to 320.
     */
    private void layoutTabDragAnimation(MouseEvent event) {
        Bounds stackBounds = this.mTabBoxStack.localToScreen(this.mTabBoxStack.getBoundsInLocal());
        if (this.mParent.getOrientation() == Orientation.HORIZONTAL) {
            double xoffset = Math.abs(stackBounds.getMinX() - event.getScreenX()) - this.mPlaceholderDragPaneContent.getLayoutBounds().getWidth() / 2;
            double max = this.mTabBoxStack.getWidth() - this.mPlaceholderDragPaneContent.getLayoutBounds().getWidth();
            if (xoffset < 0) {
                xoffset = 0;
            } else if (xoffset > max) {
                xoffset = max;
            }
            // The horizontal case moves the image through its layout position, while the vertical
            // case moves it through its translation.
            this.mPlaceholderDragPaneContent.setLayoutX(xoffset);
        } else {
            double yoffset = Math.abs(stackBounds.getMinY() - event.getScreenY()) - this.mPlaceholderDragPaneContent.getLayoutBounds().getHeight() / 2;
            double max = this.mTabBoxStack.getHeight() - this.mPlaceholderDragPaneContent.getLayoutBounds().getHeight();
            if (yoffset < 0) {
                yoffset = 0;
            } else if (yoffset > max) {
                yoffset = max;
            }
            this.mPlaceholderDragPaneContent.setTranslateY(yoffset);
        }
    }

    /**
     * The placeholder is not in the tab list, so removing it leaves the selected index as is.
     */
    private void removePlaceholderPane() {
        if (this.mPlaceholderPane != null) {
            this.mTabBox.getChildren().remove(this.mPlaceholderPane);
            this.mPlaceholderPane = null;
            // The placeholder can shift button indexes in the tab box, so selection marks are
            // recomputed once it is gone.
            this.refreshSelection();
        }
        if (this.mPlaceholderDragPane != null) {
            this.mTabBoxStack.getChildren().remove(this.mPlaceholderDragPane);
            this.mPlaceholderDragPane = null;
        }
    }

    /**
     * Rebuilds every button from the parent's tabs in order; each added button re-applies the
     * parent's selected index and sets the empty flag to false.
     */
    private void syncTabs() {
        this.mTabBox.getChildren().clear();
        for (DetachableTab tab : this.mParent.getTabs()) {
            int pos = Math.max(this.mTabBox.getChildren().size(), 0);
            this.addTab(pos, tab);
        }
    }

    private void addTab(DetachableTab tab) {
        // The separator is looked for among the tab box children; when it is not found, Math.max
        // turns the -1 into position 0.
        int pos = Math.max(getPositionOfSeparator(), 0); // Fall back to 0
        this.addTab(pos, tab);
    }

    private void addTab(int position, DetachableTab tab) {
        TabBarButton button = new TabBarButton(tab, this.mParent.getOrientation());
        // A click selects the tab only when empty-on-active-selection is off; otherwise the
        // selected-property listener below handles selection.
        button.setOnAction(event -> {
            if (!this.mParent.emptyOnActiveSelection().get()) { // Only enable this selection behaviour if empty-on-active-selection is disabled
                this.selectTab(button);
            }
        });
        button.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (this.mParent.emptyOnActiveSelection().get()) { // Update empty when a tab is selected and empty-on-active-selection is enabled
                if (newValue) {
                    this.selectTab(button); // Run logic related to selecting a tab
                }
                // With empty-on-active-selection on, selecting a tab clears the empty flag and
                // deselecting it sets the flag, so the parent hides its content when the active
                // tab is toggled off.
                this.mParent.emptyProperty().setValue(!newValue); // Update the empty property to the inverse of the selected state
            }
        });
        button.setCloseListener(() -> {
            int index = this.mParent.getTabs().indexOf(tab);
            if (index >= 0) {
                this.mParent.getTabs().remove(index);
                // After closing, the tab before the closed one is selected, or the first tab when
                // index 0 was closed.
                this.mParent.getSelectionModel().select(index > 0 ? index - 1 : 0);
            }
        });
        this.mTabBox.getChildren().add(position, button);
        this.selectTab(this.mParent.getSelectionModel().getSelectedIndex());
    }

    private void removeTab(Node node) {
        // The selected index is read before removing the node so it can be moved back by one when
        // the removed button came before it; without this the selection would land on the next
        // tab.
        int currentPos = this.mParent.getSelectionModel().getSelectedIndex();
        int nodePos = getPositionOfNode(node);
        if (nodePos >= 0) {
            boolean rollbackPos = currentPos > nodePos;
            this.mTabBox.getChildren().remove(node);
            if (rollbackPos) {
                this.mParent.getSelectionModel().select(currentPos - 1);
            }
        }
        // Runs even when the node is not found, so button marks always match the parent's current
        // selection.
        this.refreshSelection();
    }

    private void selectTab(TabBarButton button) {
        // The index found counts every child of the tab box, including a placeholder that comes
        // before the button.
        for (int i = 0; i < this.mTabBox.getChildren().size(); i++) {
            Node node = this.mTabBox.getChildren().get(i);
            if (node == button) {
                selectTab(i); // Select the corresponding tab at the index found
                break;
            }
        }
    }

    private void selectTab(int position) {
        // Selecting always clears the empty flag; a negative position skips the selection change
        // but the button marks are still refreshed.
        this.mParent.emptyProperty().setValue(false); // Make sure that the tab pane is not empty when a tab gets selected
        if (position >= 0) {
            this.mParent.getSelectionModel().select(position);
        }
        this.refreshSelection();
    }

    /**
     * An empty pane shows no button as selected while keeping the parent's selected index, so
     * clearing the flag later restores the same tab.
     */
    private void refreshEmpty() {
        boolean isEmpty = this.mParent.emptyProperty().get();
        if (isEmpty) {
            for (Node node : this.mTabBox.getChildren()) {
                if (node instanceof TabBarButton) {
                    ((TabBarButton) node).setTabSelected(false);
                }
            }
        } else {
            this.refreshSelection();
        }
    }

    private void refreshSelection() {
        int selectedPos = this.mParent.getSelectionModel().getSelectedIndex();
        boolean enabled = !this.mParent.emptyProperty().get();
        for (int i = 0; i < this.mTabBox.getChildren().size(); i++) {
            Node node = this.mTabBox.getChildren().get(i);
            // The placeholder is skipped but still counted in i, and the loop stops at the first
            // child that is neither a button nor the placeholder.
            if (node == this.mPlaceholderPane) {
                continue;
            } else if (!(node instanceof TabBarButton)) {
                break; // Prematurely end the loop since there are no tabs left
            }
            TabBarButton button = (TabBarButton) node;
            // A button is marked only if it sits at the selected index and the pane is not empty.
            button.setTabSelected(i == selectedPos && enabled);
        }
    }

    /**
     * Pads only across the bar's axis: a horizontal bar's nodes grow up and down by the padding
     * and a vertical bar's nodes grow left and right, so neighbouring tabs along the axis never
     * overlap.
     */
    private Bounds getBoundsOnScreen(Node node) {
        Bounds local = node.getBoundsInLocal();
        Bounds bounds = node.localToScreen(local);
        double paddingX = this.mParent.getOrientation() == Orientation.VERTICAL ? STICKY_TAB_BAR_PADDING : 0;
        double paddingY = this.mParent.getOrientation() == Orientation.HORIZONTAL ? STICKY_TAB_BAR_PADDING : 0;
        return new BoundingBox(bounds.getMinX() - paddingX, bounds.getMinY() - paddingY, bounds.getWidth() + paddingX * 2, bounds.getHeight() + paddingY * 2);
    }

    private int getPositionOfSeparator() {
        return getPositionOfNode(this.mSeparator);
    }

    /**
     * Compares by identity and returns -1 when the node is not a direct child of the tab box.
     */
    private int getPositionOfNode(Node node) {
        int pos = -1;
        for (int i = 0; i < this.mTabBox.getChildren().size(); i++) {
            Node temp = this.mTabBox.getChildren().get(i);
            if (node == temp) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
