/*
 * Holds the FXML-injected text area for license text. setLicenseText is usable only after the
 * FXMLLoader has injected licenseTextArea.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseInfoDialogController {
  private Logger LOGGER = LogManager.getLogger(LicenseInfoDialogController.class);

  @FXML
  private TextArea licenseTextArea;

  @FXML
  private void initialize() {
  }

  void setLicenseText(String value) {
    licenseTextArea.setText(value);
  }

}
