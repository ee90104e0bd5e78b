/*
 * First step of changing video quality: a dialog with the quality controls, an apply button, a
 * reset-to-defaults button and a help link, with cancel disabled. Apply passes the controller's
 * current parameters to VideoConfirmDialog, whose cancel reopens this dialog through the
 * two-argument constructor, so the earlier selection is restored.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;

public class VideoQualityDialog extends ButtonDialog {

  private static final Logger logger = LogManager.getLogger(VideoQualityDialog.class);
  private VideoQualityController controller;
  /**
   * Null after the one-argument constructor, in which case the controller keeps the values its
   * layout starts with.
   */
  private VideoQualitySettings parameters;
  private final Stage stage3;

  public VideoQualityDialog(Stage stage) {
    super(stage);
    this.stage3 = stage;
  }

  public VideoQualityDialog(Stage stage, VideoQualitySettings parameters) {
    this(stage);
    this.parameters = parameters;
  }

  @Override
  protected final void configure() {
    super.configure();
    setOkText(LocaleManager.bindMessage("button_apply_setting"));
    setNeutralText(LocaleManager.bindMessage("button_reset_to_defaults"));
    setNeutralEnabled(true);
    setCancelEnabled(false);
    setHelpEnabled(true);
  }

  @Override
  public final Node tryOpen() {
    Node page = null;
    try {
      FXMLLoader fxmlLoader =
          new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_quality_dialog.fxml"));
      page = fxmlLoader.load();
      controller = fxmlLoader.getController();
      if (parameters != null) {
        controller.setParameters(parameters);
      }
    } catch (IOException e) {
      logger.error("Unable to load video quality controls", e);
    }
    // Null if loading failed, leaving controller unset.
    return page;
  }

  @Override
  protected final Point2D getInitialPosition() {
    return new Point2D(444, -1);
  }

  @Override
  public final void onOk() {
    super.onOk();
    new VideoConfirmDialog(stage3, controller.getParameters()).show();
  }

  @Override
  public final void onNeutral() {
    super.onNeutral();
    // Reset happens inside the open dialog; nothing is stored until apply and confirm.
    controller.resetToDefault();
  }

  @Override
  public final void onHelp() {
    super.onHelp();
    HelpOpener.open(HelpPage.VIDEO_TRANSMIT_QUALITY);
  }
}
