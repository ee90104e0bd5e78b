/*
 * Lays out a tab pane as a VBox: a header AnchorPane on top, then a container holding a TabBar
 * followed by an AnchorPane that shows content. The container is an HBox when orientation is
 * VERTICAL and a VBox otherwise. The tabs list feeds a single-selection model; when the selected
 * index, the empty flag or the display node changes, updateContent puts the selected tab's content
 * into the display node and hides the rest. Orientation can be styled from CSS as "-orientation",
 * and changing it rebuilds the whole layout through refreshLayout. activeTabColorProperty follows
 * the background colour of the selected tab's button.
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

    static final Orientation DEFAULT_ORIENTATION = Orientation.VERTICAL;
    private static final String TAB_PANE_CLASS = "tab-pane";
    private static final String TAB_CONTENT_AREA_CLASS = "tab-content-area";

    private final ObservableList<String> mAcceptingIds = FXCollections.observableArrayList();
    private final ObjectProperty<Boolean> mEmpty = new SimpleObjectProperty<>(this, "emptyProperty", false);
    private final ObjectProperty<Boolean> mEmptyOnActiveSelection = new SimpleObjectProperty<>(this, "emptyOnActiveSelectionProperty", false);
    private final ObservableList<DetachableTab> mTabs = FXCollections.observableArrayList();
    private final ObjectProperty<Pane> mDisplayNode = new SimpleObjectProperty<>(this, "displayNodeProperty");
    private final ObservableList<String> mDefaultStyle = FXCollections.observableArrayList();
    private final ObjectProperty<SingleSelectionModel<DetachableTab>> mSelectionModel = new SimpleObjectProperty<>(this, "selectionModel");
    private final ReadOnlyObjectWrapper<Color> mActiveTabColor = new ReadOnlyObjectWrapper<>();
    /**
     * One shared listener instance, so setContent(DetachableTab) can detach it from every tab and
     * attach it to the selected tab only.
     */
    private final ChangeListener<Node> mContentChangeListener = (observable, oldNode, newNode) -> {
        setContent(newNode);
    };

    ObjectProperty<Orientation> mOrientation;
    private final AnchorPane mTabHeaderPane = new AnchorPane();
    private final List<Button> mActions = new ArrayList<>();
    private TabBar mTabBar;
    private Pane mTabBarAndContentContainer;
    /**
     * True while the display node is the AnchorPane built by refreshLayout; updateContent re-adds
     * only that pane after an empty state has removed it.
     */
    private boolean mUsingDefaultContentPane = true;

    public DetachableTabPane() {
        // The selection model must exist before refreshLayout, because refreshLayout attaches
        // listeners to it.
        mSelectionModel.setValue(new TabPaneSelectionModel(this));
        getStyleClass().add(TAB_PANE_CLASS);
        refreshLayout();
        (mSelectionModel.get()).selectedItemProperty().addListener((observable, oldTab, newTab) -> updateActiveColor());
        // For each added tab, watch for its button being bound, and then that button's background,
        // so recolouring the selected button updates the active colour.
        mTabs.addListener((ListChangeListener<? super DetachableTab>) change -> {
            while (change.next()) {
                change.getAddedSubList().forEach(tab -> {
                    tab.buttonProperty().addListener((observable, oldButton, newButton) -> {
                        newButton.backgroundProperty().addListener((background, oldBackground, newBackground) -> updateActiveColor());
                    });
                });
            }
        });
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    final void refreshLayout() {
        // Rebuilds from scratch: the header pane is re-added, and a new container and TabBar
        // replace the old ones.
        getChildren().clear();
        getChildren().add(mTabHeaderPane);
        // Calling orientationProperty here creates the property on the first layout with a
        // VERTICAL default, so getOrientation returns non-null after construction.
        if (orientationProperty().get() == Orientation.VERTICAL) {
            mTabBarAndContentContainer = new HBox();
        } else {
            mTabBarAndContentContainer = new VBox();
        }
        VBox.setVgrow(mTabBarAndContentContainer, Priority.ALWAYS);
        HBox.setHgrow(mTabBarAndContentContainer, Priority.ALWAYS);
        getChildren().add(mTabBarAndContentContainer);

        // The old bar's drag-consume setting is copied over and its listeners are removed before
        // it is dropped.
        TabBar oldTabBar = mTabBar;
        if (mTabBar != null) {
            mTabBar.removeListeners();
        }
        mTabBar = new TabBar(this);
        if (oldTabBar != null) {
            mTabBar.setConsumeTabDrags(oldTabBar.isConsumeTabDrags());
        }
        // Actions are kept in mActions so that each rebuilt TabBar gets the same buttons.
        for (Button action : mActions) {
            mTabBar.addAction(action);
        }
        mTabBarAndContentContainer.getChildren().add(mTabBar);
        AnchorPane mContentPane = new AnchorPane();
        HBox.setHgrow(mContentPane, Priority.ALWAYS);
        VBox.setVgrow(mContentPane, Priority.ALWAYS);
        mTabBarAndContentContainer.getChildren().add(mContentPane);
        mContentPane.getStyleClass().add(TAB_CONTENT_AREA_CLASS);

        emptyProperty().addListener((observable, oldValue, newValue) -> updateContent());
        getSelectionModel().selectedIndexProperty().addListener((observable, oldIndex, newIndex) -> updateContent());
        getTabs().addListener((ListChangeListener<? super DetachableTab>) change -> {
            // Whenever the tab list changes while nothing is selected, index 0 is tried; the
            // selection model steps back from indices past the end and declines a separator.
            if (getSelectionModel().getSelectedIndex() < 0) {
                getSelectionModel().select(0);
            }
        });
        mDisplayNode.addListener((observable, oldPane, newPane) -> {
            // setAnchors positions content with AnchorPane constraints, so any other pane type is
            // rejected.
            if (!(newPane instanceof AnchorPane)) {
                throw new RuntimeException("DetachableTab content pane must be of type AnchorPane");
            }
            if (newPane != mContentPane) {
                // If the content pane was not the default, then the default should be removed
                // from the container and no longer be used
                mTabBarAndContentContainer.getChildren().remove(mContentPane);
                mUsingDefaultContentPane = false;
            }
            updateContent();
        });
        // Setting the new default pane fires the change listener, which calls updateContent; the
        // flag is then set true because this pane is the default.
        mDisplayNode.setValue(mContentPane);
        mUsingDefaultContentPane = true;
    }

    public ObservableList<DetachableTab> getTabs() {
        return mTabs;
    }

    List<DetachableTab> getVisibleTabs() {
        return mTabBar.getVisibleTabs();
    }

    public ObservableList<String> getDefaultDetachedStylesheets() {
        return mDefaultStyle;
    }

    public int getTabBarButtonCount() {
        return mTabBar.getTabCount();
    }

    public TabBarButton getTabBarButton(int index) {
        return mTabBar.getTab(index);
    }

    public boolean isConsumeTabDrags() {
        return mTabBar.isConsumeTabDrags();
    }

    /**
     * Sets whether drag events on the tab bar are consumed.
     * @param yesOrNo True if the event should be consumed.
     */
    public void setConsumeTabDrags(boolean yesOrNo) {
        mTabBar.setConsumeTabDrags(yesOrNo);
    }

    void updateContent() {
        // Nothing is shown until the selection is valid: a negative index, or one at or past the
        // tab count, returns early.
        int selectedIndex = getSelectionModel().getSelectedIndex();
        if (selectedIndex < 0) {
            return;
        }
        if (getTabs().size() <= selectedIndex) {
            return;
        }
        Pane displayNode = displayNodeProperty().getValue();

        // In the empty state the display node is taken out of the container, so only the tab bar
        // remains.
        if (emptyProperty().get()) {
            mTabBarAndContentContainer.getChildren().remove(displayNode);
            return;
        }
        // A custom display node is not added here; only the default pane is put back after an
        // empty state removed it.
        if (mUsingDefaultContentPane && !mTabBarAndContentContainer.getChildren().contains(displayNode)) {
            mTabBarAndContentContainer.getChildren().add(displayNode);
        }
        setContent(getTabs().get(selectedIndex));
    }

    private void setContent(DetachableTab tab) {
        // Detaching from all tabs first means content changes on previously selected tabs no
        // longer reach setContent(Node).
        for (DetachableTab tab1 : getTabs()) {
            tab1.contentProperty().removeListener(mContentChangeListener);
        }
        tab.contentProperty().addListener(mContentChangeListener);
        setContent(tab.getContent());
    }

    private void setContent(Node content) {
        // Null content leaves the current children and their visibility unchanged.
        if (content == null) {
            return;
        }
        Pane displayNode = displayNodeProperty().getValue();
        setAnchors(content);
        // Content from earlier selections stays in the display node and is only hidden, so
        // switching back just flips visibility.
        if (!displayNode.getChildren().contains(content)) {
            displayNode.getChildren().add(content);
        }
        for (Node child : displayNode.getChildren()) {
            if (child != content) {
                child.setVisible(false);
            }
        }
        content.setVisible(true);
    }

    private void updateActiveColor() {
        // If there is no selection, no bound button or no colour, the previous active colour is
        // kept.
        DetachableTab selectedTab = getSelectionModel().getSelectedItem();
        if (selectedTab == null) {
            return;
        }
        TabBarButton tabBarButton = selectedTab.buttonProperty().get();
        if (tabBarButton == null) {
            return;
        }
        Color color = tabBarButton.getBackgroundColor();
        if (color == null) {
            return;
        }
        mActiveTabColor.setValue(color);
    }

    public void addAction(Button node) {
        // The button is stored as well as added, so refreshLayout can restore it on the rebuilt
        // bar.
        mActions.add(node);
        mTabBar.addAction(node);
    }

    public void setHeader(Node header) {
        // The header replaces any previous one and is anchored to all four edges of the header
        // pane.
        setAnchors(header);
        mTabHeaderPane.getChildren().clear();
        mTabHeaderPane.getChildren().add(header);
    }

    private void setAnchors(Node content) {
        AnchorPane.setTopAnchor(content, 0.0);
        AnchorPane.setRightAnchor(content, 0.0);
        AnchorPane.setBottomAnchor(content, 0.0);
        AnchorPane.setLeftAnchor(content, 0.0);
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
            mOrientation = new StyleableObjectProperty<Orientation>(DEFAULT_ORIENTATION) {
                @Override
                public void invalidated() {
                    // Any orientation change, whether from code or from CSS, rebuilds the layout.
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
                public CssMetaData<DetachableTabPane,Orientation> getCssMetaData() {
                    return StyleableProperties.ORIENTATION;
                }
            };
        }
        return mOrientation;
    }

    public Color getActiveTabColor() {
        return mActiveTabColor.get();
    }

    /**
     * This Color only tracks the color of the currently selected tab.
     * @return The active tab color
     */
    public ReadOnlyObjectWrapper<Color> activeTabColorProperty() {
        return mActiveTabColor;
    }

    static final class StyleableProperties {
        static final CssMetaData<DetachableTabPane,Orientation> ORIENTATION = new CssMetaData<DetachableTabPane,Orientation>(
                "-orientation",
                new EnumConverter<>(Orientation.class),
                DEFAULT_ORIENTATION) {

            @Override
            public boolean isSettable(DetachableTabPane node) {
                // CSS may set orientation unless the property is bound.
                return node.mOrientation == null || !node.mOrientation.isBound();
            }

            @Override
            public StyleableProperty<Orientation> getStyleableProperty(DetachableTabPane node) {
                return (StyleableProperty<Orientation>)node.orientationProperty();
            }
        };

        static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // start from the Region metadata and add the orientation
            List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Region.getClassCssMetaData());
            styleables.add(ORIENTATION);
            // This list holds Region's metadata plus ORIENTATION, and it is what
            // getClassCssMetaData and getCssMetaData return.
            STYLEABLES = Collections.unmodifiableList(styleables);
        }

        private StyleableProperties() {}
    }

    static class TabPaneSelectionModel extends SingleSelectionModel<DetachableTab> {
        private final DetachableTabPane mTabPane;

        public TabPaneSelectionModel(DetachableTabPane tabPane) {
            mTabPane = tabPane;
        }

        @Override
        public void select(int index) {
            // With three tabs, select(5) recurses through select(4) and select(3) to select(2),
            // which selects the last tab, unless that tab is the separator, in which case nothing
            // changes. A negative index such as -2 becomes super.select(0).
            DetachableTab model = getModelItem(index);
            // The separator tab is never selected
            if (model != null &&
                    DetachableTab.SEPARATOR_TAB_ID.equals(model.getId())) {
                return;
            }
            if ((index >= getItemCount())) {
                select(index - 1);
            } else {
                super.select(Math.max(0,index));
            }
        }

        @Override
        protected DetachableTab getModelItem(int index) {
            final ObservableList<DetachableTab> tabs = mTabPane.getTabs();
            if (tabs == null) {
                return null;
            }
            if (index < 0 || index >= tabs.size()) {
                return null;
            }
            return tabs.get(index);
        }

        @Override protected int getItemCount() {
            final ObservableList<DetachableTab> tabs = mTabPane.getTabs();
            return tabs == null ? 0 : tabs.size();
        }
    }
}
