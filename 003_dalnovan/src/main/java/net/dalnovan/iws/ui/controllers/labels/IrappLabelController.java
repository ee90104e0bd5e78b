/*
 * Shows a localized network caption beside the vendor's image. On FXML initialization it binds the
 * label text and loads the image from the vendor in SystemArgs.
 */
package net.dalnovan.iws.ui.controllers.labels;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.SystemArgs;

public class IrappLabelController
{
    @FXML
    private Label irappLabel;
    @FXML
    private ImageView irappImage;

    @FXML
    private void initialize() {
        irappLabel.textProperty().bind(I18N.createStringBinding("label_irapp_network"));
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        // If the vendor has no image, the value becomes null, so the ImageView is cleared instead
        // of getting an Image built from a missing location.
        String image = systemArgs.getVendor().getIrappImage().orElse(null);
        irappImage.setImage(image == null ? null : new Image(image));
    }
}
