package net.dalnovan.iws.ui.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.ui.LocaleManager;

/**
 * Controller class for the loading indicator for maps.
 */
public class MapLoadingController {

    @FXML
    private Label mapLoadingLabel;

    @FXML
    private void initialize() {
        // Bound rather than set so the text follows locale changes.
        mapLoadingLabel.textProperty().bind(LocaleManager.bindMessage("label_map_loading"));
    }
}
