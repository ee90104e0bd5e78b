/*
 * Shows or hides one bottom-toolbar button that reports either an application update or a map
 * update, and swaps its press handler and the style field to match. The controller registers with
 * ApplicationContext at FXML load and unregisters on logout. Each of the three update events is
 * applied through FxUtils.runLater. While the button is visible, its mode is kept.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.MapUpdateAvailableEvent;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.events.UpdateUnavailableEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.update.ConfirmDialog;
import net.dalnovan.iws.ui.dialogs.update.OkListener;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.AppController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class UpdateAvailableClickHereController {

  private static final Logger LOGGER = LogManager.getLogger(UpdateAvailableClickHereController.class);

  @FXML
  private Button updateAvailableButton;

  /**
   * Records which configure method ran last; onUpdateUnavailable reads it to decide whether a
   * visible button may be hidden.
   */
  private UpdateButtonStyle style = UpdateButtonStyle.APP;

  @FXML
  private void initialize() {

    ApplicationContext.getInstance().register(this);

    // Initial visibility comes from the update manager. A null candidate set hides the button, and
    // any other value shows it, including an empty collection.
    if (ApplicationContext.getInstance().getUpdateManager().getKnownUpdateCandidates() == null) {
      LOGGER.debug("Hiding 'Update Available' button in bottom toolbar");
      setButtonVisible(false);
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Showing 'Update Available' button");
      }
      setButtonVisible(true);
    }

    // The mode is always reset to APP here, whichever visibility was chosen above.
    configureAsAppUpdate();
  }

  private void configureAsAppUpdate() {
    this.style = UpdateButtonStyle.APP;
    updateAvailableButton.textProperty().bind(LocaleManager.bindMessage("label_update_available_tooltip"));
    final Tooltip tooltip = new Tooltip();
    tooltip.textProperty().bind(LocaleManager.bindMessage("label_update_available_tooltip"));
    updateAvailableButton.setTooltip(tooltip);
    updateAvailableButton.setOnAction(event -> {
      LOGGER.debug("Update app toolbar update button pressed");
      // A press only asks the update manager to check; the button itself stays visible.
      ApplicationContext.getInstance().getUpdateManager().asyncCheckForUpdate(true, true);
    });
  }

  private void configureAsMapUpdate() {
    this.style = UpdateButtonStyle.MAP;
    updateAvailableButton.textProperty().bind(LocaleManager.bindMessage("label_update_available_tooltip"));
    final Tooltip tooltip = new Tooltip();
    tooltip.textProperty().bind(LocaleManager.bindMessage("label_update_available_tooltip"));
    updateAvailableButton.setTooltip(tooltip);
    updateAvailableButton.setOnAction(event -> {
      LOGGER.debug("Update map toolbar update button pressed");
      // The button is hidden before the dialog opens, so it stays hidden whether or not OK is
      // pressed. The HTTP cache is cleared only from the OK listener.
      setButtonVisible(false);
      ConfirmDialog dialog = new ConfirmDialog(AppController.getInstance().getMainStage(), AlertType.INFO);
      dialog.setTitleBinding(LocaleManager.bindMessage("title_map_update"));
      dialog.setMessageBinding(LocaleManager.bindMessage("message_map_update"));
      dialog.setOkListener((OkListener) () -> ApplicationContext.getInstance().clearHttpCache());
      dialog.show();
    });
  }

  @Subscribe
  public void onUpdateAvailable(UpdateAvailableEvent event) {
    FxUtils.runLater(() -> {
      if (updateAvailableButton.isVisible()) {
        return;
      }
      LOGGER.debug("Making 'Update Available' bottom toolbar button visible: true");
      setButtonVisible(true);
      configureAsAppUpdate();
    });
  }

  @Subscribe
  public void onUpdateUnavailable(UpdateUnavailableEvent event) {
    FxUtils.runLater(() -> {
      // Example: a map update shows the button in MAP mode, and a later UpdateUnavailableEvent
      // returns here and leaves it shown. In APP mode, or when the button is already hidden, it is
      // hidden.
      if (updateAvailableButton.isVisible() && style == UpdateButtonStyle.MAP) {
        return;
      }
      LOGGER.debug("Making 'Update Available' bottom toolbar button visible: false");
      setButtonVisible(false);
    });
  }

  @Subscribe
  public void onUpdateMapAvailable(MapUpdateAvailableEvent event) {
    FxUtils.runLater(() -> {
      // Whichever availability event arrives while the button is hidden decides its mode. This
      // event is dropped if an app-update button is already showing.
      if (updateAvailableButton.isVisible()) {
        return;
      }
      LOGGER.debug("Making 'Map Update Available' toolbar buttons visible: true");
      setButtonVisible(true);
      configureAsMapUpdate();
    });
  }

  @Subscribe
  public void onLogout(LogoutEvent2 event) {
    ApplicationContext.getInstance().unregister(this);
  }

  private void setButtonVisible(boolean visible) {
    // Visibility, layout participation and enablement change together, so a hidden button takes no
    // toolbar space and cannot fire.
    updateAvailableButton.setVisible(visible);
    updateAvailableButton.setManaged(visible);
    updateAvailableButton.setDisable(!visible);
  }
}
