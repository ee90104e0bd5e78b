/*
 * Lets the user recolor an incident. setIncidentContext does three things: it seeds the picker
 * with the context's current color, installs an action that writes the chosen color back to the
 * context, and binds the picker's size to the button's size. A null context leaves the picker
 * unseeded and without an action.
 */
package net.dalnovan.iws.ui.controllers.incident.actions;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ColorPickerController {
  private final Logger LOGGER = LogManager.getLogger(ColorPickerController.class);

  private IncidentContext mIncidentContext;
  @FXML
  private Button colorButton;
  @FXML
  private ColorPicker colorPicker;
  @FXML
  private Label label;

  @FXML
  private void initialize() {
    // The label text comes from a binding on the i18n key.
    label.textProperty().bind(I18N.createStringBinding("label_change_color"));
  }

  public void setIncidentContext(IncidentContext incidentContext) {
    mIncidentContext = incidentContext;

    if (mIncidentContext != null) {
      LOGGER.debug("Showing color picker");

      IncidentColor incidentColor = mIncidentContext.getIncidentColor();

      Color color = Color.rgb(
          incidentColor.getRed(),
          incidentColor.getGreen(),
          incidentColor.getBlue()
      );

      colorPicker.setValue(color);
      colorPicker.setOnAction(actionEvent -> {
        LOGGER.debug("Changing incident color");

        Color color1 = colorPicker.getValue();
        // Color channels are doubles from 0.0 to 1.0. Multiplying by 255 and truncating maps them
        // back to 0–255; for example, a channel of 0.5 becomes 127.
        int red = (int) (color1.getRed() * 255);
        int green = (int) (color1.getGreen() * 255);
        int blue = (int) (color1.getBlue() * 255);

        mIncidentContext.setIncidentColor(new IncidentColor(red, green, blue));
      });

      // The bindings keep the picker's preferred size equal to the button's as the button resizes.
      colorPicker.prefHeightProperty().bind(colorButton.heightProperty());
      colorPicker.prefWidthProperty().bind(colorButton.widthProperty());
    }
  }
}
