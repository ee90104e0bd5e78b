/*
 * Exposes the injected label's text property so callers can set or bind its text.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TooltipLeftArrowController {

    @FXML private Label label;

    public StringProperty textProperty() {
        return label.textProperty();
    }
}
