/*
 * Builds a change-color button with a color picker sized to it, and writes the picked color back
 * as the collaboration's stored state. create loads the FXML, which runs initialize to fetch the
 * application context and bind the label. Only then does create call setup, which needs that
 * context to read the current color.
 */
package net.dalnovan.iws.ui.element.incident.actions;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ColorPickerController implements DisposableController {

	private static final Logger LOGGER = LogManager.getLogger(ColorPickerController.class);
	
	@FXML
	private Button colorButton;
	@FXML
	private ColorPicker colorPicker;

	private ApplicationContext mContext;
	private Collaboration mCollaboration;
	
	/**
	 * Returns the loaded root and its controller together; throws IOException if the layout cannot
	 * be loaded.
	 */
	public static Pair2<Parent, ColorPickerController> create(Collaboration c) throws IOException {

		FXMLLoader loader;
		Parent parent = (loader = new FXMLLoader(
				ColorPickerController.class.getResource("/layout/incident/actions/color_picker.fxml"))).load();
		
		ColorPickerController controller = (loader.getController());
		controller.setup(c);
		return new Pair2<>(parent, controller);
	}

	@FXML
	private void initialize() {
		mContext = ApplicationContext.getInstance();
		colorButton.textProperty().bind(LocaleManager.bindMessage("label_change_color"));
	}

	private void setup(Collaboration c) {
		mCollaboration = c;
		// With a null collaboration the picker keeps its default value, gets no action handler and
		// is not bound to the button's size.
		if (mCollaboration != null) {
			LOGGER.debug("Showing color picker");
			RgbColor currentState;
			Color color = Color.rgb((currentState = mContext.getCollaborationState(mCollaboration)).getRed(),
					currentState.getGreen(), currentState.getBlue());
			colorPicker.setValue(color);
			
			colorPicker.setOnAction((e) -> {
				LOGGER.debug("Changing incident color");
				Color newColor;
				// Picker components are fractions from 0 to 1, scaled to 0–255 with truncation, so
				// 0.5 becomes 127.
				int r = (int) ((newColor = colorPicker.getValue()).getRed() * 255);
				int g = (int) (newColor.getGreen() * 255);
				int b = (int) (newColor.getBlue() * 255);
				mContext.setCollaborationState(mCollaboration, new RgbColor(r, g, b));
			});
			colorPicker.prefHeightProperty().bind(colorButton.heightProperty());
			colorPicker.prefWidthProperty().bind(colorButton.widthProperty());
		}
	}

	/**
	 * Nothing to release, since this controller never registers with the context.
	 */
	@Override
	public void dispose() {
	
	}
}
