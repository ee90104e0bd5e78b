package net.dalnovan.iws.ui.components.detachabletab;

import java.util.List;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.ui.components.Orientation;

/**
 * An extension of {@link ToggleButton} that contains references to its original content and orientation.
 */
public class TabBarButton extends ToggleButton {
    /**
     * Amount of pixels that you have to move the cursor to trigger a drag event.
     */
    public static final int DRAG_PIXEL_LEEWAY = 10;

    private static final String TAB_HORIZONTAL_CLASS = "tab-horizontal";
    private static final String TAB_VERTICAL_CLASS = "tab-vertical";
    private static final String TAB_CLOSE_BUTTON = "tab-close-button";

    private static final String TAB_HORIZONTAL_CONTENT_CLASS = "tab-horizontal-content";
    private static final String TAB_VERTICAL_CONTENT_CLASS = "tab-vertical-content";

    private static final String TAB_HORIZONTAL_SEPARATOR = "tab-horizontal-separator";
    private static final String TAB_VERTICAL_SEPARATOR = "tab-vertical-separator";

    private static final PseudoClass TAB_SELECTED_CLASS = PseudoClass.getPseudoClass("selected");

    private final DetachableTab mDetachableTab;
    private final Orientation mOrientation;
    private CloseListener mCloseListener;
    private boolean mDragging;
    private MouseEvent mMouseEventOriginator;

    /**
     * Creates a tab bar button for a given {@link DetachableTab} and {@link Orientation}.
     *
     * @param detachableTab the original detachable tab
     * @param orientation the orientation
     */
    public TabBarButton(DetachableTab detachableTab, Orientation orientation) {
        mDetachableTab = detachableTab;
        mDetachableTab.bindButton(this);
        mOrientation = orientation;

        // A tab whose id is "separator_tab" is drawn as a plain separator. It gets the separator
        // style class instead of the tab class, and the listener and layout code check the same
        // id.
        if ("separator_tab".equals(mDetachableTab.getId())) {
            getStyleClass().add(mOrientation == Orientation.VERTICAL ? TAB_VERTICAL_SEPARATOR : TAB_HORIZONTAL_SEPARATOR);
        }
        else {
            getStyleClass().add(mOrientation == Orientation.VERTICAL ? TAB_VERTICAL_CLASS : TAB_HORIZONTAL_CLASS);
        }

        // The selection is cleared before the first layoutGraphic, so the first graphic built uses
        // the off image.
        setSelected(false);

        initializeListeners();
        layoutGraphic();

        // Each image or background change rebuilds the whole graphic. The shown image depends on
        // selection, and the close icon depends on the background colour.
        detachableTab.onImageProperty().addListener(((observable, oldValue, newValue) -> layoutGraphic()));
        detachableTab.offImageProperty().addListener(((observable, oldValue, newValue) -> layoutGraphic()));

        backgroundProperty().addListener(((observable, oldValue, newValue) -> layoutGraphic()));
    }

    /**
     * A simple check to see if the event should be consumed and be interpreted as a drag event.
     *
     * @param originator the original mouse event
     * @param event the other mouse event to compare
     * @return true if the mouse positions differ by more than {@link #DRAG_PIXEL_LEEWAY}
     */
    private static boolean shouldConsumeDrag(MouseEvent originator, MouseEvent event) {
        // Each axis is tested in both directions against the leeway. A move of exactly 10 pixels
        // does not start a drag, but 10.5 pixels on either axis does.
        return originator.getScreenX() - event.getScreenX() > DRAG_PIXEL_LEEWAY
                || event.getScreenX() - originator.getScreenX() > DRAG_PIXEL_LEEWAY
                || originator.getScreenY() - event.getScreenY() > DRAG_PIXEL_LEEWAY
                || event.getScreenY() - originator.getScreenY() > DRAG_PIXEL_LEEWAY;
    }

    /**
     * A simple check if the text on a {@link DetachableTab} is valid.
     *
     * @param text the text to check
     * @return true if the text has content
     */
    private static boolean isTextValid(final String text) {
        return (text != null && !text.isEmpty());
    }

    /**
     * Initializes all on action type listeners on this tab bar button.
     */
    private void initializeListeners() {
        // Separator tabs get no selection, drag, style binding or tooltip handling.
        if ("separator_tab".equals(mDetachableTab.getId())) return;

        // The pseudo class is refreshed only on action. setTabSelected changes the selection
        // without updating it.
        setOnAction(action -> pseudoClassStateChanged(TAB_SELECTED_CLASS, isSelected()));
        setOnMouseDragged(event -> {
            if (!mDetachableTab.isDraggable()) return;
            // Keep the position of the first drag event so that we have a pixel leeway.
            if (mMouseEventOriginator == null) mMouseEventOriginator = event;
            // Once dragging has started, every later move is forwarded, even if the cursor comes
            // back inside the leeway.
            if (!mDragging && !shouldConsumeDrag(mMouseEventOriginator, event)) return;

            // The button is unmanaged and hidden so the tab bar lays out as if it were absent
            // while it is being dragged.
            setManaged(false);
            setVisible(false);

            mDragging = true;
            TabBarNotifier.notifyDrag(this, event);
        });
        // Only a release that ends a real drag restores the button and notifies listeners. A plain
        // click only clears the originator.
        setOnMouseReleased(event -> {
            if (mDragging) {
                setManaged(true);
                setVisible(true);

                mDragging = false;
                TabBarNotifier.notifyDragComplete(this, event);
            }
            // Clearing the originator makes the next drag measure its leeway from its own
            // first move.
            mMouseEventOriginator = null;
        });

        // Because the style is bound, calling setStyle on this button would throw. Change the
        // tab's style instead.
        styleProperty().bind(mDetachableTab.styleProperty());

        setOnMouseEntered(event -> TooltipDisplayer.notifyMouseEntered(this, event));
        setOnMouseMoved(event -> TooltipDisplayer.notifyMouseMoved(this, event));
        setOnMouseExited(event -> TooltipDisplayer.notifyMouseExited(this, event));
    }

    /**
     * The original creation parameters for this content.
     * @return the original {@link DetachableTab}
     */
    public DetachableTab getContent() {
        return mDetachableTab;
    }

    /**
     * Selects if this tab bar button is in a selected state.
     * @param selected true to set as selected
     */
    public void setTabSelected(boolean selected) {
        setSelected(selected);
        layoutGraphic();
    }

    /**
     * Sets the {@link CloseListener} for this tab bar button.
     * @param listener the close listener
     */
    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Lays out the graphic based on the {@link Orientation} of this tab bar button.
     */
    private void layoutGraphic() {
        if (mOrientation == Orientation.HORIZONTAL) {
            layoutGraphicHorizontal();
        }
        else {
            layoutGraphicVertical();
        }
    }

    /**
     * Lays out the {@link Orientation#VERTICAL} version of the graphic.
     */
    private void layoutGraphicVertical() {
        // A new container is built on every call, so the graphic always reflects the current
        // selection and images.
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        vBox.getStyleClass().add(TAB_VERTICAL_CONTENT_CLASS);

        if ("separator_tab".equals(mDetachableTab.getId())) {
            Separator separator = new Separator();
            separator.getStyleClass().add(TAB_VERTICAL_SEPARATOR);

            vBox.getChildren().add(separator);
        }
        else {
            ImageView imageView;
            if (isSelected())
                imageView = mDetachableTab.getOnImage();
            else
                imageView = mDetachableTab.getOffImage();
            vBox.getChildren().add(imageView);
        }
        setGraphic(vBox);
    }

    /**
     * Lays out the {@link Orientation#HORIZONTAL} version of the graphic.
     */
    private void layoutGraphicHorizontal() {
        // A new container is built on every call. The label, icon and close-button variant are
        // chosen from the state at that moment.
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER);
        hBox.getStyleClass().add(TAB_HORIZONTAL_CONTENT_CLASS);

        if ("separator_tab".equals(mDetachableTab.getId())) {
            Separator separator = new Separator();
            separator.getStyleClass().add(TAB_HORIZONTAL_SEPARATOR);

            hBox.getChildren().add(separator);
        }
        else {
            ImageView imageView;
            if (isSelected())
                imageView = mDetachableTab.getOnImage();
            else
                imageView = mDetachableTab.getOffImage();
            hBox.getChildren().add(imageView);

            // The label is added only if the text is non-empty at layout time. A tab that starts
            // with empty text gets no label until the next rebuild.
            if (isTextValid(mDetachableTab.textProperty().get())) {
                Label label = new Label();
                label.textProperty().bind(mDetachableTab.textProperty());
                label.textFillProperty().bind(textFillProperty());
                label.fontProperty().bind(fontProperty());
                label.styleProperty().bind(mDetachableTab.styleProperty());
                hBox.getChildren().add(label);
            }

            if (mDetachableTab.isClosable()) {
                Button button = new Button();
                button.getStyleClass().add(TAB_CLOSE_BUTTON);
                button.setOnAction(action -> {
                    // The button's own close listener runs before the tab's close listener. Either
                    // may be null.
                    if (mCloseListener != null) mCloseListener.onCloseClicked();
                    if (mDetachableTab.getTabCloseListener() != null) mDetachableTab.getTabCloseListener().onTabClosed();
                });

                Color color = getBackgroundColor();
                ImageView close;
                // The dark close icon is used only when the first background fill is a colour that
                // ColorUtil.useDark accepts. Otherwise the light icon is used.
                if (color != null && ColorUtil.useDark(color)) {
                    close = new ImageView(new Image("/images/button/tab_close_dark.png"));
                }
                else {
                    close = new ImageView(new Image("/images/button/tab_close_light.png"));
                }
                close.setPreserveRatio(true);
                // The icon is scaled to 12 px high with its aspect ratio kept.
                close.setFitHeight(12);

                button.setGraphic(close);
                hBox.getChildren().add(button);
            }
        }
        setGraphic(hBox);
    }

    /**
     * Returns the first background fill, or null when there is no background or no fills. The cast
     * expects that fill to be a Color; any other Paint makes it throw.
     */
    public Color getBackgroundColor() {
        Background background = getBackground();
        if (background == null) {
            return null;
        }
        List<BackgroundFill> fillList = background.getFills();
        if (fillList != null && fillList.size() > 0) {
            return (Color) fillList.get(0).getFill();
        }
        return null;
    }

    /**
     * A listener that is notified when the close button of a tab bar button is clicked.
     */
    public interface CloseListener {
        /**
         * Called when the close button is clicked.
         */
        void onCloseClicked();
    }
}
