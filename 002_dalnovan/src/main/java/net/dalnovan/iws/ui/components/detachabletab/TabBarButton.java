/*
 * Draws one DetachableTab as a toggle button in a horizontal or vertical tab bar and turns mouse
 * drags on it into calls to TabBarNotifier. The constructor binds the button to the tab, picks a
 * style class, installs the handlers and builds the graphic. It rebuilds the graphic whenever the
 * tab's on or off image or the button's background changes. Once the pointer moves past the
 * leeway, the button hides and reports each drag event; on release it shows again and reports
 * completion. A tab with the id "separator_tab" gets a Separator graphic and no handlers.
 */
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

import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.components.Orientation;

public class TabBarButton extends ToggleButton {

	/**
	 * A move must exceed this on one screen axis: from x=100, reaching x=110 does not start a
	 * drag, but x=111 does.
	 */
	public static final int DRAG_PIXEL_LEEWAY = 10;	
	private static final String TAB_HORIZONTAL_CLASS = "tab-horizontal";
	private static final String TAB_VERTICAL_CLASS = "tab-vertical";
	private static final String TAB_CLOSE_BUTTON = "tab-close-button";
	private static final String TAB_HORIZONTAL_CONTENT_CLASS = "tab-horizontal-content";
	private static final String TAB_VERTICAL_CONTENT_CLASS = "tab-vertical-content";
	private static final String TAB_HORIZONTAL_SEPARATOR = "tab-horizontal-separator";
	private static final String TAB_VERTICAL_SEPARATOR = "tab-vertical-separator";
	/**
	 * The action handler sets this to match isSelected after each click.
	 */
	private static final PseudoClass TAB_SELECTED_CLASS = PseudoClass.getPseudoClass("selected");
	
	private final DetachableTab mDetachableTab;
	private final Orientation mOrientation;
	private CloseListener mCloseListener;
	/**
	 * True from the first drag event past the leeway until release; while true, each drag event is
	 * forwarded without checking the leeway again.
	 */
	private boolean mDragging;
	private MouseEvent mMouseEventOriginator;
	
	public TabBarButton(DetachableTab detachableTab, Orientation orientation) {
		mDetachableTab = detachableTab;
		mDetachableTab.bindButton(this);
		mOrientation = orientation;
		
		if("separator_tab".equals(mDetachableTab.getId())) {
			getStyleClass().add(orientation == Orientation.VERTICAL ? TAB_VERTICAL_SEPARATOR : TAB_HORIZONTAL_SEPARATOR);
		}
		else {
			getStyleClass().add(orientation == Orientation.VERTICAL ? TAB_VERTICAL_CLASS : TAB_HORIZONTAL_CLASS);	
		}
		// Deselecting before layoutGraphic makes the first graphic use the off image.
		setSelected(false);
		initializeListeners();
		layoutGraphic();

		detachableTab.onImageProperty().addListener((observable, oldValue, newValue) -> {
			layoutGraphic();
		});
		
		detachableTab.offImageProperty().addListener((observable, oldValue, newValue) -> {
			layoutGraphic();
		});
		
		// The horizontal close icon is chosen from the background colour, so a new background
		// needs a rebuild.
		backgroundProperty().addListener((observable, oldValue, newValue) -> {
			layoutGraphic();
		});
	}

	private static boolean shouldConsumeDrag(MouseEvent mouseEvent1, MouseEvent mouseEvent2) {
		//the pointer must move more than DRAG_PIXEL_LEEWAY pixels on the x or y axis before the drag begins
		return (mouseEvent1.getScreenX() - mouseEvent2.getScreenX()) > DRAG_PIXEL_LEEWAY ||
				(mouseEvent2.getScreenX() - mouseEvent1.getScreenX()) > DRAG_PIXEL_LEEWAY ||
				(mouseEvent1.getScreenY() - mouseEvent2.getScreenY()) > DRAG_PIXEL_LEEWAY ||
				(mouseEvent2.getScreenY() - mouseEvent1.getScreenY()) > DRAG_PIXEL_LEEWAY;
	}

	private static boolean isTextValid(String input) {
		return input != null && !input.isEmpty();
	}

	private void initializeListeners() {
		// Separators get no selection pseudo-class, dragging, tooltips or style binding.
		if("separator_tab".equals(mDetachableTab.getId())) {
			return;
		}
		
		setOnAction(event -> {
			pseudoClassStateChanged(TAB_SELECTED_CLASS, isSelected());
		});
		
		setOnMouseDragged(event -> {
			if (!mDetachableTab.isDraggable()) {
				return;
			}
			// The first drag event of a gesture becomes the origin. Every release clears it.
			if (mMouseEventOriginator == null) {
				mMouseEventOriginator = event;
			}
			if (!mDragging && !shouldConsumeDrag(mMouseEventOriginator, event)) {
				return;
			}
			// Unmanaged and hidden, the button leaves the bar's layout while the notifier shows
			// the dragged tab elsewhere.
			setManaged(false);
			setVisible(false);
			mDragging = true;
			TabBarNotifier.notifyDrag(TabBarButton.this, event);
		});
		
		setOnMouseReleased(event -> {
			// A release without a started drag only clears the origin, so a plain click only
			// toggles selection.
			if (mDragging) {
				// The button is restored before notifyDragComplete, so listeners see it back in
				// layout.
				setManaged(true);
				setVisible(true);
				mDragging = false;
				TabBarNotifier.notifyDragComplete(TabBarButton.this, event);
			}
			mMouseEventOriginator = null;
		});
		
		// Once bound, the button's style follows the tab's style, and setting the style directly
		// would throw.
		styleProperty().bind(mDetachableTab.styleProperty());
		
		setOnMouseEntered(event -> {
			TooltipDisplayer.notifyMouseEntered(this, event);
		});
		
		setOnMouseMoved(event -> {
			TooltipDisplayer.notifyMouseMoved(this, event);
		});
		
		setOnMouseExited(event -> {
			TooltipDisplayer.notifyMouseExited(this, event);
		});
	}

	public DetachableTab getContent() {
		return mDetachableTab;
	}

	/**
	 * setSelected alone does not swap the image, so the graphic is rebuilt here.
	 */
	public void setTabSelected(boolean isSelected) {
		setSelected(isSelected);
		layoutGraphic();
	}

	public void setCloseListener(CloseListener closeListener) {
		mCloseListener = closeListener;
	}
	
	/**
	 * Each call builds a new container and replaces the graphic. The vertical layout shows only
	 * the image, never text or a close button.
	 */
	private void layoutGraphic() {
		if(mOrientation == Orientation.HORIZONTAL) {
			layoutGraphicHorizontal();
		} else {
			layoutGraphicVertical();
		}
	}
	
	private void layoutGraphicVertical() {
		VBox graphicsHolder = new VBox();
		graphicsHolder.setAlignment(Pos.CENTER);
		graphicsHolder.getStyleClass().add(TAB_VERTICAL_CONTENT_CLASS);
		if("separator_tab".equals(mDetachableTab.getId())) {
			Separator separator = new Separator();
			separator.getStyleClass().add(TAB_VERTICAL_SEPARATOR);
			graphicsHolder.getChildren().add(separator);
		} else {
			ImageView imageView = isSelected() ? mDetachableTab.getOnImage() : mDetachableTab.getOffImage();
			graphicsHolder.getChildren().add(imageView);
		}
		setGraphic(graphicsHolder);
	}
	
	private void layoutGraphicHorizontal() {
		HBox graphicsHolder = new HBox();
		graphicsHolder.setAlignment(Pos.CENTER);
		graphicsHolder.getStyleClass().add(TAB_HORIZONTAL_CONTENT_CLASS);
		if("separator_tab".equals(mDetachableTab.getId())) {
			Separator separator = new Separator();
			separator.getStyleClass().add(TAB_HORIZONTAL_SEPARATOR);
			graphicsHolder.getChildren().add(separator);
		} else {

			ImageView imageView = isSelected() ? mDetachableTab.getOnImage() : mDetachableTab.getOffImage();
			graphicsHolder.getChildren().add(imageView);

			// Text is read once here: if it is empty now, no label is added until the next
			// rebuild; if present, the bound label follows later changes.
			final String text = mDetachableTab.textProperty().get();
			if (isTextValid(text)) {
				final Label label = new Label();
				label.textProperty().bind(mDetachableTab.textProperty());
				label.textFillProperty().bind(textFillProperty());
				label.fontProperty().bind(fontProperty());
				label.styleProperty().bind(mDetachableTab.styleProperty());
				graphicsHolder.getChildren().add(label);
			}

			if (mDetachableTab.isClosable()) {
				final Button closeButton = new Button();
				closeButton.getStyleClass().add(TAB_CLOSE_BUTTON);
				// The button's own listener runs first, then the tab's; either may be unset.
				closeButton.setOnAction(event -> {
					if(mCloseListener != null) {
						mCloseListener.onCloseClicked();
					}
					if (mDetachableTab.getTabCloseListener() != null) {
						mDetachableTab.getTabCloseListener().onTabClosed();
					}
				});

				final Color backgroundColor = getBackgroundColor();

				ImageView closeButtonImage;
				// A null background, or one without fills, gets the light icon.
				if (backgroundColor != null && ColorStyles.isLight(backgroundColor)) {
					closeButtonImage = new ImageView(new Image("/images/button/tab_close_dark.png"));
				} else {
					closeButtonImage = new ImageView(new Image("/images/button/tab_close_light.png"));
				}

				closeButtonImage.setPreserveRatio(true);
				// Scales the icon to 12 pixels high, keeping its width in proportion.
				closeButtonImage.setFitHeight(12f);
				closeButton.setGraphic(closeButtonImage);
				graphicsHolder.getChildren().add(closeButton);
			}

		}
		setGraphic(graphicsHolder);
	}

	/**
	 * Returns null when there is no background or no fills. Only the first fill is read, and it is
	 * cast to Color.
	 */
	public Color getBackgroundColor() {
		final Background background = getBackground();
		if (background == null) {
			return null;
		}

		final List<BackgroundFill> fills = background.getFills();
		if (fills != null && fills.size() > 0) {
			return (Color) fills.get(0).getFill();
		}

		return null;
	}

	/**
	 * A button holds one listener; setCloseListener replaces it, and null disables the call.
	 */
	public interface CloseListener {

		void onCloseClicked();

	}

}
