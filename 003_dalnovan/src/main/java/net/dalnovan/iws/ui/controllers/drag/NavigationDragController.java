/*
 * Controller for the navigation drag view; setContent writes the given text into its single label.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class NavigationDragController
{
    @FXML
    private Label navigationLabel;

    @FXML
    private void initialize() {}

    public void setContent(String value)
    {
        navigationLabel.setText(value);
    }
}
