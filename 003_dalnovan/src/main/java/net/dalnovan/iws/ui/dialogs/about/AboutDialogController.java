/*
 * Fills in the about dialog once FXML has injected its fields. It binds localized text for the OK
 * button, the app name, and the software, server and map versions, then loads the license text and
 * an optional brand image. Its dependencies come from ApplicationContext lookups. The hosting
 * dialog supplies a close callback through setOnCloseRequest after loading, and until then
 * pressing OK does nothing.
 */
package net.dalnovan.iws.ui.dialogs.about;

import java.io.File;
import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.components.map.MapVersion;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialogController {
  private final static Logger LOGGER = LogManager.getLogger(AboutDialogController.class);

  // Dependencies
  private final SystemArgs mSystemArgs = ApplicationContext.get(SystemArgs.class);

  @FXML
  private TextArea licenseTextArea;
  @FXML
  private Label dalnovanLabel;
  @FXML
  private Label appVersion;
  @FXML
  private Label serverVersion;
  @FXML
  private Label mapVersion;
  @FXML
  private Button okButton;

  @FXML
  private ImageView brandImage;

  /**
   * Callback that is called on close requests.
   */
  private CloseRequest mCloseRequest;

  @FXML
  private void initialize() {
    okButton.textProperty().bind(I18N.createStringBinding("button_ok_label"));
    // The handler reads the callback when it is clicked, not when initialize runs, so a callback
    // set after FXML loading still takes effect.
    okButton.setOnAction(event -> {
      if (mCloseRequest != null) {
        mCloseRequest.close();
      }
    });

    SystemArgs args = ApplicationContext.get(SystemArgs.class);
    String name = args.getVendor().getAppName(args);
    // The vendor's app name is passed where the other bindings pass a resource key.
    dalnovanLabel.textProperty().bind(I18N.createStringBinding(name));

    RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

    appVersion.textProperty().bind(I18N.createStringBinding("label_software_version", runtimeManager.getVersion()));
    serverVersion.textProperty().bind(I18N.createStringBinding("label_server_version", edgeContext.getServerVersion()));
    mapVersion.textProperty().bind(I18N.createStringBinding("label_map_version", MapVersion.getVersion()));

    // The text is read from the locale-specific path chosen by getLicensePath, or from the en_US
    // path if that file is missing.
    licenseTextArea.setText(ResourceLoader.readApplicationFile(getLicensePath()));

    // Set app logo
    String image = mSystemArgs.getVendor().getHelpAboutImage().orElse(null);
    // A missing help-about image clears the view rather than constructing an Image from null.
    brandImage.setImage(image == null ? null : new Image(image));
  }

  public void setOnCloseRequest(CloseRequest onCloseRequest) {
    mCloseRequest = onCloseRequest;
  }

  /**
   * Retrieve the pathname to the license file.
   *
   * @return A pathname to the license file.
   */
  private String getLicensePath() {
    // Get a license file based on the current locale, but fallback to "en_US" version if
    // one is not found for the current locale.
    String pathPrefix = ResourceLoader.getAssetsSubPath() + File.separator + "license" + File.separator;
    String fileNamePrefix = "license_";
    Locale preferredLocale = I18N.getLocale();
    String fileExtension = ".txt";
    // The locale's toString form is used, so for locale en_GB this builds the assets sub path
    // followed by license/license_en_GB.txt.
    String relativeLicensePath = pathPrefix + fileNamePrefix + preferredLocale + fileExtension;

    if (!ResourceLoader.applicationFileExists(relativeLicensePath)) {
      LOGGER.error("The requested license file does not exist: '" + relativeLicensePath + "'.");
      // This fallback path is returned without checking that it exists.
      relativeLicensePath = pathPrefix + fileNamePrefix + "en_US" + fileExtension;
    }

    LOGGER.info("Returning license: '" + relativeLicensePath + "'");

    return relativeLicensePath;
  }

  /**
   * AboutDialog implements this with a reference to its own close method.
   */
  public interface CloseRequest {
    /**
     * Called when the hosting dialog would like to be given the opportunity to
     * close.
     */
    void close();
  }
}
