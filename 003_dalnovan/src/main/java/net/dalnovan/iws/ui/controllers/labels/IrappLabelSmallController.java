/*
 * A compact form that shows only the vendor image, loaded from SystemArgs at FXML initialization.
 * When the vendor supplies no image, the ImageView gets null and stays empty.
 */
package net.dalnovan.iws.ui.controllers.labels;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;

public class IrappLabelSmallController
{
    @FXML
    private ImageView irappImage;

    @FXML
    private void initialize() {
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        String image = systemArgs.getVendor().getIrappImage().orElse(null);
        irappImage.setImage(image == null ? null : new Image(image));
    }
}
