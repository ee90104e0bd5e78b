/*
 * Window-modal prompt asking the user to share location, built from an FXML view whose controller
 * supplies a "don't prompt" checkbox state. The constructor is private, so showIfNeeded is the
 * only way to open the prompt. It shows the prompt only when the proxy setting is off and the
 * isTreeExpanded setting is on. OK turns location sharing on in the ApplicationContext. Cancel
 * with "don't prompt" checked clears that setting, so later showIfNeeded calls no longer show the
 * prompt.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LocationSharingDialog extends TitleDialogBase {

  private static final Logger LOGGER = LogManager.getLogger(LocationSharingDialog.class);
  /**
   * Assigned in buildStage from the FXML loader. onCancel reads it.
   */
  private LocationSharingController controller;

  private LocationSharingDialog(Stage stage) {
    super(stage, AlertType.INFO);
  }

  @Override
  public final Node buildStage() {

    Node node = null;

    try {
      FXMLLoader loader = new FXMLLoader(getClass()
          .getResource("/layout/dialogs/location/location_sharing_prompt.fxml"));

      node = loader.load();

      controller = loader.getController();

    } catch (IOException e) {
      // If loading fails, node and controller both stay null.
      LOGGER.error("Unable to load FXML", e);
    }

    return node;
  }

  @Override
  protected final void configure() {
    super.configure();
    setOkText(LocaleManager.bindMessage("button_share_location"));
    setCancelText(LocaleManager.bindMessage("button_not_now"));
    setTitleBinding(LocaleManager.bindMessage("title_location_sharing"));
  }

  @Override
  protected final Modality getModality() {
    return Modality.WINDOW_MODAL;
  }

  @Override
  public final void onOk() {
    ApplicationContext.getInstance().setLocationSharing(true);
    super.onOk();
  }

  @Override
  public final void onCancel() {
    // we need to remember to disable for the "don't show again" option
    if (controller.isDontPrompt()) {
      // Clears the second condition that showIfNeeded tests. This stops later showIfNeeded calls
      // from opening the prompt.
      ApplicationContext.getInstance().getSettings().setTreeExpanded(false);
    }
    super.onCancel();
  }

  public static void showIfNeeded(ApplicationContext context) {

    PreferenceStore prefs = context.getSettings();

    // Both conditions are needed: an enabled proxy suppresses the prompt even when the flag is
    // set.
    if (!prefs.isProxyEnabled() && prefs.isTreeExpanded()) {
      new LocationSharingDialog(AppController.getInstance().getMainStage()).show();
    }

  }
}
