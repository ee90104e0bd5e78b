/*
 * Controller for a tooltip layout; callers bind or set the label's text through textProperty,
 * which works only after FXML has injected tooltipLabel.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Tooltip body with an arrow pointing left at the tab it describes.
 */
public class TooltipLeftArrowController {

    @FXML
    private Label tooltipLabel;

    public StringProperty textProperty() {
        return tooltipLabel.textProperty();
    }
}
