/*
 * Holds the state of one tab shown by a DetachableTabPane: an observable content node, label text,
 * style, tooltip, a pair of on/off images, and plain flags for closing and dragging, plus the pane
 * it belongs to. The pane reads the content property to fill its display area. It listens to the
 * read-only button property to follow that button's background color. Tabs whose id equals
 * SEPARATOR_TAB_ID are skipped by the pane selection model's select(int).
 */
package net.dalnovan.iws.ui.components.detachabletab;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

public class DetachableTab {
    /**
     * Marker id checked by DetachableTabPane.TabPaneSelectionModel.select, which ignores a request
     * for a tab carrying it.
     */
    public static final String SEPARATOR_TAB_ID = "separator_tab";

    /**
     * Builds a tab tagged only by the separator id; with no content set, the pane's
     * setContent(Node) has nothing to show for it.
     */
    public static DetachableTab separatorTab() {
        DetachableTab tab = new DetachableTab();
        tab.setId(SEPARATOR_TAB_ID);
        return tab;
    }

    private final ObjectProperty<ImageView> mOnImage = new SimpleObjectProperty<>();
    private final ObjectProperty<ImageView> mOffImage = new SimpleObjectProperty<>();
    private final StringProperty mStringProperty = new SimpleStringProperty();
    private final StringProperty mStyleProperty = new SimpleStringProperty();
    private final ObjectProperty<Tooltip> mTooltipProperty = new SimpleObjectProperty<>();
    /**
     * Writable only inside this class through bindButton; other callers get the read-only view
     * from buttonProperty.
     */
    private final ReadOnlyObjectWrapper<TabBarButton> mButtonProperty = new ReadOnlyObjectWrapper<>();
    private boolean mClosable;
    /**
     * Created lazily by contentProperty, so it stays null until content is first read or written.
     */
    private ObjectProperty<Node> mContent;
    private DetachableTabPane mHomeTabPane;
    private String mId;
    private boolean mDraggable;
    private TabCloseListener mTabCloseListener;

    public Node getContent() {
        return contentProperty().get();
    }

    public void setContent(Node content) {
        contentProperty().set(content);
    }

    /**
     * DetachableTabPane attaches its change listener here, so replacing the selected tab's content
     * updates the display.
     */
    public final ObjectProperty<Node> contentProperty() {
        if (mContent == null) {
            mContent = new SimpleObjectProperty<>(this, "content");
        }
        return mContent;
    }

    public ImageView getOnImage() { return mOnImage.getValue(); }

    public ImageView getOffImage() {
        return mOffImage.getValue();
    }

    /**
     * Sets both images together; getOnImage and getOffImage read them back independently.
     */
    public void setImage(ImageView onImage, ImageView offImage) {
        mOnImage.setValue(onImage);
        mOffImage.setValue(offImage);
    }

    public ObjectProperty<ImageView> onImageProperty() {
        return mOnImage;
    }

    public ObjectProperty<ImageView> offImageProperty() {
        return mOffImage;
    }

    public boolean isClosable() {
        return mClosable;
    }

    public void setClosable(boolean closable) {
        mClosable = closable;
    }

    public StringProperty textProperty() {
        return mStringProperty;
    }

    public DetachableTabPane getHomeTabPane() {
        return mHomeTabPane;
    }

    public void setHomeTabPane(DetachableTabPane homeTabPane) {
        mHomeTabPane = homeTabPane;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public StringProperty styleProperty() {
        return mStyleProperty;
    }

    public ObjectProperty<Tooltip> tooltipProperty() {
        return mTooltipProperty;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        this.mDraggable = draggable;
    }

    public TabCloseListener getTabCloseListener() {
        return mTabCloseListener;
    }

    public void setTabCloseListener(TabCloseListener mTabCloseListener) {
        this.mTabCloseListener = mTabCloseListener;
    }

    /**
     * DetachableTabPane listens here and, once a button arrives, follows its background to
     * recompute the pane's active tab color.
     */
    public ReadOnlyObjectProperty<TabBarButton> buttonProperty() { return mButtonProperty.getReadOnlyProperty(); }

    /**
     * Setting a different button fires buttonProperty listeners, which is how the pane learns
     * which button to watch.
     */
    protected void bindButton(TabBarButton tabBarButton) {
        mButtonProperty.setValue(tabBarButton);
    }

}
