/*
 * Drives a show-map button for one collaboration, making it blink in that collaboration's color
 * while the call manager reports pending map attention for it. create loads the FXML, whose
 * initialize registers the controller for events and binds the label. create then calls setup,
 * which wires the click to showMap and sets the first blink state. Attention and color-change
 * events for the same collaboration re-run refreshBlink on the JavaFX thread, and dispose
 * unregisters and stops any running blink.
 */
package net.dalnovan.iws.ui.element.incident.actions;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.events.MapAttentionEvent;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class MyMapButtonController implements DisposableController {

	private static final Logger LOGGER = LogManager.getLogger(MyMapButtonController.class);
	
	@FXML
	private Button button;
	
	private ApplicationContext mContext;
	private Collaboration mCollaboration;
	private Blinker mBlinker;
	/**
	 * Non-null exactly while a blink started here is running; refreshBlink and dispose use it as
	 * that flag.
	 */
	private BlinkingButtonStyle mBlinkerListener;
	
	public static Pair2<Button, MyMapButtonController> create(Collaboration c) throws IOException {
		
		FXMLLoader loader;
		Button button = (loader = new FXMLLoader(
				MyMapButtonController.class.getResource("/layout/incident/actions/show_map_button.fxml"))).load();
		MyMapButtonController controller = (loader.getController());
		controller.setup(c);
		return new Pair2<>(button, controller);		
	}

	@FXML
	private void initialize() {
		mContext = ApplicationContext.getInstance();
		mContext.register(this);
		mBlinker = mContext.getBlinker();
		button.textProperty().bind(LocaleManager.bindMessage("button_show_map"));
	}
	
	/**
	 * A positive attention count with no listener starts a blink with 650; a positive count with a
	 * listener only updates its color; zero or less stops the blink and clears the listener.
	 */
	private void refreshBlink() {
		int count = mContext.getCallManager().getAttentionCount(mCollaboration.getUuid()); 
		if(count > 0) {
			javafx.scene.paint.Color color = ColorStyles.toColor(mContext.getCollaborationStateById(mCollaboration.getUuid()));
			if (mBlinkerListener == null) {
				// The white icon is used on dark backgrounds and the plain icon on light ones, as
				// chosen in BlinkingButtonStyle.turnOn.
				mBlinkerListener = new BlinkingButtonStyle(
						button, color, "/images/button/my_map_white.png", "/images/button/my_map.png");
				mBlinker.startDefaultBlink(mBlinkerListener, 650);
			} else {
				// The new color shows from the listener's next turnOn.
				mBlinkerListener.setColor(color);
			}	
		} else {
			if (mBlinkerListener != null) {
				mBlinker.stopBlink(mBlinkerListener);
				// Cleared so that a later positive count creates a fresh listener and blink.
				mBlinkerListener = null;
			}
		}
	}

	@Override
	public void dispose() {
		mContext.unregister(this);
		if (mBlinkerListener != null) {
			mBlinker.stopBlink(mBlinkerListener);
			mBlinkerListener = null;
		}
	}

	private void setup(Collaboration c) {
		mCollaboration = c;
		button.setOnAction((e) -> {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Show incident map clicked on: " + mCollaboration.getLabel());
			}
			mContext.getCallManager().showMap(mCollaboration);
		});
		refreshBlink();
	}
	
	public void setDisabled(boolean disabled) {
		this.button.setDisable(disabled);
	}
	
	@Subscribe
	public void onRequestMapAttention(MapAttentionEvent e) {
		// Events without a collaboration uuid, or for another collaboration, are ignored.
		if(e.getCollaborationUuid() != null && e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
			// refreshBlink changes the button, so it is handed to FxUtils.runLater instead of
			// running inside the event handler.
			FxUtils.runLater(this::refreshBlink);
		}
	}

	@Subscribe
	public void onIncidentColorChange(ColorChangeEvent e) {
		if (e.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
			FxUtils.runLater(this::refreshBlink);
		}
	}
}
