/*
 * Turns update events into JavaFX dialogs. onEvent dispatches by event type, and each handler
 * posts its dialog work through UiRunner.run. The progress and update-available dialogs are kept
 * in fields so that later status events can close them. Available and unavailable results open a
 * dialog only when the user asked for the check. A PROGRESS_UPDATE opens at most one progress
 * dialog, and CANCELED, FAILED, FAILED_FILE_VERIFICATION and DOWNLOADED close it.
 */
package net.dalnovan.iws.ui.service;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.update.UpdateAvailableDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateDownloadedDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateFailedDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateProgressDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateUnavailableDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.UpdateAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.UpdateStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.UpdateUnavilableEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateService implements EventListener {
  private Logger LOGGER = LogManager.getLogger(UpdateService.class);

  /**
   * Non-null while the progress dialog is open; it is set and cleared only inside UiRunner tasks.
   */
  private UpdateProgressDialog mDialog;
  /**
   * Kept so the dialog can be closed once progress starts or the download finishes.
   */
  private UpdateAvailableDialog mAvailableDialog;

  public UpdateService() {
    LOGGER.debug("Creating UpdateService");
  }

  @Override
  public void onEvent(Event event) {
    LOGGER.debug("received event: " + event.getEventType());

    switch (event.getEventType()) {
      case UpdateAvailableEvent:
        UpdateAvailableEvent availableEvent = (UpdateAvailableEvent) event;
        updateAvailableEvent(availableEvent);
        break;
      case UpdateStatusEvent:
        UpdateStatusEvent statusEvent = (UpdateStatusEvent) event;
        updateStatusEvent(statusEvent);
        break;
      case UpdateUnavilableEvent:
        UpdateUnavilableEvent unavilableEvent = (UpdateUnavilableEvent) event;
        updateUnavailableEvent(unavilableEvent);
        break;
      default:
        LOGGER.debug("Unsupported event type: " + event.getEventType());
    }
  }

  /**
   * Builds a new list on each call, naming the three types that onEvent dispatches.
   */
  @Override
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.UpdateUnavilableEvent);
    eventTypes.add(EventType.UpdateAvailableEvent);
    eventTypes.add(EventType.UpdateStatusEvent);
    return eventTypes;
  }

  /**
   * Results of checks the user did not request are dropped without any dialog.
   */
  private void updateAvailableEvent(UpdateAvailableEvent availableEvent) {
    if (availableEvent.isUserRequested()) {
      UiRunner.run(() -> {
        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        Stage stage = primaryStageService.getPrimaryStage();
        mAvailableDialog = new UpdateAvailableDialog(stage, availableEvent.getUpdateCandidate());
        mAvailableDialog.show();
      });
    }
  }

  /**
   * The parent stage is read on the calling thread before any task is queued, and the tasks below
   * capture it.
   */
  private void updateStatusEvent(UpdateStatusEvent statusEvent) {
    LOGGER.debug("updateStatusEvent is called with status:  " + statusEvent.getStatus());
    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
    Stage parent = primaryStageService.getPrimaryStage();
    switch (statusEvent.getStatus()) {
      case CANCELED:
        LOGGER.debug("updateStatusEvent: CANCELED received");
        UiRunner.run(() -> closeProgressDialog());
        break;
      // Unlike FAILED, this status leaves any open progress dialog in place and only shows the
      // error.
      case FAILED_ALREADY_IN_PROGRESS:
        LOGGER.debug("updateStatusEvent: FAILED_ALREADY_IN_PROGRESS received");
        UiRunner.run(() -> {
          UpdateFailedDialog errorDialog = new UpdateFailedDialog(parent, statusEvent.getStatus());
          errorDialog.show();
        });
        break;
      case FAILED:
        LOGGER.debug("updateStatusEvent: FAILED");
        UiRunner.run(() -> {
          closeProgressDialog();
          UpdateFailedDialog errorDialog = new UpdateFailedDialog(parent, statusEvent.getStatus());
          errorDialog.show();
        });
        break;
      case FAILED_FILE_VERIFICATION:
        LOGGER.debug("updateStatusEvent: FAILED_FILE_VERIFICATION");
        UiRunner.run(() -> {
          closeProgressDialog();
          UpdateFailedDialog errorDialog = new UpdateFailedDialog(parent, statusEvent.getStatus());
          errorDialog.show();
        });
        break;
      case PROGRESS_UPDATE:
        LOGGER.debug("updateStatusEvent: PROGRESS_UPDATE received");
        UiRunner.run(() -> {
          // Checked on the FX thread, where the dialog is set, so events queued before it opens
          // open no second dialog.
          if (mDialog == null) {
            closeUpdateAvailableDialog();
            mDialog = new UpdateProgressDialog(parent);
            mDialog.show();
          }
        });
        break;
      // Both tracked dialogs are closed before the success dialog opens, so only the success
      // dialog remains.
      case DOWNLOADED:
        LOGGER.debug("updateStatusEvent: DOWNLOADED received");
        UiRunner.run(() -> {
          LOGGER.debug("Opening update successful dialog...");
          closeProgressDialog();
          closeUpdateAvailableDialog();
          UpdateDownloadedDialog downloadedDialog = new UpdateDownloadedDialog(parent);
          downloadedDialog.show();
        });
        break;
      default:
        LOGGER.debug("Unknown update status: " + statusEvent.getStatus());
    }
  }

  /**
   * As with available updates, only checks the user requested produce a dialog.
   */
  private void updateUnavailableEvent(UpdateUnavilableEvent unavilableEvent) {
    if (unavilableEvent.isUserRequested()) {
      UiRunner.run(() -> {
        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        Stage parent = primaryStageService.getPrimaryStage();
        UpdateUnavailableDialog dialog = new UpdateUnavailableDialog(parent);
        dialog.show();
      });
    }
  }

  /**
   * The null check makes repeated closes harmless, and clearing the field lets the next
   * PROGRESS_UPDATE open a new dialog.
   */
  private void closeProgressDialog() {
    if (mDialog != null) {
      mDialog.close();
      mDialog = null;
    }
  }

  /**
   * Clearing the field makes the next close a no-op until a new available dialog is stored.
   */
  private void closeUpdateAvailableDialog() {
    if (mAvailableDialog != null) {
      mAvailableDialog.close();
      mAvailableDialog = null;
    }
  }
}
