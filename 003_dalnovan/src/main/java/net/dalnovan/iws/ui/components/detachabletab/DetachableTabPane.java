/*
 * A VBox that shows a header area on top and, below it, a tab bar beside or above a content area,
 * driven by an observable list of DetachableTab objects and a single-selection model over that
 * list. Changes to the selection index or the empty flag call updateContent, which anchors the
 * selected tab's content node to fill the display pane and hides every other child there. The
 * orientation property, also settable from CSS as -orientation, rebuilds the whole layout through
 * refreshLayout, carrying over tab bar actions and the drag-consuming flag. The active tab color
 * mirrors the background of the selected tab's button.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.EnumConverter;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.dalnovan.iws.ui.components.Orientation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DetachableTabPane extends VBox {
    private static final Logger LOGGER = LogManager.getLogger(DetachableTabPane.class);
    private static final Orientation DEFAULT_ORIENTATION = Orientation.VERTICAL;
    private static final String TAB_PANE_CLASS = "tab-pane";

    private static final String TAB_CONTENT_AREA_CLASS = "tab-content-area";

    private final ObservableList<String> mAcceptingIds = FXCollections.observableArrayList();
    /**
     * When true, updateContent removes the display pane from the container instead of showing a
     * tab's content.
     */
    private final ObjectProperty<Boolean> mEmpty = new SimpleObjectProperty<>(this, "emptyProperty", false);
    private final ObjectProperty<Boolean> mEmptyOnActiveSelection = new SimpleObjectProperty<>(this, "emptyOnActiveSelectionProperty", false);
    private final ObservableList<DetachableTab> mTabs = FXCollections.observableArrayList();
    /**
     * Pane the selected tab's content is placed into; refreshLayout sets it to a fresh AnchorPane,
     * and any replacement must also be an AnchorPane or the listener throws.
     */
    private final ObjectProperty<Pane> mDisplayNode = new SimpleObjectProperty<>(this, "displayNodeProperty");
    private final ObservableList<String> mDefaultStyle = FXCollections.observableArrayList();
    private final ObjectProperty<SingleSelectionModel<DetachableTab>> mSelectionModel =
            new SimpleObjectProperty<>(this, "selectionModel");
    private final ReadOnlyObjectWrapper<Color> mActiveTabColor = new ReadOnlyObjectWrapper<>();
    /**
     * One shared listener instance, so setContent(DetachableTab) can detach it from every tab and
     * reattach it to the selected one only.
     */
    private final ChangeListener<Node> mContentChangeListener = (observable, oldValue, newValue) -> setContent(newValue);

    private final AnchorPane mTabHeaderPane = new AnchorPane();
    /**
     * Kept so refreshLayout can add the same buttons to each newly built TabBar.
     */
    private final List<Button> mActions = new ArrayList<>();
    private ChangeListener<Pane> mDisplayNodeListener;

    private ObjectProperty<Orientation> mOrientation;
    private TabBar mTabBar;
    private Pane mTabBarAndContentContainer;

    /**
     * Cleared once displayNodeProperty is set to a pane other than the one refreshLayout created;
     * while true, updateContent re-inserts the default pane after the empty flag is lifted.
     */
    private boolean mUsingDefaultContentPane = true;

    public DetachableTabPane() {
        // The selection model must exist before refreshLayout, which registers listeners on it.
        mSelectionModel.setValue(new TabPaneSelectionModel(this));
        getStyleClass().add(TAB_PANE_CLASS);
        // orientationProperty is created inside refreshLayout with its default value, which does
        // not fire invalidated, so the layout is built here and again only when orientation
        // changes.
        refreshLayout();
        mSelectionModel.get().selectedItemProperty().addListener((observable, oldValue, newValue) -> updateActiveColor());
        // Update active color if the tab background changes
        mTabs.addListener((ListChangeListener<DetachableTab>) c -> {
            while (c.next()) {
                for (DetachableTab tab : c.getAddedSubList()) {
                    // A tab's button may be bound after the tab is added, so the background
                    // listener is attached when the button property changes rather than at
                    // insertion.
                    tab.buttonProperty().addListener((observable, oldValue, newValue) -> {
                        newValue.backgroundProperty().addListener((o, old, n) -> updateActiveColor());
                    });
                }
            }
        });
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    /**
     * Rebuilds the children from scratch: the header pane first, then a container holding the tab
     * bar and a new default content AnchorPane. Vertical orientation uses an HBox so the bar sits
     * beside the content; otherwise a VBox stacks them.
     */
    private void refreshLayout() {
        getChildren().clear();
        // Add header pane
        getChildren().add(mTabHeaderPane);
        // Create container to hold tab bar and content area
        if (orientationProperty().get() == Orientation.VERTICAL) {
            mTabBarAndContentContainer = new HBox();
        } else {
            mTabBarAndContentContainer = new VBox();
        }

        VBox.setVgrow(mTabBarAndContentContainer, Priority.ALWAYS);
        HBox.setHgrow(mTabBarAndContentContainer, Priority.ALWAYS);

        getChildren().add(mTabBarAndContentContainer);

        // Create and add tab bar
        TabBar oldTabBar = mTabBar;
        if (mTabBar != null) {
            // Listeners are detached from the old bar before a new one is built; the old bar's
            // consume-drags flag is then copied to the new bar.
            mTabBar.removeListeners();
        }
        mTabBar = new TabBar(this);
        if (oldTabBar != null) {
            mTabBar.setConsumeTabDrags(oldTabBar.isConsumeTabDrags());
        }
        // Actions added earlier through addAction are replayed onto the new bar.
        for (Button action : mActions) {
            mTabBar.addAction(action);
        }
        mTabBarAndContentContainer.getChildren().add(mTabBar);

        // Create content area and add it to the container
        AnchorPane contentPane = new AnchorPane();
        HBox.setHgrow(contentPane, Priority.ALWAYS);
        VBox.setVgrow(contentPane, Priority.ALWAYS);
        mTabBarAndContentContainer.getChildren().add(contentPane);
        contentPane.getStyleClass().add(TAB_CONTENT_AREA_CLASS);
        // Listen for the selected index to update
        emptyProperty().addListener((observable, oldValue, newValue) -> updateContent());
        getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> updateContent());
        getTabs().addListener((ListChangeListener<DetachableTab>) c -> {
            // Make sure that a tab is always selected
            if (getSelectionModel().getSelectedIndex() < 0)  {
                // Example: adding the first tab to an empty list leaves the index at -1, so
                // select(0) picks it, unless it is a separator tab, which select skips.
                getSelectionModel().select(0);
            }
        });

        // Listen for changes to the main display node
        if (mDisplayNodeListener != null) {
            // Only the previous display-node listener is removed, so the one tied to the replaced
            // content pane no longer reacts.
            mDisplayNode.removeListener(mDisplayNodeListener);
        }
        mDisplayNodeListener = (observable, oldValue, newValue) -> {
            if (!(newValue instanceof AnchorPane)) {
                // Content is positioned with AnchorPane constraints in setAnchors, so any other
                // pane type is rejected here.
                throw new RuntimeException("DetachableTab content pane must be of type AnchorPane");
            }
            // A custom pane replaces the built-in one, which is removed from the container; the
            // custom pane itself is not added here.
            if (newValue != contentPane) {
                mTabBarAndContentContainer.getChildren().remove(contentPane);
                mUsingDefaultContentPane = false;
            }
            updateContent();
        };
        mDisplayNode.addListener(mDisplayNodeListener);
        // Set default content pane
        mDisplayNode.setValue(contentPane);
    }

    public ObservableList<DetachableTab> getTabs() {
        return mTabs;
    }

    /**
     * Answered by the current TabBar, so the result reflects the bar built by the latest
     * refreshLayout.
     */
    List<DetachableTab> getVisibleTabs() {
        return mTabBar.getVisibleTabs();
    }

    public ObservableList<String> getDefaultDetachedStylesheets() {
        return mDefaultStyle;
    }

    public int getTabBarButtonCount() {
        return mTabBar.getTabCount();
    }

    public TabBarButton getTabBarButton(int position) {
        return mTabBar.getTab(position);
    }

    public boolean isConsumeTabDrags() {
        return mTabBar.isConsumeTabDrags();
    }

    /**
     * Stored on the current TabBar; refreshLayout copies it to a replacement bar so it survives an
     * orientation change.
     */
    public void setConsumeTabDrags(boolean mConsumeTabDrags) {
        mTabBar.setConsumeTabDrags(mConsumeTabDrags);
    }

    /**
     * Does nothing when the selected index is -1 or beyond the tab list. If the empty flag is set,
     * the display pane is pulled out of the container. Otherwise the default pane is put back if
     * missing and the selected tab's content is shown.
     */
    void updateContent() {
        int selectedIndex = getSelectionModel().getSelectedIndex();
        if (selectedIndex < 0 || getTabs().size() <= selectedIndex) {
            return;
        }
        Pane contentPane = displayNodeProperty().getValue();
        if (emptyProperty().get()) {
            // The pane leaves the layout entirely, so no tab content is displayed until the flag
            // clears.
            mTabBarAndContentContainer.getChildren().remove(contentPane);
            return;
        } else if (mUsingDefaultContentPane && !mTabBarAndContentContainer.getChildren().contains(contentPane)) {
            // If we're using the default content pane and it has been removed, re-add it
            mTabBarAndContentContainer.getChildren().add(contentPane);
        }
        DetachableTab detachableTab = getTabs().get(selectedIndex);
        setContent(detachableTab);
    }

    /**
     * Only the selected tab keeps mContentChangeListener, so replacing another tab's content does
     * not swap the visible node.
     */
    private void setContent(DetachableTab tab) {
        // Remove content listeners
        for (DetachableTab tabListener : getTabs()) {
            tabListener.contentProperty().removeListener(mContentChangeListener);
        }
        // Listen for the content of the selected tab to change
        tab.contentProperty().addListener(mContentChangeListener);
        // Update current content
        setContent(tab.getContent());
    }

    /**
     * Nodes stay in the pane after first display and are toggled by visibility. A null node leaves
     * the current view untouched; otherwise the node is anchored to fill, added if absent, shown,
     * and every other child is hidden. Example: after showing tab A then tab B, the pane holds
     * both, with A invisible.
     */
    private void setContent(Node node) {
        if (node == null) {
            return;
        }
        Pane contentPane = displayNodeProperty().getValue();
        setAnchors(node);
        if (!contentPane.getChildren().contains(node)) {
            contentPane.getChildren().add(node);
        }
        node.setVisible(true);
        for (Node child : contentPane.getChildren()) {
            if (child == node) {
                continue;
            }
            child.setVisible(false);
        }
    }

    /**
     * Copies the selected tab's button background into mActiveTabColor; if no tab is selected, no
     * button is bound yet, or it has no color, the previous color is kept.
     */
    private void updateActiveColor() {
        DetachableTab selectedTab = getSelectionModel().getSelectedItem();
        if (selectedTab == null) {
            return;
        }
        TabBarButton button = selectedTab.buttonProperty().get();
        if (button == null) {
            return;
        }
        Color color = button.getBackgroundColor();
        if (color == null) {
            return;
        }
        mActiveTabColor.setValue(color);
    }

    /**
     * Adds a button to the action area of the tab bar
     * @param button Button to add
     */
    public void addAction(Button button) {
        // Stored as well as added, so the action survives refreshLayout building a new TabBar.
        mActions.add(button);
        mTabBar.addAction(button);
    }

    /**
     * Sets the header content
     * @param headerContent Content to add
     */
    public void setHeader(Node headerContent) {
        setAnchors(headerContent);
        // Clear previous children
        mTabHeaderPane.getChildren().clear();
        // Set the node and constrain it to fill the header
        mTabHeaderPane.getChildren().add(headerContent);
    }

    /**
     * Zero on all four sides stretches the node to the bounds of its parent AnchorPane.
     */
    private void setAnchors(Node node) {
        AnchorPane.setTopAnchor(node, 0d);
        AnchorPane.setRightAnchor(node, 0d);
        AnchorPane.setBottomAnchor(node, 0d);
        AnchorPane.setLeftAnchor(node, 0d);
    }

    public final ObjectProperty<Boolean> emptyProperty() {
        return mEmpty;
    }

    public final ObjectProperty<Boolean> emptyOnActiveSelection() {
        return mEmptyOnActiveSelection;
    }

    public SingleSelectionModel<DetachableTab> getSelectionModel() {
        return mSelectionModel.get();
    }

    public ObjectProperty<SingleSelectionModel<DetachableTab>> selectionModelProperty() {
        return mSelectionModel;
    }

    public final ObjectProperty<Pane> displayNodeProperty() {
        return mDisplayNode;
    }

    public final ObservableList<String> getAcceptingIds() {
        return mAcceptingIds;
    }

    public Orientation getOrientation() {
        return mOrientation.get();
    }

    public final ObjectProperty<Orientation> orientationProperty() {
        if (mOrientation == null) {
            // Created on first access; setting a new value runs invalidated, which rebuilds the
            // whole layout, including a fresh default content pane and TabBar.
            mOrientation = new StyleableObjectProperty<Orientation>(DEFAULT_ORIENTATION) {
                @Override
                public void invalidated() {
                    refreshLayout();
                }

                @Override
                public Object getBean() {
                    return DetachableTabPane.this;
                }

                @Override
                public String getName() {
                    return "orientation";
                }

                @Override
                public CssMetaData<DetachableTabPane, Orientation> getCssMetaData() {
                    return StyleableProperties.ORIENTATION;
                }
            };
        }
        return mOrientation;
    }

    public Color getActiveTabColor() {
        return mActiveTabColor.get();
    }

    public ReadOnlyObjectWrapper<Color> activeTabColorProperty() {
        return mActiveTabColor;
    }

    /**
     * Selection over the pane's tab list that refuses separator tabs and pulls too-large indices
     * back toward the end of the list.
     */
    static class TabPaneSelectionModel extends SingleSelectionModel<DetachableTab> {
        private final DetachableTabPane mTabPane;

        public TabPaneSelectionModel(DetachableTabPane tabPane) {
            mTabPane = tabPane;
        }

        @Override
        public void select(int i) {
            // A separator tab is skipped outright, leaving the current selection as it was.
            DetachableTab tab = getModelItem(i);
            if (tab != null && DetachableTab.SEPARATOR_TAB_ID.equals(tab.getId())) {
                return;
            }
            // Steps down one index at a time. Example: with 3 tabs, select(5) calls select(4),
            // then select(3), then select(2), which selects the last tab; if that tab is a
            // separator, the call ends with no change. With no tabs, select(0) goes to select(-1),
            // which ends in super.select(0).
            if (i >= getItemCount()) {
                select(i - 1);
            } else {
                // Negative indices are clamped to 0, so select(-1) with tabs present selects the
                // first tab rather than clearing the selection.
                super.select(Math.max(0, i));
            }
        }

        @Override
        protected DetachableTab getModelItem(int i) {
            ObservableList<DetachableTab> items = mTabPane.getTabs();
            // Out-of-range indices give null instead of throwing, which select relies on for its
            // separator check.
            return items != null && i >= 0 && i < items.size() ? items.get(i) : null;
        }

        @Override
        protected int getItemCount() {
            ObservableList<DetachableTab> items = mTabPane.getTabs();
            return items == null ? 0 : items.size();
        }
    }

    /**
     * CSS metadata that exposes orientation as -orientation, converted to Orientation with an
     * EnumConverter.
     */
    private static class StyleableProperties {
        private static final CssMetaData<DetachableTabPane, Orientation> ORIENTATION =
                new CssMetaData<DetachableTabPane, Orientation>("-orientation",
                        new EnumConverter<>(Orientation.class), DEFAULT_ORIENTATION) {
                    @Override
                    public boolean isSettable(DetachableTabPane node) {
                        // CSS may set orientation only while it is not bound; a null property has
                        // not been created yet and counts as settable.
                        return node.mOrientation == null || !node.mOrientation.isBound();
                    }

                    @Override
                    public StyleableProperty<Orientation> getStyleableProperty(DetachableTabPane control) {
                        // The cast holds because orientationProperty returns the
                        // StyleableObjectProperty it creates, and mOrientation is assigned nowhere
                        // else.
                        return (StyleableProperty<Orientation>) control.orientationProperty();
                    }
                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // Inherit the styleable properties from Region and add orientation
            List<CssMetaData<? extends Styleable, ?>> styleables =
                    new ArrayList<>(Region.getClassCssMetaData());
            // Region's metadata plus orientation, wrapped unmodifiable so callers of
            // getClassCssMetaData cannot alter the shared list.
            styleables.add(ORIENTATION);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }
}
