/*
 * A window pane that hosts a view and its controller, taken from a pair, and clips the view to the
 * window's size. A mouse press records the scene mouse position and the window origin in scene
 * units. Mouse movement picks a resize edge or corner from the cursor's distance to the window
 * bounds. A drag then either moves the window or changes its preferred size and position for that
 * edge, updating the stored mouse position each time. With snapping enabled, moving pulls the
 * window to the parent's origin and to nearby siblings, and height changes shift overlapping
 * siblings down, recursively. Scrolling changes a uniform scale transform within set limits.
 */
package net.dalnovan.iws.ui.components.mdi;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;

import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

public class DesktopWindow extends AnchorPane implements DisposableController {

	/**
	 * Layout distance within which a window snaps to the parent's top or left edge or to a
	 * sibling; also the minimum push distance used by the height listener.
	 */
	private static final int SNAP_DISTANCE = 18;

	/**
	 * Window layout origin times the parent's scene scale, so it is in scene units; set on press
	 * and advanced by each move-drag.
	 */
	private double mX = 0;
	private double mY = 0;
	/**
	 * Scene mouse position at the last press or drag; each drag measures its offset from here.
	 */
	private double mMouseX = 0;
	private double mMouseY = 0;
	/**
	 * First element is the view node that fills the window; second is the controller that receives
	 * content shift and disposal.
	 */
	private Pair2<Parent, ? extends DesktopWindowContent> mWidget;
	private Node mView;
	private boolean mDragging = false;
	private boolean mMoveToFront = true;

	/**
	 * Pivot is kept at the origin, so zooming grows the window right and down from its top-left
	 * corner.
	 */
	private Scale mScaleTransform;

	private boolean mZoomable = true;

	private boolean mResizeable = true;

	private double mMinScale = 0.1d;

	private double mMaxScale = 10.0d;

	/**
	 * Scale change per unit of scroll delta: a delta of 40 at 0.001 adds 0.04.
	 */
	private double mScaleIncrement = 0.001d;

	/**
	 * Chosen by onMouseMoved from the cursor position, then read by onMouseDragged to pick between
	 * moving and resizing.
	 */
	private ResizeMode mResizeMode = ResizeMode.NONE;
	private String mTitle;
	private boolean mIsSnapEnabled;
	private boolean mIsLayoutSnapping;
	/**
	 * Gap in layout units left between a snapped window and its neighbour.
	 */
	private int mSnapPadding = 1;

	public DesktopWindow(String title, String id, final Pair2<Parent, ? extends DesktopWindowContent> widget) {
		mWidget = widget;
		mTitle = title;
		setId(id);
		mView = mWidget.getFirst();
		mTitle = title;

		// stretch the hosted view over the whole window
		AnchorPane.setBottomAnchor(mView, 0.0);
		AnchorPane.setLeftAnchor(mView, 0.0);
		AnchorPane.setRightAnchor(mView, 0.0);
		AnchorPane.setTopAnchor(mView, 0.0);

		// clip content
		Rectangle rectangle = new Rectangle(0, 0, 0, 0);
		rectangle.widthProperty().bind(this.widthProperty());
		rectangle.heightProperty().bind(this.heightProperty());
		this.setClip(rectangle);

		getChildren().add(mView);

		init();

	}

	public void setContentShift(double contentShift) {
		mWidget.getSecond().setContentShift(contentShift);
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public void dispose() {
		this.mWidget.getSecond().dispose();
	}

	private void init() {

		mScaleTransform = new Scale(1.0, 1.0);
		mScaleTransform.setPivotX(0.0D);
		mScaleTransform.setPivotY(0.0D);
		mScaleTransform.setPivotZ(0.0D);
		this.getTransforms().add(mScaleTransform);

		// Converts the layout origin to scene units with the parent's scale so scene-pixel drag
		// offsets can be added to it. With parent scale 2 and layoutX 50, mX is 100; a 20-pixel
		// drag makes it 120, which is layoutX 60.
		onMousePressedProperty().set((event) -> {
			DesktopWindow node = DesktopWindow.this;
			final double scaleX = ((Node) node).getParent().localToSceneTransformProperty().getValue()
					.getMxx();
			final double scaleY = node.getParent().localToSceneTransformProperty().getValue().getMyy();
			mMouseX = event.getSceneX();
			mMouseY = event.getSceneY();
			mX = node.getLayoutX() * scaleX;
			mY = node.getLayoutY() * scaleY;
			if (isMoveToFront()) {
				toFront();
			}
		});
		onMouseDraggedProperty().set((event) -> {
			onMouseDragged(event);
		});

		// Distance is the size change plus padding, raised to SNAP_DISTANCE when smaller or on the
		// first layout, when the old height is zero or less. Going from 200 to 150 with padding 1
		// gives 51, with resized true because the window shrank.
		heightProperty().addListener((observable, oldValue, newValue) -> {
			double delta = newValue.doubleValue() - oldValue.doubleValue();
			double distance = Math.abs(delta) + getSnapPadding();
			distance = distance < SNAP_DISTANCE || oldValue.doubleValue() <= 0 ? SNAP_DISTANCE : distance;
			boolean resized = newValue.doubleValue() < oldValue.doubleValue();
			autoSnapAll(this, distance, resized);
		});

		// A click follows the release, so it ends the dragging state that a move-drag set.
		onMouseClickedProperty().set((event) -> {
			mDragging = false;
		});

		onMouseMovedProperty().set((event) -> {
			onMouseMoved(event);
		});

		setOnScroll((scrollEvent) -> {
			onMouseScroll(scrollEvent);
		});

	}

	public void onMouseScroll(ScrollEvent scrollEvent) {
		if (!this.isZoomable()) {
			return;
		}
		// Both axes take the new value, so scaling stays uniform: 1.0 plus a delta of 40 at 0.001
		// gives 1.04, then it is clamped to the min and max scale.
		double newScale = mScaleTransform.getY() + (scrollEvent.getDeltaY() * getScaleIncrement());
		newScale = Math.max(newScale, this.getMinScale());
		newScale = Math.min(newScale, this.getMaxScale());
		mScaleTransform.setX(newScale);
		mScaleTransform.setY(newScale);

		mScaleTransform.setPivotX(0);
		mScaleTransform.setPivotX(0);
		mScaleTransform.setPivotZ(0);

		// Consuming keeps ancestors from also handling the scroll.
		scrollEvent.consume();
	}

	public void onMouseMoved(MouseEvent event) {
		DesktopWindow node = DesktopWindow.this;

		if (mResizeable) {

			// The window's own scene scale turns local distances into screen pixels, so the
			// 10-pixel threshold holds at any zoom. At scale 2, a point 4 units from the left edge
			// is 8 pixels away and counts as the left edge.
			final double scaleX = node.localToSceneTransformProperty().getValue().getMxx();
			final double scaleY = node.localToSceneTransformProperty().getValue().getMyy();

			double nodeX = event.getX();

			double nodeY = event.getY();

			double distLeft = Math.abs(node.getBoundsInLocal().getMinX() - nodeX);
			double distTop = Math.abs(node.getBoundsInLocal().getMinY() - nodeY);
			double distRight = Math.abs(node.getBoundsInLocal().getMaxX() - nodeX);
			double distBottom = Math.abs(node.getBoundsInLocal().getMaxY() - nodeY);

			int THRESHOLD = 10;

			boolean left = distLeft * scaleX < THRESHOLD;
			boolean top = distTop * scaleY < THRESHOLD;
			boolean right = distRight * scaleX < THRESHOLD;
			boolean bottom = distBottom * scaleY < THRESHOLD;

			// Left cases are tested before right ones, so a very narrow window prefers its left
			// edge.
			if (left && !top && !bottom) {
				node.setCursor(Cursor.W_RESIZE);
				mResizeMode = ResizeMode.LEFT;
			} else if (left && top && !bottom) {
				node.setCursor(Cursor.NW_RESIZE);
				mResizeMode = ResizeMode.TOP_LEFT;
			} else if (left && !top && bottom) {
				node.setCursor(Cursor.SW_RESIZE);
				mResizeMode = ResizeMode.BOTTOM_LEFT;
			} else if (right && !top && !bottom) {
				node.setCursor(Cursor.E_RESIZE);
				mResizeMode = ResizeMode.RIGHT;
			} else if (right && top && !bottom) {
				node.setCursor(Cursor.NE_RESIZE);
				mResizeMode = ResizeMode.TOP_RIGHT;
			} else if (right && !top && bottom) {
				node.setCursor(Cursor.SE_RESIZE);
				mResizeMode = ResizeMode.BOTTOM_RIGHT;
			} else if (top && !left && !right) {
				node.setCursor(Cursor.N_RESIZE);
				mResizeMode = ResizeMode.TOP;
			} else if (bottom && !left && !right) {
				node.setCursor(Cursor.S_RESIZE);
				mResizeMode = ResizeMode.BOTTOM;
			} else {
				node.setCursor(Cursor.DEFAULT);
				mResizeMode = ResizeMode.NONE;
			}
		} else {
			node.setCursor(Cursor.DEFAULT);
			mResizeMode = ResizeMode.NONE;
		}
	}

	public void onMouseDragged(MouseEvent event) {
		DesktopWindow node = DesktopWindow.this;

		final double scaleX = ((Node) node).getParent().localToSceneTransformProperty().getValue()
				.getMxx();
		final double scaleY = node.getParent().localToSceneTransformProperty().getValue().getMyy();

		final double rotationXX = node.localToSceneTransformProperty().getValue().getMxx();
		final double rotationXY = node.localToSceneTransformProperty().getValue().getMyy();

		// Offsets are in scene pixels since the last event, not since the press.
		double offsetX = event.getSceneX() - mMouseX;
		double offsetY = event.getSceneY() - mMouseY;

		switch (mResizeMode) {
		case NONE:
			mX += offsetX;
			mY += offsetY;
			double scaledX = mX / scaleX;
			double scaledY = mY / scaleY;
			node.setLayoutX(scaledX);
			node.setLayoutY(scaledY);

			mDragging = true;

			autoSnapOnDrag();

			break;
		case TOP:
			// event.getY() is the cursor's local offset from the top edge, negative above it.
			// Growing the height by that amount and moving layoutY by it keeps the bottom fixed.
			// At prefHeight 300 with the cursor 5 above the top, the height becomes 305 and
			// layoutY drops by 5.
			double neededHeight = (getPrefHeight() - event.getY());
			if (isNewHeightValid(neededHeight)) {
				setPrefHeight(neededHeight);
				setLayoutY(getLayoutY() + event.getY());
			}
			break;
		case LEFT:
			double neededWidth = (getPrefWidth() - event.getX());
			if (isNewWidthValid(neededWidth)) {
				setPrefWidth(neededWidth);
				setLayoutX(getLayoutX() + event.getX());
			}
			break;
		case BOTTOM:
			// With height 300 and maxY 300, a cursor at y 310 asks for 310. A size outside the
			// limits is dropped, not clamped, so the edge simply stops following.
			double neededHeightBottom = getBoundsInLocal().getHeight() + (event.getY() - getBoundsInLocal().getMaxY());
			if (isNewHeightValid(neededHeightBottom)) {
				setPrefHeight(neededHeightBottom);
			}
			break;
		case RIGHT:
			double neededWidthRight = getBoundsInLocal().getWidth() + (event.getX() - getBoundsInLocal().getMaxX());
			if (isNewWidthValid(neededWidthRight)) {
				setPrefWidth(neededWidthRight);
			}
			break;
		case TOP_LEFT:
			double neededHeightTL = (getPrefHeight() - event.getY());
			if (isNewHeightValid(neededHeightTL)) {
				setPrefHeight(neededHeightTL);
				setLayoutY(getLayoutY() + event.getY());
			}
			double neededWidthTL = (getPrefWidth() - event.getX());
			if (isNewWidthValid(neededWidthTL)) {
				setPrefWidth(neededWidthTL);
				setLayoutX(getLayoutX() + event.getX());
			}
			break;
		case TOP_RIGHT:
			double neededHeightTR = (getPrefHeight() - event.getY());
			if (isNewHeightValid(neededHeightTR)) {
				setPrefHeight(neededHeightTR);
				setLayoutY(getLayoutY() + event.getY());
			}
			double neededWidthTR = getBoundsInLocal().getWidth() + (event.getX() - getBoundsInLocal().getMaxX());
			if (isNewWidthValid(neededWidthTR)) {
				setPrefWidth(neededWidthTR);
			}
			break;
		case BOTTOM_LEFT:
			double neededHeightBL = getBoundsInLocal().getHeight() + (event.getY() - getBoundsInLocal().getMaxY());
			if (isNewHeightValid(neededHeightBL)) {
				setPrefHeight(neededHeightBL);
			}
			double neededWidthBL = (getPrefWidth() - event.getX());
			if (isNewWidthValid(neededWidthBL)) {
				setPrefWidth(neededWidthBL);
				setLayoutX(getLayoutX() + event.getX());
			}
			break;
		case BOTTOM_RIGHT:
			double neededHeightBR = getBoundsInLocal().getHeight() + (event.getY() - getBoundsInLocal().getMaxY());
			if (isNewHeightValid(neededHeightBR)) {
				setPrefHeight(neededHeightBR);
			}
			double neededWidthBR = getBoundsInLocal().getWidth() + (event.getX() - getBoundsInLocal().getMaxX());
			if (isNewWidthValid(neededWidthBR)) {
				setPrefWidth(neededWidthBR);
			}
			break;
		default:
			throw new IllegalArgumentException("Unhandled resize mode: " + mResizeMode);
		}

		// Must be stored so the next drag's offset is incremental; otherwise mX would add the
		// whole distance again each event.
		mMouseX = event.getSceneX();
		mMouseY = event.getSceneY();
		event.consume();
	}

	private boolean isNewWidthValid(double size) {
		// A max of -1 or less counts as unbounded; with the Region default of -1 for the min as
		// well, any size of -1 or more passes.
		return size >= getMinWidth() && (getMaxWidth() <= -1 || size <= getMaxWidth());
	}

	private boolean isNewHeightValid(double size) {
		return size >= getMinHeight() && (getMaxHeight() <= -1 || size <= getMaxHeight());
	}

	/**
	 * Each sibling that overlaps firstNode is moved to just below firstNode's bottom plus padding.
	 * When the window shrank, the test box extends down by distance plus padding, so siblings in
	 * the freed gap also follow upward. Moved siblings are sorted by their bottom edge and
	 * processed the same way, cascading the shift down a stack of windows.
	 */
	private void autoSnapAll(Node firstNode, double distance, boolean resized) {
		if (mIsSnapEnabled) {
			Parent parent = firstNode.getParent();
			if (parent != null) {
				List<Node> collided = new ArrayList<Node>();
				for (Node node : parent.getChildrenUnmodifiable()) {
					if (!node.equals(firstNode)) {
						Bounds nodeBounds = node.getBoundsInParent();
						Bounds firstNodeBounds = firstNode.getBoundsInParent();
						if (resized) {
							Bounds snapNodeBounds = new BoundingBox(firstNodeBounds.getMinX(),
									firstNodeBounds.getMinY(), firstNodeBounds.getWidth(),
									firstNodeBounds.getHeight() + distance + getSnapPadding());
							if (snapNodeBounds.intersects(nodeBounds)) {
								node.setLayoutY(
										firstNodeBounds.getHeight() + firstNode.getLayoutY() + getSnapPadding());
								collided.add(node);
							}
						} else {
							if (firstNodeBounds.intersects(nodeBounds)) {
								node.setLayoutY(
										firstNodeBounds.getHeight() + firstNode.getLayoutY() + getSnapPadding());
								collided.add(node);
							}
						}
					}
				}

				collided.sort((n1, n2) -> {
					Bounds b1 = n1.getBoundsInParent();
					Bounds b2 = n2.getBoundsInParent();
					var h1 = b1.getHeight() + n1.getLayoutY();
					var h2 = b2.getHeight() + n2.getLayoutY();
					return (int) (h1 - h2);
				});

				for (Node node : collided) {
					autoSnapAll(node, distance, resized);
				}

			}
		}
	}

	/*
	 * Return true if the node is colliding with other nodes
	 */
	private boolean collides(Node node) {
		boolean collides = false;
		Parent parent = node.getParent();
		if (parent != null) {
			for (Node n : parent.getChildrenUnmodifiable()) {
				if (!n.equals(node)) {
					Bounds b1 = node.getBoundsInParent();
					Bounds b2 = n.getBoundsInParent();
					if (b1.intersects(b2)) {
						collides = true;
						break;
					}
				}
			}
		}
		return collides;
	}

	/**
	 * Called from a move-drag, when the window has a parent. Each sibling is tried in turn, so a
	 * later sibling's snap can replace an earlier one.
	 */
	private void autoSnapOnDrag() {
		if (mIsSnapEnabled) {
			DesktopWindow node = DesktopWindow.this;
			// A position at or left of the threshold, negative ones included, snaps to zero.
			if (node.getLayoutX() <= SNAP_DISTANCE) {
				node.setLayoutX(0);
			}
			if (node.getLayoutY() <= SNAP_DISTANCE) {
				node.setLayoutY(0);
			}
			Parent parent = node.getParent();
			for (Node n : parent.getChildrenUnmodifiable()) {
				if (!n.equals(node)) {
					snapWindow(node, n, SNAP_DISTANCE, false);
				}
			}
		}
	}

	/**
	 * Moves n1 so its edges line up with n2's when they are within distance, and returns whether
	 * it moved. Setting restrict skips horizontal snapping and snapping n1's bottom to n2's top.
	 */
	private boolean snapWindow(Node n1, Node n2, double distance, boolean restrict) {
		if (n1.getLayoutX() <= SNAP_DISTANCE) {
			n1.setLayoutX(0);
		}
		if (n1.getLayoutY() <= SNAP_DISTANCE) {
			n1.setLayoutY(0);
		}

		double n2LayoutMaxX = n2.getLayoutX() + n2.getLayoutBounds().getWidth();
		double n2LayoutMaxY = n2.getLayoutY() + n2.getLayoutBounds().getHeight();

		double n1LayoutMaxX = n1.getLayoutX() + n1.getLayoutBounds().getWidth();
		double n1LayoutMaxY = n1.getLayoutY() + n1.getLayoutBounds().getHeight();

		double n2SnapVal = distance;

		boolean hasSnapped = false;

		// Horizontal snapping applies only when n2's vertical span contains n1's top or bottom
		// edge. With n2 spanning 0 to 200 and n1 at x 210, the difference of 10 is within 18, so
		// n1 moves to 201.
		if (!restrict && ((n2.getLayoutY() <= n1.getLayoutY() && n2LayoutMaxY >= n1.getLayoutY())
				|| (n2.getLayoutY() <= n1LayoutMaxY && n2LayoutMaxY >= n1LayoutMaxY))) {
			double diff = n1.getLayoutX() - n2LayoutMaxX;
			if (diff <= n2SnapVal && diff >= -n2SnapVal) {
				n1.setLayoutX(n2LayoutMaxX + getSnapPadding());
				hasSnapped = true;
			}
			double diff2 = n1LayoutMaxX - n2.getLayoutX();
			if (diff2 <= n2SnapVal && diff2 >= -n2SnapVal) {
				n1.setLayoutX(n2.getLayoutX() - n1.getLayoutBounds().getWidth() - getSnapPadding());
				hasSnapped = true;
			}
		}

		// n1 may have moved, so its extents are recomputed before the vertical test.
		if (hasSnapped) {
			n2LayoutMaxX = n2.getLayoutX() + n2.getLayoutBounds().getWidth();
			n2LayoutMaxY = n2.getLayoutY() + n2.getLayoutBounds().getHeight();

			n1LayoutMaxX = n1.getLayoutX() + n1.getLayoutBounds().getWidth();
			n1LayoutMaxY = n1.getLayoutY() + n1.getLayoutBounds().getHeight();
		}
		// Vertical snapping applies only when n2's horizontal span contains n1's left or right
		// edge.
		if ((n2.getLayoutX() <= n1.getLayoutX() && n2LayoutMaxX >= n1.getLayoutX())
				|| (n2LayoutMaxX >= n1LayoutMaxX && n2.getLayoutX() <= n1LayoutMaxX)) {
			double diff = n1.getLayoutY() - n2LayoutMaxY;
			if (diff <= n2SnapVal && diff >= -n2SnapVal) {
				n1.setLayoutY(n2LayoutMaxY + getSnapPadding());
				hasSnapped = true;
			}
			double diff2 = n2.getLayoutY() - n1LayoutMaxY;
			if (!restrict && diff2 <= n2SnapVal && diff2 >= -n2SnapVal) {
				n1.setLayoutY(n2.getLayoutY() - n1.getLayoutBounds().getHeight() - getSnapPadding());
				hasSnapped = true;
			}
		}
		return hasSnapped;
	}

	public boolean isZoomable() {
		return mZoomable;
	}

	public void setZoomable(boolean zoomable) {
		this.mZoomable = zoomable;
	}

	public boolean isResizeable() {
		return mResizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.mResizeable = resizeable;
	}

	/**
	 * True after a move-drag, until the next click.
	 */
	protected boolean isDragging() {
		return mDragging;
	}

	public Node getView() {
		return mView;
	}

	public boolean isMoveToFront() {
		return mMoveToFront;
	}

	public void setMoveToFront(boolean moveToFront) {
		this.mMoveToFront = moveToFront;
	}

	/**
	 * Can remove any child, the hosted view included.
	 */
	public void removeNode(Node node) {
		getChildren().remove(node);
	}

	public double getMinScale() {
		return mMinScale;
	}

	/**
	 * Used only by later scrolls; the current scale is not re-clamped.
	 */
	public void setMinScale(double minS) {
		this.mMinScale = minS;
	}

	public double getMaxScale() {
		return mMaxScale;
	}

	public void setMaxScale(double maxS) {
		this.mMaxScale = maxS;
	}

	public double getScaleIncrement() {
		return mScaleIncrement;
	}

	public void setScaleIncrement(double inc) {
		this.mScaleIncrement = inc;
	}

	public boolean isSnapEnabled() {
		return mIsSnapEnabled;
	}

	public void setSnapEnabled(boolean enabled) {
		mIsSnapEnabled = enabled;
	}

	public int getSnapPadding() {
		return mSnapPadding;
	}

	public void setSnapPadding(int mSnapPadding) {
		this.mSnapPadding = mSnapPadding;
	}

}
