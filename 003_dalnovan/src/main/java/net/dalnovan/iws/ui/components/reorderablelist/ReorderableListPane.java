/*
 * Lays out ReorderableItem nodes in a scrollable HBox or VBox and lets the user drag them into a
 * new order with the mouse. The items list holds the order; a change listener calls syncTabs,
 * which rebuilds the container's children from it and wires each node's drag and release handlers
 * to onMove and onComplete. While a drag runs, onMove waits for a movement threshold, hides the
 * dragged node, keeps a placeholder at the prospective index and floats a snapshot in an overlay
 * stacked above the container. onComplete then moves the item in both the list and the container
 * and removes the overlay. The orientation is a CSS-styleable property whose change rebuilds the
 * container.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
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

import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.Orientation;

/**
 * A drag and drop sortable list layout pane. Used to layout a list of reorderable items.
 *
 * The list of items can be reordered on demand through the `items` property.
 *
 */
public class ReorderableListPane extends AnchorPane
{
    /**
     * Extra screen pixels added around the container and items when hit-testing the mouse, so a
     * drag slightly beside the list still maps to a position.
     */
    private static final double STICKY_TAB_BAR_PADDING = 20.0;
    private static final Orientation DEFAULT_ORIENTATION = Orientation.VERTICAL;
    private static final String REORDERABLE_PANE = "reorderable-pane";
    /**
     * The mouse must move strictly more than this many screen pixels from the first drag event
     * along either axis before a drag starts: 10 pixels does nothing, 11 starts it.
     */
    private static final int DRAG_PIXEL_LEEWAY = 10;

    /**
     * Holds the display order; changing it from outside triggers syncTabs through the listener
     * added in the constructor.
     */
    private ObservableList<ReorderableItem> mItems = FXCollections.observableArrayList();
    /**
     * StackPane holding mContainer and, during a drag, the overlay pane on top of it, so the
     * floating snapshot is drawn over the items.
     */
    private Pane mTabBoxStack;
    private ScrollPane mScrollPane;
    /**
     * Recreated empty by refreshLayout on each orientation change; its children mirror mItems,
     * plus the placeholder while a drag runs.
     */
    private Pane mContainer;
    /**
     * Set by onComplete while it moves the item in both the list and the container itself, so the
     * listener does not rebuild the container halfway through.
     */
    private boolean mPauseListener = false;
    private ObjectProperty<Orientation> mOrientation;
    /**
     * Overlay carrying the floating snapshot; non-null only from the first consuming drag event
     * until removePlaceholderPane.
     */
    private Pane mPlaceholderDragPane;
    /**
     * Pane inserted into mContainer at the prospective drop index; it holds an invisible snapshot
     * so it takes up the dragged node's size.
     */
    private Pane mPlaceholderPane;
    /**
     * Last index the placeholder was put at, -1 for a fresh placeholder, so the container is
     * reshuffled only when the index changes.
     */
    private int mPreviousPlaceholderPosition;
    private Node mPlaceholderDragPaneContent;
    /**
     * True once the threshold has been passed for the current gesture; onComplete stops right
     * after clearing the origin unless this is set.
     */
    private boolean mConsuming;
    /**
     * First drag event of the current gesture, the reference point for the threshold; null until
     * recorded.
     */
    private MouseEvent mOriginatorMouseEvent;
    /**
     * Epoch milliseconds before which onMove will not record a new origin; set 650 ms after each
     * completed drop.
     */
    private long mCoolDownMilli = 0L;

    public ReorderableListPane()
    {
        mScrollPane = new ScrollPane();
        mScrollPane.setStyle("-fx-background-color: transparent");
        setAnchors(mScrollPane);
        getChildren().add(mScrollPane);

        mTabBoxStack = new StackPane();
        mTabBoxStack.setStyle("-fx-background-color: transparent");
        mScrollPane.setContent(mTabBoxStack);

        // Needs mTabBoxStack to exist, since it clears and refills it; reading the orientation
        // here creates the property with the default, without firing invalidated.
        refreshLayout();

        // Added only after the scene parts exist, because syncTabs writes to mContainer.
        mItems.addListener((ListChangeListener<ReorderableItem>) c ->
        {
            if (mPauseListener)
                return;

            syncTabs();
        });
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData()
    {
        return StyleableProperties.STYLEABLES;
    }

    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData()
    {
        return getClassCssMetaData();
    }

    public ObservableList<ReorderableItem> getItems()
    {
        return mItems;
    }

    /**
     * Scrolls to the given node.
     *
     * @param node - The node to scroll to.
     */
    public void scrollTo(Node node)
    {
        // Nodes that are not children of the container are ignored and nothing scrolls.
        if (!mContainer.getChildren().contains(node))
            return;

        double vmin = mScrollPane.getVmin();
        double vmax = mScrollPane.getVmax();
        double hmin = mScrollPane.getHmin();
        double hmax = mScrollPane.getHmax();

        Bounds windowBounds = node.getBoundsInParent();
        Bounds desktopBounds = mContainer.getLayoutBounds();
        Bounds viewportBounds = mScrollPane.getViewportBounds();

        // Turns the node's leading edge into a fraction of the scrollable range, content size
        // minus viewport size. For example, content height 1000, viewport 400 and node minY 300
        // give 300 / 600 = 0.5, which maps to vvalue vmin + 0.5 × (vmax − vmin).
        double xPercent = windowBounds.getMinX() / (desktopBounds.getWidth() - viewportBounds.getWidth());
        double yPercent = windowBounds.getMinY() / (desktopBounds.getHeight() - viewportBounds.getHeight());

        // A node that reaches the content's far edge and fits in the viewport uses hmax as the
        // fraction; with the usual 0 to 1 range this scrolls fully to the end.
        if (windowBounds.getMinX() + windowBounds.getWidth() >= desktopBounds.getWidth()
                && windowBounds.getWidth() <= viewportBounds.getWidth())
        {
            xPercent = hmax;
        }

        if (windowBounds.getMinY() + windowBounds.getHeight() >= desktopBounds.getHeight()
                && windowBounds.getHeight() <= viewportBounds.getHeight())
        {
            yPercent = vmax;
        }

        mScrollPane.setVvalue((vmax - vmin) * yPercent + vmin);
        mScrollPane.setHvalue((hmax - hmin) * xPercent + hmin);
    }

    /**
     * Determines if the given node is fully visible in the scrollpane
     *
     * @param node - The node to check.
     *
     * @return a boolean indicating whether the given node is fully visible.
     */
    public boolean isFullyVisible(Node node)
    {
        // Compares scene-space rectangles; true only when the node's whole rectangle lies inside
        // the one computed for the scroll pane.
        if (!mContainer.getChildren().contains(node))
            return false;

        final Bounds paneBounds = mScrollPane.localToScene(mScrollPane.getBoundsInParent());
        final Bounds nodeBounds = node.localToScene(node.getBoundsInLocal());
        return paneBounds.contains(nodeBounds);
    }

    private void refreshLayout()
    {
        // Items are not put back here; callers follow this with syncTabs, which finds the empty
        // container mismatched and refills it.
        if (getOrientation() == Orientation.HORIZONTAL)
            mContainer = new HBox();
        else
            mContainer = new VBox();

        mContainer.getStyleClass().add(REORDERABLE_PANE);
        // Clearing the stack also drops any drag overlay still in it.
        mTabBoxStack.getChildren().clear();
        mTabBoxStack.getChildren().add(mContainer);
    }

    // Called whenever a tab is being dragged.
    protected void onMove(ReorderableItem item, MouseEvent event)
    {
        // The first drag event of a gesture only records the origin. While the cooldown after a
        // drop is running, events are ignored until one arrives after it.
        if (mOriginatorMouseEvent == null)
        {
            if (mCoolDownMilli < System.currentTimeMillis())
                mOriginatorMouseEvent = event;

            return;
        }

        // Once consuming, the threshold is not checked again, so moving back near the origin keeps
        // the drag alive.
        if (!mConsuming && !shouldConsumeDrag(mOriginatorMouseEvent, event))
            return;

        mConsuming = true;

        // Hide what is being dragged.
        item.getNode().setManaged(false);
        item.getNode().setVisible(false);

        // The underlying stage needs to be on top to display drag item and animation
        Window window = getScene().getWindow();
        if (window instanceof Stage)
            ((Stage) window).toFront();

        // The first consuming event builds both panes, each with its own snapshot: a hidden one
        // that only sizes the placeholder and a visible one that follows the mouse.
        if (mPlaceholderPane == null)
        {
            VBox vBox = new VBox();
            vBox.setAlignment(Pos.CENTER);
            mPreviousPlaceholderPosition = -1;
            mPlaceholderPane = vBox;

            ImageView view = new ImageView(UiRunner.createSnapshot(item.getNode()));
            view.setVisible(false);
            mPlaceholderPane.getChildren().add(view);

            mPlaceholderDragPane = new Pane();
            mTabBoxStack.getChildren().add(mPlaceholderDragPane);

            mPlaceholderDragPaneContent = new ImageView(UiRunner.createSnapshot(item.getNode()));
            mPlaceholderDragPane.getChildren().add(mPlaceholderDragPaneContent);
        }

        // Screen coordinates, because every hit test in getPositionFromMousePoint converts bounds
        // with localToScreen.
        Point2D mousePoint = new Point2D(event.getScreenX(), event.getScreenY());

        int pos = getPositionFromMousePoint(mousePoint);

        if (mPreviousPlaceholderPosition != pos)
        {
            mPreviousPlaceholderPosition = pos;

            // The index counts the placeholder's current slot. For example, with the placeholder
            // at 2 of 6 children and pos 4, removal leaves 5 children and adding at 4 puts it
            // last; pos never exceeds the size after removal.
            mContainer.getChildren().remove(mPlaceholderPane);
            mContainer.getChildren().add(pos, mPlaceholderPane);
        }

        layoutTabDragAnimation(event);
    }

    protected void onComplete(ReorderableItem item, MouseEvent event)
    {
        // Clearing the origin means the next drag must again wait out the cooldown and record a
        // new origin, also after a release that never passed the drag threshold.
        mOriginatorMouseEvent = null;
        if (!mConsuming)
            return;

        mConsuming = false;

        // Reveal what has been dragged.
        item.getNode().setManaged(true);
        item.getNode().setVisible(true);

        // Found by identity; a consuming drag always inserted the placeholder in onMove.
        int pos = getPositionOfNode(mPlaceholderPane);

        // The dragged node is still in the container, so positions after it are one too high.
        int buttonPos = getPositionOfNode(item.getNode());
        // Example: children A, B (dragged), C, placeholder give placeholder 3 and B 1, so pos
        // becomes 2. Removing B from the list leaves A, C, and adding at 2 yields A, C, B.
        if (buttonPos >= 0)
            pos = pos > buttonPos ? pos - 1 : pos;

        // Guards the -1 returned when the placeholder is absent.
        pos = Math.max(pos, 0);

        // Remove listener before modifying the list.
        // This is to prevent double calls to syncTabs()
        mPauseListener = true;

        // The index of the list of tabs may be different than
        // the index of tabs. This is because when a drag event is initiated
        // an additional placeholder tab is added. which offsets the index of other tabs.
        // This code adjusts for that.
        getItems().remove(item);
        getItems().add(pos, item);

        // Moving the node directly, with the listener paused, keeps the container in step with the
        // list.
        mContainer.getChildren().remove(item.getNode());
        mContainer.getChildren().add(pos, item.getNode());

        mPauseListener = false;

        // The placeholder goes first so that syncTabs sees exactly the item nodes in list order
        // and returns without rebuilding.
        removePlaceholderPane();
        syncTabs();

        // Blocks a new origin for 650 ms, so mouse events right after a drop cannot start another
        // drag.
        mCoolDownMilli = System.currentTimeMillis() + 650L;
    }

    // Should we start dragging the tab?
    private boolean shouldConsumeDrag(MouseEvent originator, MouseEvent event)
    {
        // The same as |dx| > 10 or |dy| > 10, written without Math.abs.
        return originator.getScreenX() - event.getScreenX() > DRAG_PIXEL_LEEWAY
                || event.getScreenX() - originator.getScreenX() > DRAG_PIXEL_LEEWAY
                || originator.getScreenY() - event.getScreenY() > DRAG_PIXEL_LEEWAY
                || event.getScreenY() - originator.getScreenY() > DRAG_PIXEL_LEEWAY;
    }

    private void removeTab(Node node)
    {
        mContainer.getChildren().remove(node);
    }

    // Removes the placeholder pane and any drag animation
    protected void removePlaceholderPane()
    {
        // Each part is cleared only if present, so calling this with no drag active does nothing.
        if (mPlaceholderPane != null)
        {
            removeTab(mPlaceholderPane);
            mPlaceholderPane = null;
        }

        if (mPlaceholderDragPane != null)
        {
            mTabBoxStack.getChildren().remove(mPlaceholderDragPane);
            mPlaceholderDragPane = null;
        }
    }

    // Ensures that the content of the list matches tabpane's collection of tabs.
    private void syncTabs()
    {
        // Compares by node identity and position; an exact match returns early, leaving handlers
        // and children untouched.
        boolean isValid = getItems().size() == mContainer.getChildren().size();

        if (isValid)
        {
            for (int i = 0; i < getItems().size(); i++)
            {
                // Check if the same nodes are in the exact same order.
                if (getItems().get(i).getNode() != mContainer.getChildren().get(i))
                {
                    isValid = false;
                    break;
                }
            }
        }

        if (isValid)
            return;

        // A full rebuild replaces each node's mouse-dragged and mouse-released handlers,
        // overwriting any handler set on those nodes elsewhere.
        mContainer.getChildren().clear();

        for (ReorderableItem item : getItems())
        {
            item.getNode().setOnMouseDragged(event -> onMove(item, event));
            item.getNode().setOnMouseReleased(event -> onComplete(item, event));
            mContainer.getChildren().add(item.getNode());
        }
    }

    // Translates the item that being dragged across the entire list.
    private void layoutTabDragAnimation(MouseEvent event)
    {
        // Centers the snapshot on the mouse along the list axis: offset is mouse minus the stack's
        // screen edge minus half the snapshot size, clamped to 0 and stack size minus snapshot
        // size. For example, top 100, mouse 250 and height 40 give 130; with stack height 300 the
        // limit 260 keeps it at 130.
        Bounds stackBounds = mTabBoxStack.localToScreen(mTabBoxStack.getBoundsInLocal());
        if (getOrientation() == Orientation.HORIZONTAL)
        {
            double xoffset;
            if (event.getScreenX() < stackBounds.getMinX())
                xoffset = 0;
            else
                xoffset = Math.abs(stackBounds.getMinX() - event.getScreenX()) - (mPlaceholderDragPaneContent.getLayoutBounds().getWidth() / 2.0);

            double max = mTabBoxStack.getWidth() - mPlaceholderDragPaneContent.getLayoutBounds().getWidth();
            if (xoffset < 0)
                xoffset = 0;
            else if (xoffset > max)
                xoffset = max;

            mPlaceholderDragPaneContent.setLayoutX(xoffset);
        }
        else
        {
            double yoffset;
            if (event.getScreenY() < stackBounds.getMinY())
                yoffset = 0;
            else
                yoffset = Math.abs(stackBounds.getMinY() - event.getScreenY()) - (mPlaceholderDragPaneContent.getLayoutBounds().getHeight() / 2.0);

            double max = mTabBoxStack.getHeight() - mPlaceholderDragPaneContent.getLayoutBounds().getHeight();
            if (yoffset < 0)
                yoffset = 0;
            else if (yoffset > max)
                yoffset = max;

            // The vertical case moves the snapshot by translation while the horizontal case sets
            // its layout X; the cross axis is never changed.
            mPlaceholderDragPaneContent.setTranslateY(yoffset);
        }
    }

    // The placeholder's position moves to between tabs whenever it is close enough to another
    // node in the direction its mouse is moving.
    private int getPositionFromMousePoint(Point2D mousePointOnScreen)
    {
        // Keeps the current slot while the mouse stays between the midpoints of its neighbours,
        // which stops flicker at boundaries. For example, with neighbours spanning 100–140 and
        // 180–220 the slot runs from 120 to 200, so y 160 keeps pos.
        int pos = getPositionOfNode(mPlaceholderPane);
        if (pos >= 0)
        {
            if (getOrientation() == Orientation.HORIZONTAL)
            {
                Bounds tabBoxBounds = getBoundsOnScreen(mContainer);
                double left;
                if (pos > 0)
                {
                    Bounds leftBounds = getBoundsOnScreen(mContainer.getChildren().get(pos - 1));
                    left = leftBounds.getMinX() + leftBounds.getWidth() / 2.0;
                }
                else
                {
                    left = tabBoxBounds.getMinX();
                }

                double right;
                if (pos < mContainer.getChildren().size() - 1)
                {
                    Bounds rightBounds = getBoundsOnScreen(mContainer.getChildren().get(pos + 1));
                    right = rightBounds.getMinX() + rightBounds.getWidth() / 2.0;
                }
                else
                {
                    // The last slot ends one placeholder size before the container's far edge.
                    right = tabBoxBounds.getMaxX() - mPlaceholderPane.getWidth();
                }

                // Widens the slot across the list axis on the leading side only, since minY moves
                // back by the padding and height grows by the same amount.
                double minY = tabBoxBounds.getMinY() - STICKY_TAB_BAR_PADDING;
                double height = tabBoxBounds.getHeight() + STICKY_TAB_BAR_PADDING;

                Bounds positionBounds = new BoundingBox(left, minY, right - left, height);

                // If contained within same spot, no need to calculate further
                if (positionBounds.contains(mousePointOnScreen))
                    return pos;

                // Check if user is dragging it before the first element
                if (mousePointOnScreen.getX() <= tabBoxBounds.getMinX())
                    return 0;
            }
            else
            {
                Bounds tabBoxBounds = getBoundsOnScreen(mContainer);
                double top;
                if (pos > 0)
                {
                    Bounds topBounds = getBoundsOnScreen(mContainer.getChildren().get(pos - 1));
                    top = topBounds.getMinY() + topBounds.getHeight() / 2.0;
                }
                else
                {
                    top = tabBoxBounds.getMinY();
                }

                double bottom;
                if (pos < mContainer.getChildren().size() - 1)
                {
                    Bounds bottomBounds = getBoundsOnScreen(mContainer.getChildren().get(pos + 1));
                    bottom = bottomBounds.getMinY() + bottomBounds.getHeight() / 2.0;
                }
                else
                {
                    bottom = tabBoxBounds.getMaxY() - mPlaceholderPane.getHeight();
                }

                double minX = tabBoxBounds.getMinX() - STICKY_TAB_BAR_PADDING;
                double width = tabBoxBounds.getWidth() + STICKY_TAB_BAR_PADDING;

                Bounds positionBounds = new BoundingBox(minX, top, width, bottom - top);

                // If contained within same spot, no need to calculate further
                if (positionBounds.contains(mousePointOnScreen))
                    return pos;

                // Check if user is dragging it before the first element
                if (mousePointOnScreen.getY() <= tabBoxBounds.getMinY())
                    return 0;
            }
        }

        // Check item containing given mouse point
        int position = mContainer.getChildren().size() - 1;

        for (int i = 0; i < mContainer.getChildren().size(); i++)
        {
            Node node = mContainer.getChildren().get(i);
            if (getBoundsOnScreen(node).contains(mousePointOnScreen))
            {
                position = i;
                break;
            }
        }

        // Turns -1 from an empty container into 0.
        return Math.max(position, 0);
    }

    private Bounds getBoundsOnScreen(Node node)
    {
        // Pads only horizontally: a node at screen x 50 and width 100 becomes 30 to 170, and its
        // midpoint stays 100.
        final Bounds local = node.getBoundsInLocal();
        final Bounds bounds = node.localToScreen(local);
        double paddingX = STICKY_TAB_BAR_PADDING;
        double paddingY = 0.0;
        return new BoundingBox(bounds.getMinX() - paddingX,
                bounds.getMinY() - paddingY,
                bounds.getWidth() + paddingX * 2.0,
                bounds.getHeight() + paddingY * 2.0);
    }

    private int getPositionOfNode(Node node)
    {
        // Identity search returning -1 when the node is not a child of the container.
        int pos = -1;
        for (int i = 0; i < mContainer.getChildren().size(); i++)
        {
            Node temp = mContainer.getChildren().get(i);

            if (node == temp)
            {
                pos = i;
                break;
            }
        }

        return pos;
    }

    private void setAnchors(Node node)
    {
        // Pins all four edges at 0 so the scroll pane fills this pane.
        AnchorPane.setTopAnchor(node, 0.0);
        AnchorPane.setRightAnchor(node, 0.0);
        AnchorPane.setBottomAnchor(node, 0.0);
        AnchorPane.setLeftAnchor(node, 0.0);
    }

    //------------------------------------------------
    // Orientation property, styleable via CSS.
    //------------------------------------------------
    public Orientation getOrientation()
    {
        return orientationProperty().get();
    }

    public final ObjectProperty<Orientation> orientationProperty()
    {
        // Created lazily on first access, including the read in the constructor, with the default
        // orientation.
        if (mOrientation == null)
        {
            mOrientation = new StyleableObjectProperty<Orientation>(DEFAULT_ORIENTATION)
            {
                public void invalidated()
                {
                    // Container first, then the sync, because refreshLayout leaves the new
                    // container empty.
                    refreshLayout();
                    syncTabs();
                }

                public Object getBean()
                {
                    return ReorderableListPane.this;
                }

                public String getName()
                {
                    return "orientation";
                }

                public CssMetaData<ReorderableListPane, Orientation> getCssMetaData()
                {
                    return StyleableProperties.ORIENTATION;
                }
            };
        }
        return mOrientation;
    }

    private static class StyleableProperties
    {
        // Styleable Properties
        // @formatter:off
        private static final CssMetaData<ReorderableListPane, Orientation> ORIENTATION =
                new CssMetaData<ReorderableListPane, Orientation>("-orientation", new EnumConverter<Orientation>(Orientation.class), DEFAULT_ORIENTATION)
                {
                    @Override
                    public boolean isSettable(ReorderableListPane node)
                    {
                        // CSS may set the orientation unless the property is bound; a property not
                        // yet created counts as settable.
                        return node.mOrientation == null || !node.mOrientation.isBound();
                    }

                    @Override
                    public StyleableProperty<Orientation> getStyleableProperty(ReorderableListPane node)
                    {
                        return (StyleableProperty<Orientation>) node.orientationProperty();
                    }
                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static
        {
            // Region's metadata plus "-orientation", wrapped unmodifiable and shared by all
            // instances.
            final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Region.getClassCssMetaData());
            styleables.add(ORIENTATION);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }

        // @formatter:on
    }
}
