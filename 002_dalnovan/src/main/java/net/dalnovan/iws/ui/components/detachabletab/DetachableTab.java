/*
 * Holds the state of one tab shown by DetachableTabPane, mostly as observable JavaFX properties
 * plus a few plain fields. The pane listens to contentProperty to swap what it displays, and to
 * buttonProperty to follow the selected button's background colour. The button is set only through
 * bindButton, and outside callers see it read-only.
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
     * Id that marks a separator entry; DetachableTabPane's selection model declines to select a
     * tab carrying it.
     */
    public static final String SEPARATOR_TAB_ID = "separator_tab";
    private ObjectProperty<Node> mContent;
    private final ObjectProperty<ImageView> mOnImage = new SimpleObjectProperty<>();
    private final ObjectProperty<ImageView> mOffImage = new SimpleObjectProperty<>();
    private boolean mClosable;
    private final StringProperty mStringProperty = new SimpleStringProperty();
    private final StringProperty mStyleProperty = new SimpleStringProperty();
    private final ObjectProperty<Tooltip> mTooltipProperty = new SimpleObjectProperty<>();
    private String mId;
    private boolean mDraggable;
    private DetachableTabPane mHomeTabPane;
    private TabCloseListener mTabCloseListener;
    private final ReadOnlyObjectWrapper<TabBarButton> mButtonProperty = new ReadOnlyObjectWrapper<>();

    /**
     * The separator has only its id set, so it carries no content, text or images.
     */
    public static DetachableTab separatorTab() {
        DetachableTab separatorTab = new DetachableTab();
        separatorTab.setId(SEPARATOR_TAB_ID);
        return separatorTab;
    }

    public Node getContent() {
        return contentProperty().get();
    }

    public void setContent(Node content) {
        this.contentProperty().set(content);
    }

    /**
     * The property is created on first access, with this as bean and "content" as name, so
     * getContent and setContent always share the same instance.
     */
    public final ObjectProperty<Node> contentProperty() {
        if (mContent == null) {
            mContent = new SimpleObjectProperty<>(this, "content");
        }
        return mContent;
    }

    public ImageView getOnImage() {
        return mOnImage.getValue();
    }

    public ImageView getOffImage() {
        return mOffImage.getValue();
    }

    /**
     * Both images are set together, and the getters return null until this is called.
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

    /**
     * Closable and draggable are plain fields rather than properties, so changing them notifies no
     * listener.
     */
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

    public void setHomeTabPane(DetachableTabPane tabPane) {
        mHomeTabPane = tabPane;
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

    public void setDraggable(boolean dragable) {
        mDraggable = dragable;
    }

    public TabCloseListener getTabCloseListener() {
        return mTabCloseListener;
    }

    public void setTabCloseListener(TabCloseListener tabCloseListener) {
        mTabCloseListener = tabCloseListener;
    }

    /**
     * Callers get a read-only view, and only bindButton, reachable from this package and
     * subclasses, changes the value. DetachableTabPane subscribes here for each added tab to watch
     * the button's background.
     */
    public ReadOnlyObjectProperty<TabBarButton> buttonProperty() {
        return mButtonProperty.getReadOnlyProperty();
    }

    protected void bindButton(TabBarButton button) {
        mButtonProperty.setValue(button);
    }
}
