/*
 * Binds the map-loading label's text to the I18N string label_map_loading when the FXML view
 * loads.
 */
package net.dalnovan.iws.ui.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.I18N;

public class MapLoadingController {

    @FXML
    private Label mapLoadingLabel;

    @FXML
    private void initialize() {
        mapLoadingLabel.textProperty().bind(I18N.createStringBinding("label_map_loading"));
    }
}
