/*
 * A JavaFX pane that shows a list of ReorderableItem nodes in a horizontal or vertical box inside
 * a scroll pane and lets the user drag an item to a new position. The observable item list sets
 * the order: its listener calls syncTabs, which refills the box and routes each node's
 * mouse-dragged and mouse-released events to onMove and onComplete. A drag is recorded on its
 * first event and becomes active once the pointer has moved more than ten pixels. While active,
 * the node is hidden, a placeholder marks the target slot and a snapshot overlay follows the
 * pointer. On release the item moves in both the list and the box, and the orientation is a
 * CSS-styleable property whose change rebuilds the box.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.WritableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.EnumConverter;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.iws.ui.components.Orientation;
import net.dalnovan.iws.ui.FxUtils;

public class ReorderableListPane extends AnchorPane {

    /**
     * Pixels of slack added around bounds during hit testing, so the pointer can stray slightly
     * outside a node or the bar and still count as over it.
     */
    private static final double STICKY_TAB_BAR_PADDING = 20.0;
    final static Orientation DEFAULT_ORIENTATION = Orientation.VERTICAL;
    private static final String REORDERABLE_PANE = "reorderable-pane";
    /**
     * A drag becomes active only when the pointer has moved strictly more than this many screen
     * pixels on either axis from the first drag event.
     */
    private static final int DRAG_PIXEL_LEEWAY = 10;

    /**
     * Sets the display order: any change rebuilds the box through syncTabs, unless mPauseListener
     * is set.
     */
    private ObservableList<ReorderableItem> mItems = FXCollections.observableArrayList();

    /**
     * StackPane that holds the item box and, during a drag, the overlay pane stacked on top of it.
     */
    private Pane mTabBoxStack;
    private ScrollPane mScrollPane;
    /**
     * Recreated by each refreshLayout, so a reference taken before an orientation change points to
     * a detached box.
     */
    private Pane mContainer;
    /**
     * Set by onComplete while it edits the list and the box itself, so the listener does not
     * rebuild the children halfway through the move.
     */
    private boolean mPauseListener = false;

    ObjectProperty<Orientation> mOrientation;

    /**
     * Reset to -1 whenever a new placeholder is built, so the first position computed always
     * inserts it.
     */
    private int mPreviousPlaceholderPosition;
    private Node mPlaceholderDragPaneContent;
    private Pane mPlaceholderPane;
    private Pane mPlaceholderDragPane;
    /**
     * The first drag event of a gesture, used as the origin for the movement threshold; it is null
     * between gestures.
     */
    private MouseEvent mOriginatorMouseEvent;
    /**
     * True from the moment the threshold is exceeded until release.
     */
    private boolean mConsuming;
    /**
     * Time in epoch milliseconds before which a new gesture is not recorded.
     */
    private long mCoolDownMilli = 0;

    public ReorderableListPane() {
        this.mScrollPane = new ScrollPane();
        mScrollPane.setStyle("-fx-background-color: transparent");
        setAnchors(mScrollPane);
        getChildren().add(mScrollPane);

        this.mTabBoxStack = new StackPane();
        mTabBoxStack.setStyle("-fx-background-color: transparent");
        mScrollPane.setContent(mTabBoxStack);

        // refreshLayout creates the first box; it must run before anything calls syncTabs, because
        // syncTabs reads mContainer.
        refreshLayout();
        mItems.addListener((ListChangeListener<ReorderableItem>) c -> {
            if (mPauseListener) {
                return;
            }
            syncTabs();
        });
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return ReorderableListPane.StyleableProperties.STYLEABLES;
    }

    public ObservableList<ReorderableItem> getItems() {
        return mItems;
    }

    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return ReorderableListPane.getClassCssMetaData();
    }

    /**
     * Turns the node's offset into a fraction of the scrollable range (content size minus viewport
     * size) and maps it onto the scroll pane's range. Example: content 1000 high, viewport 400,
     * node at y 300, vmin 0, vmax 1 gives 300 / 600 = 0.5, which scrolls the top of the view to
     * 300. Nodes not in the box are ignored.
     */
    public void scrollTo(final Node nodeToScrollTo) {
        if (!mContainer.getChildren().contains(nodeToScrollTo)) {
            return;
        }

        double vmin = mScrollPane.getVmin();
        double vmax = mScrollPane.getVmax();
        double hmin = mScrollPane.getHmin();
        double hmax = mScrollPane.getHmax();

        Bounds nB = nodeToScrollTo.getBoundsInParent();
        Bounds lB = mContainer.getLayoutBounds();
        Bounds vB = mScrollPane.getViewportBounds();

        double hValue = nB.getMinX() / (lB.getWidth() - vB.getWidth());
        double vValue = nB.getMinY() / (lB.getHeight() - vB.getHeight());

        // A node that reaches the end of the content and fits in the viewport snaps to the maximum
        // value, so the node is shown whole.
        if (nB.getMinX() + nB.getWidth() >= lB.getWidth() && nB.getWidth() <= vB.getWidth()) {
            hValue = hmax;
        }

        if (nB.getMinY() + nB.getHeight() >= lB.getHeight() && nB.getHeight() <= vB.getHeight()) {
            vValue = vmax;
        }

        mScrollPane.setVvalue(vmin + (vmax - vmin) * vValue);
        mScrollPane.setHvalue(hmin + (hmax - hmin) * hValue);
    }

    /**
     * Returns false for nodes not in the box; otherwise it checks whether the node's bounds in
     * scene coordinates lie inside the rectangle computed for the scroll pane.
     */
    public boolean isFullyVisible(final Node nodeToCheck) {
        if (!mContainer.getChildren().contains(nodeToCheck)) {
            return false;
        }

        Bounds sB = mScrollPane.localToScene(mScrollPane.getBoundsInParent());

        return sB.contains(nodeToCheck.localToScene(nodeToCheck.getBoundsInLocal()));
    }

    /**
     * This builds a fresh container for the current orientation, refills it from the items and
     * replaces everything in the stack, including any drag overlay. It runs from the constructor
     * and whenever the orientation changes.
     */
    final void refreshLayout() {
        if (getOrientation() == Orientation.HORIZONTAL) {
            mContainer = new HBox();
        } else {
            mContainer = new VBox();
        }

        mContainer.getStyleClass().add(REORDERABLE_PANE);
        mTabBoxStack.getChildren().clear();
        mTabBoxStack.getChildren().add(mContainer);
        // The new box is empty, so the size check in syncTabs fails unless there are no items, and
        // every node is re-added with its handlers.
        syncTabs();
    }

    /**
     * Handles every drag event of an item. The first event only records the origin, later events
     * are ignored until the threshold is passed, and from then on each event moves the placeholder
     * and the overlay.
     */
    protected void onMove(ReorderableItem tab, MouseEvent mouseEvent) {
        if (mOriginatorMouseEvent == null) {
            // During the cool-down after a drop, no origin is recorded, so no drag can start.
            if (mCoolDownMilli < System.currentTimeMillis()) {
                mOriginatorMouseEvent = mouseEvent;
            }
            return;
        }
        // Once active, the drag stays active, even if the pointer returns to within the leeway.
        if (mConsuming || shouldConsumeDrag(mOriginatorMouseEvent, mouseEvent)) {
            mConsuming = true;
        } else {
            return;
        }
        // The node stays a child of the box but is unmanaged and hidden, so the box lays out
        // without it and the placeholder takes its space.
        tab.getNode().setManaged(false);
        tab.getNode().setVisible(false);

        Window window = getScene().getWindow();
        if (window instanceof Stage) {
            ((Stage)window).toFront();
        }
        // The first active event builds the placeholder and the overlay. The placeholder holds an
        // invisible snapshot, which gives it the item's size, and the overlay pane holds a visible
        // copy stacked above the box.
        if (mPlaceholderPane == null) {
            VBox placeholderPane = new VBox();
            placeholderPane.setAlignment(Pos.CENTER);
            mPreviousPlaceholderPosition = -1;
            mPlaceholderPane = placeholderPane;

            ImageView imageView = new ImageView(FxUtils.snapshot(tab.getNode()));
            imageView.setVisible(false);
            mPlaceholderPane.getChildren().add(imageView);

            mPlaceholderDragPane = new Pane();
            mTabBoxStack.getChildren().add(mPlaceholderDragPane);
            mPlaceholderDragPaneContent = new ImageView(FxUtils.snapshot(tab.getNode()));
            mPlaceholderDragPane.getChildren().add(mPlaceholderDragPaneContent);
        }

        // The placeholder is reinserted only when its slot changes, so the box is not relaid on
        // every pointer move.
        int newPosition = getPositionFromMousePoint(new Point2D(mouseEvent.getScreenX(), mouseEvent.getScreenY()));
        if (mPreviousPlaceholderPosition != newPosition) {
            mPreviousPlaceholderPosition = newPosition;
            mContainer.getChildren().remove(mPlaceholderPane);
            mContainer.getChildren().add(newPosition, mPlaceholderPane);
        }

        layoutTabDragAnimation(mouseEvent);
    }

    /**
     * Clearing the origin on every release means a plain click, which never passed the threshold,
     * only resets state and returns.
     */
    protected void onComplete(ReorderableItem tab, MouseEvent e) {
        mOriginatorMouseEvent = null;
        if (!mConsuming) {
            return;
        }
        mConsuming = false;
        tab.getNode().setManaged(true);
        tab.getNode().setVisible(true);

        // Both the placeholder and the hidden node are still children here. If the placeholder
        // comes after the node, removing the node shifts it down by one. Example: children A, B
        // (dragged), C, P give placeholder 3 and old 1, so new is 2, and items A, B, C become A,
        // C, B.
        int newPosition = getPositionOfNode(mPlaceholderPane);
        int oldPosition = getPositionOfNode(tab.getNode());

        if (oldPosition >= 0) {
            newPosition = newPosition > oldPosition ? newPosition - 1 : newPosition;
        }

        // A missing placeholder yields -1, and this clamps it to the front.
        newPosition = Math.max(newPosition, 0);

        mPauseListener = true;
        getItems().remove(tab);
        getItems().add(newPosition, tab);

        // Moving the node in the box by hand makes its children match the new item order once the
        // placeholder is removed, so the following syncTabs finds the same order and returns
        // early.
        mContainer.getChildren().remove(tab.getNode());
        mContainer.getChildren().add(newPosition, tab.getNode());

        mPauseListener = false;
        removePlaceholderPane();
        syncTabs();
        // Short pause before a new drag can start
        mCoolDownMilli = System.currentTimeMillis() + 650;
    }

    /**
     * Compares screen coordinates on each axis in both directions. Example: start (100, 100) and
     * current (108, 111) return true because the y distance 11 exceeds 10.
     */
    private boolean shouldConsumeDrag(MouseEvent start, MouseEvent stop) {
        boolean should = start.getScreenX() - stop.getScreenX() > DRAG_PIXEL_LEEWAY ||
                stop.getScreenX() - start.getScreenX() > DRAG_PIXEL_LEEWAY ||
                start.getScreenY() - stop.getScreenY() > DRAG_PIXEL_LEEWAY ||
                stop.getScreenY() - start.getScreenY() > DRAG_PIXEL_LEEWAY;

        return should;
    }

    private void removeTab(Node tabBox) {
        mContainer.getChildren().remove(tabBox);
    }

    /**
     * Safe to call with no drag in progress; it detaches the placeholder from the box and the
     * overlay from the stack and clears both fields.
     */
    protected void removePlaceholderPane() {
        if (mPlaceholderPane != null) {
            removeTab(mPlaceholderPane);
            mPlaceholderPane = null;
        }

        if (mPlaceholderDragPane != null) {
            mTabBoxStack.getChildren().remove(mPlaceholderDragPane);
            mPlaceholderDragPane = null;
        }
    }

    /**
     * Compares the box children to the item nodes by identity and position. Only when they differ
     * does it clear the box, re-add every item node in list order and replace each node's dragged
     * and released handlers.
     */
    private void syncTabs() {
        boolean sameOrder = getItems().size() == mContainer.getChildren().size();
        if (sameOrder) {
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).getNode() != mContainer.getChildren().get(i)) {
                    sameOrder = false;
                    break;
                }
            }
        }

        if (sameOrder) {
            return;
        }
        mContainer.getChildren().clear();

        for (final ReorderableItem tab : getItems()) {
            tab.getNode().setOnMouseDragged(event -> onMove(tab, event));
            tab.getNode().setOnMouseReleased(event -> onComplete(tab, event));
            mContainer.getChildren().add(tab.getNode());
        }
    }

    /**
     * Centers the snapshot on the pointer along the main axis, measured from the stack's screen
     * edge and clamped between 0 and the stack size minus the snapshot size. Example (vertical):
     * stack top at screen y 200, pointer at 350, snapshot 40 high gives 150 - 20 = 130, within the
     * limit of 300 - 40 = 260 for a stack 300 high. Horizontal mode sets layoutX, and vertical
     * mode sets translateY.
     */
    private void layoutTabDragAnimation(MouseEvent mouseEvent) {
        Bounds paneBounds = mTabBoxStack.localToScreen(mTabBoxStack.getBoundsInLocal());

        if (getOrientation() == Orientation.HORIZONTAL) {
            double x = 0.0;
            if (mouseEvent.getScreenX() < paneBounds.getMinX()) {
                x = 0.0;
            } else {
                x = Math.abs(paneBounds.getMinX() - mouseEvent.getScreenX()) - mPlaceholderDragPaneContent.getLayoutBounds().getWidth() / 2.0;
            }

            double maxX = mTabBoxStack.getWidth() - mPlaceholderDragPaneContent.getLayoutBounds().getWidth();
            if (x < 0.0) {
                x = 0.0;
            } else if (x > maxX) {
                x = maxX;
            }

            mPlaceholderDragPaneContent.setLayoutX(x);
        } else {
            double y = 0.0;
            if (mouseEvent.getScreenY() < paneBounds.getMinY()) {
                y = 0.0;
            } else {
                y = Math.abs(paneBounds.getMinY() - mouseEvent.getScreenY()) - mPlaceholderDragPaneContent.getLayoutBounds().getHeight() / 2.0;
            }

            double maxY = mTabBoxStack.getHeight() - mPlaceholderDragPaneContent.getLayoutBounds().getHeight();
            if (y < 0.0) {
                y = 0.0;
            } else if (y > maxY) {
                y = maxY;
            }

            mPlaceholderDragPaneContent.setTranslateY(y);
        }
    }

    /**
     * Computes the placeholder's target index. If the pointer is still inside a sticky band around
     * the current slot, that slot is kept, which stops the placeholder from flickering between
     * neighbours. Otherwise the first child whose widened bounds contain the pointer wins, and the
     * last index is the fallback.
     */
    private int getPositionFromMousePoint(final Point2D point) {
        int tabPanelPosition = getPositionOfNode(mPlaceholderPane);

        if (tabPanelPosition >= 0) {
            if (getOrientation() == Orientation.HORIZONTAL) {
                Bounds tabBounds = getBoundsOnScreen(mContainer);
                double lowerBound = tabBounds.getMinX();
                // The band runs from the midpoint of the previous child to the midpoint of the
                // next one, or to the box edges at either end.
                if (tabPanelPosition > 0) {
                    Bounds lowerBounds = getBoundsOnScreen(mContainer.getChildren().get(tabPanelPosition - 1));
                    lowerBound = lowerBounds.getMinX() + lowerBounds.getWidth() / 2.0;
                }

                // When the placeholder is last, the far edge of the band is the box's end minus
                // the placeholder's own size.
                double upperBound = tabBounds.getMaxX() - mPlaceholderPane.getWidth();
                if (tabPanelPosition < mContainer.getChildren().size() - 1) {
                    Bounds lowerBounds = getBoundsOnScreen(mContainer.getChildren().get(tabPanelPosition + 1));
                    upperBound = lowerBounds.getMinX() + lowerBounds.getWidth() / 2.0;
                }

                double y = tabBounds.getMinY() - STICKY_TAB_BAR_PADDING;
                double height = tabBounds.getHeight() + STICKY_TAB_BAR_PADDING;
                Bounds stb = new BoundingBox(lowerBound, y, upperBound - lowerBound, height);

                if (stb.contains(point)) {
                    return tabPanelPosition;
                }

                // A point before the container's start that left the sticky band moves the
                // placeholder to the front.
                if (point.getX() <= tabBounds.getMinX()) {
                    return 0;
                }
            } else {
                Bounds tabBounds = getBoundsOnScreen(mContainer);
                double lowerBound = tabBounds.getMinY();
                if (tabPanelPosition > 0) {
                    Bounds lowerBounds = getBoundsOnScreen(mContainer.getChildren().get(tabPanelPosition - 1));
                    lowerBound = lowerBounds.getMinY() + lowerBounds.getHeight() / 2.0;
                }

                // Example: placeholder at index 2, previous child on screen from y 100 to 140 and
                // next from 200 to 240 give a band from 120 to 220, so a pointer at y 180 keeps
                // index 2.
                double upperBound = tabBounds.getMaxY() - mPlaceholderPane.getHeight();
                if (tabPanelPosition < mContainer.getChildren().size() - 1) {
                    Bounds lowerBounds = getBoundsOnScreen(mContainer.getChildren().get(tabPanelPosition + 1));
                    upperBound = lowerBounds.getMinY() + lowerBounds.getHeight() / 2.0;
                }

                double x = tabBounds.getMinX() - STICKY_TAB_BAR_PADDING;
                double width = tabBounds.getWidth() + STICKY_TAB_BAR_PADDING;
                Bounds stb = new BoundingBox(x, lowerBound, width, upperBound - lowerBound);
                if (stb.contains(point)) {
                    return tabPanelPosition;
                }

                // A pointer above the box's start that has left the band moves the placeholder to
                // the front.
                if (point.getY() <= tabBounds.getMinY()) {
                    return 0;
                }
            }
        }

        // The index is counted with the placeholder still among the children. For children A, B,
        // P, a miss gives 2, and after P is removed and re-added at 2 it ends up last.
        int placeHolderIndex = mContainer.getChildren().size() - 1;
        for (int i = 0; i < mContainer.getChildren().size(); i++) {
            Node currentTabBox = mContainer.getChildren().get(i);
            Bounds b = getBoundsOnScreen(currentTabBox);
            if (b.contains(point)) {
                placeHolderIndex = i;
                break;
            }
        }

        return Math.max(placeHolderIndex, 0);
    }


    /**
     * Widens a node's screen bounds by the padding on both left and right, in either orientation.
     * Example: x 50, width 100 becomes 30 to 170.
     */
    private Bounds getBoundsOnScreen(Node tabBox) {
        Bounds b = tabBox.localToScreen(tabBox.getBoundsInLocal());
        b = new BoundingBox(b.getMinX() - STICKY_TAB_BAR_PADDING, b.getMinY(),
                b.getWidth() + STICKY_TAB_BAR_PADDING * 2, b.getHeight() + 0.0);
        return b;
    }

    /**
     * Matches by identity; it returns -1 when the node is not a child of the box.
     */
    private int getPositionOfNode(Node node) {
        int index = -1;
        for (int i = 0; i < mContainer.getChildren().size(); i++) {
            Node tabBox = mContainer.getChildren().get(i);
            if (node == tabBox) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setAnchors(final Node child) {
        AnchorPane.setTopAnchor(child, 0.0);
        AnchorPane.setRightAnchor(child, 0.0);
        AnchorPane.setBottomAnchor(child, 0.0);
        AnchorPane.setLeftAnchor(child, 0.0);
    }

    /**
     * Reading the orientation creates the property if needed, so the default is VERTICAL until it
     * is set or styled.
     */
    public Orientation getOrientation() {
        return orientationProperty().get();
    }
    /**
     * The property is created lazily. Each invalidation, from code or CSS, rebuilds the box
     * through refreshLayout and drops any drag overlay in the stack.
     */
    public final ObjectProperty<Orientation> orientationProperty() {
        if (mOrientation == null) {
            mOrientation = new StyleableObjectProperty<Orientation>(DEFAULT_ORIENTATION) {
                @Override
                public void invalidated() {
                    refreshLayout();
                }
                @Override
                public Object getBean() {
                    return ReorderableListPane.this;
                }
                @Override
                public String getName() {
                    return "orientation";
                }
                @Override
                public CssMetaData<ReorderableListPane, Orientation> getCssMetaData() {
                    return StyleableProperties.ORIENTATION;
                }
            };
        }
        return mOrientation;
    }

    /**
     * CSS metadata for the styleable properties of this pane.
     */
    private static final class StyleableProperties {

        /**
         * Maps the CSS property "-orientation" to the Orientation enum by constant name, with
         * VERTICAL as its default.
         */
        static final CssMetaData<ReorderableListPane, Orientation> ORIENTATION =
                new CssMetaData<ReorderableListPane, Orientation>(
                        "-orientation", new EnumConverter<>(Orientation.class),
                        DEFAULT_ORIENTATION) {

                    @Override
                    public boolean isSettable(ReorderableListPane pane) {
                        // CSS may set the orientation only while the property is not bound; a
                        // property not yet created counts as settable.
                        return pane.mOrientation == null || !pane.mOrientation.isBound();
                    }

                    @Override
                    public StyleableProperty<Orientation> getStyleableProperty(ReorderableListPane pane) {
                        // The double cast lets the property's declared ObjectProperty type be used
                        // as the StyleableProperty that it is at run time.
                        return (StyleableProperty<Orientation>) (WritableValue<Orientation>) pane.orientationProperty();
                    }
                };

        static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // Starts from Region's metadata and appends the orientation entry; the result is
            // unmodifiable and shared by every instance.
            final List<CssMetaData<? extends Styleable, ?>> styleables =
                    new ArrayList<>(Region.getClassCssMetaData());

            styleables.add(ORIENTATION);
            STYLEABLES = Collections.unmodifiableList(styleables);

        }

        private StyleableProperties() {
        }
    }

}
