/*
 * Shows license information in a dialog with only an OK button. Its titles carry the runtime
 * software version and the edge context's XML gateway. The body is loaded from
 * license_info_dialog.fxml, and its controller gets the text of a license file matched to the
 * current I18N locale. If no file exists for that locale, the en_US file is used instead.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseInfoDialog extends TitleDialogBase {
  private Logger LOGGER = LogManager.getLogger(LicenseInfoDialog.class);

  public LicenseInfoDialog(Stage parent) {
    super(parent, TitleStyle.DALNOVAN);
  }

  /**
   * The base setup runs first, and the Cancel button is hidden after it. This leaves OK as the
   * only action.
   */
  @Override
  protected void dialogSetup() {
    super.dialogSetup();
    setCancelVisible(false);
    textPropertyOkButton(I18N.createStringBinding("button_ok_label"));

    // The version and gateway are read once and joined into the arguments as fixed strings. Later
    // changes to them do not update the titles.
    RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
    textPropertyTitle(I18N.createStringBinding("label_software_version", ": " + runtimeManager.getVersion()));
    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
    textPropertyLargeTitle(I18N.createStringBinding("label_application", ": " + edgeContext.getXmlGateway()));
  }

  /**
   * This returns null if the FXML or the license file fails with an IOException. The title base
   * controller then logs a warning and adds no content.
   */
  @Override
  public Node getContentArea() {
    Node root = null;
    try {
      FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/license_info_dialog.fxml"));
      root = loader.load();

      LicenseInfoDialogController controller = loader.getController();
      controller.setLicenseText(ResourceLoader.readApplicationFile(getLicensePath()));
    } catch (IOException e) {
      LOGGER.error("Unable to create license info dialog", e);
    }
    return root;
  }

  /**
   * Locale.toString gives language_COUNTRY. For example, locale de_DE gives
   * <assets>/license/license_de_DE.txt. If that file is absent, the en_US path is returned without
   * checking whether it exists.
   */
  private String getLicensePath() {
    final String pathPrefix = ResourceLoader.getAssetsSubPath() + File.separator + "license" + File.separator;
    final String fileNamePrefix = "license_";
    Locale preferredLocale = I18N.getLocale();
    final String fileExtension = ".txt";

    String relativeLicensePath = pathPrefix + fileNamePrefix + preferredLocale + fileExtension;

    if( !ResourceLoader.applicationFileExists(relativeLicensePath)) {
      LOGGER.error("The requested license file does not exist: '" + relativeLicensePath + "'.");
      relativeLicensePath = pathPrefix + fileNamePrefix + "en_US" + fileExtension;
    }

    LOGGER.info("Returning license: '" + relativeLicensePath + "'");
    return relativeLicensePath;
  }
}
