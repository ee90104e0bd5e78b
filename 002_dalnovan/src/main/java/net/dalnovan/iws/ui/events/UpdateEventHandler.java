/*
 * Drives the update user interface from update-manager events and lets startup wait briefly for
 * the first update check. The constructor registers on the event bus and then starts an
 * asynchronous check. The first available or unavailable event releases a latch that
 * awaitUpdateCheck waits on. Status and progress events open, close and replace the available,
 * progress, success and failure dialogs. All of this runs on the FX thread, the only thread that
 * reads or writes the two dialog fields.
 */
package net.dalnovan.iws.ui.events;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.events.ProgressEvent;
import net.dalnovan.iws.events.UpdateStatusEvent;
import net.dalnovan.iws.events.UpdateUnavailableEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.dialogs.update.UpdateAvailableDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateFailedDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateProgressDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateSuccessDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateUnavailableDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class UpdateEventHandler {
    private static final Logger log = LogManager.getLogger(UpdateEventHandler.class);
    private final ApplicationContext client;
    private UpdateProgressDialog updateProgressDialog;
    private UpdateAvailableDialog updateDialog;
    private CountDownLatch updateCheckLatch;

    public UpdateEventHandler() {
        client = ApplicationContext.getInstance();
        // One count: the first UpdateAvailableEvent or UpdateUnavailableEvent releases any waiter.
        updateCheckLatch = new CountDownLatch(1);

        // Registered before the check starts so its result events cannot be posted before this
        // handler listens, which would leave the latch unreleased.
        client.register(this);
        client.getUpdateManager().asyncCheckForUpdate(false, false);
    }

    /**
     * Waits at most 6 seconds, then drops the latch whether the check finished, timed out or was
     * interrupted. Later calls then return at once, and later result events skip the countdown.
     */
    public final void awaitUpdateCheck() {
        if (updateCheckLatch != null) {
            try {
                if (!updateCheckLatch.await(6, TimeUnit.SECONDS))
                    if (log.isWarnEnabled())
                        log.warn("Update check has not returned after waiting 6 seconds.");
            } catch (InterruptedException e) {
                if (log.isWarnEnabled())
                    log.warn("Update check waiter was interrupted.", e);
            }
            updateCheckLatch = null;
        }
    }

    @Subscribe
    public void onUpdateAvailable(UpdateAvailableEvent event) {
        if (updateCheckLatch != null)
            updateCheckLatch.countDown();
        if (event.shouldShowDialog()) {
            FxUtils.runLater(() -> {
                log.debug("Update available - showing update dialog");
                Stage mainStage = AppController.getInstance().getMainStage();
                // Kept in updateDialog so a later progress or DOWNLOADED event can close it.
                updateDialog = new UpdateAvailableDialog(mainStage, event);
                updateDialog.show();
            });
        }
    }

    @Subscribe
    public void onUpdateUnavailable(UpdateUnavailableEvent event) {
        if (updateCheckLatch != null)
            updateCheckLatch.countDown();
        if (event.shouldShowDialog()) {
            FxUtils.runLater(() -> {
                Stage mainStage = AppController.getInstance().getMainStage();
                // Not stored, since no later event closes it.
                UpdateUnavailableDialog dialog = new UpdateUnavailableDialog(mainStage);
                dialog.show();
            });
        }
    }

    @Subscribe
    public void onUpdateStatus(UpdateStatusEvent event) {
        if (log.isDebugEnabled())
            log.debug("updateStatusEvent is called with status:  " + event.getStatus());

        // Read on the calling thread and captured by the FX lambdas below.
        Stage mainStage = AppController.getInstance().getMainStage();
        switch (event.getStatus()) {
            case CANCELED:
                log.debug("updateStatusEvent: CANCELED received");
                FxUtils.runLater(() -> {
                    closeProgressDialog();
                    // A forced update shuts the application down once cancelled, after the
                    // progress dialog has closed.
                    if (event.isForced())
                        client.shutdown();
                });
                return;
            case DOWNLOADED:
                log.debug("updateStatusEvent: DOWNLOADED received");
                FxUtils.runLater(() -> {
                    log.debug("Opening update successful dialog...");
                    closeProgressDialog();
                    closeUpdateDialog();
                    // Both update dialogs are closed first so only the success dialog remains.
                    UpdateSuccessDialog dialog = new UpdateSuccessDialog(mainStage, event.isForced());
                    dialog.show();
                });
                return;
            case FAILED_ALREADY_IN_PROGRESS:
                log.debug("updateStatusEvent: FAILED_ALREADY_IN_PROGRESS received");
                FxUtils.runLater(() -> {
                    // This failure leaves any progress dialog open and always passes false for
                    // forced.
                    UpdateFailedDialog dialog = new UpdateFailedDialog(mainStage, event.getStatus(), false);
                    dialog.show();
                });
                return;
            case FAILED:
                log.debug("updateStatusEvent: FAILED");
                FxUtils.runLater(() -> {
                    closeProgressDialog();
                    // FAILED and FAILED_FILE_VERIFICATION are handled the same way: close the
                    // progress dialog, then show the failure with the event's forced flag.
                    UpdateFailedDialog dialog = new UpdateFailedDialog(mainStage, event.getStatus(), event.isForced());
                    dialog.show();
                });
                return;
            case FAILED_FILE_VERIFICATION:
                log.debug("updateStatusEvent: FAILED_FILE_VERIFICATION");
                FxUtils.runLater(() -> {
                    closeProgressDialog();
                    UpdateFailedDialog dialog = new UpdateFailedDialog(mainStage, event.getStatus(), event.isForced());
                    dialog.show();
                });
                return;
            // Ignored here; progress values arrive through ProgressEvent.
            case PROGRESS_UPDATE:
                log.debug("updateStatusEvent: PROGRESS_UPDATE received");
                return;
            case STARTED:
                if(log.isDebugEnabled())
                    log.debug("Update status: " + event.getStatus());
                // STARTED only logs; the progress dialog is opened by the first ProgressEvent
                // instead.
                break;
            default:
                // Any other status is logged as a warning and otherwise ignored.
                if(log.isWarnEnabled())
                    log.warn("Unknown update status: " + event.getStatus());
        }
    }

    @Subscribe
    public void onUpdateDownloadProgress(ProgressEvent event) {
        // The first progress event only opens the dialog and closes the available dialog; its
        // value is not applied. Later events update the bar. The dialog is checked on the FX
        // thread, where it is set, so events posted before it opens open no second dialog.
        FxUtils.runLater(() -> {
            if (updateProgressDialog == null) {
                log.debug("Showing Update download progress dialog");
                closeUpdateDialog();
                updateProgressDialog = new UpdateProgressDialog(AppController.getInstance().getMainStage());
                updateProgressDialog.show();
            } else {
                // Make sure the progress dialog is updated on the FXAT
                updateProgressDialog.updateProgress(event.getCount());
            }
        });
    }

    /**
     * Closes the current update progress dialog if one is showing.
     */
    private void closeProgressDialog() {
        if (updateProgressDialog != null) {
            updateProgressDialog.close();
            // Cleared so the next ProgressEvent opens a fresh dialog rather than updating a closed
            // one.
            updateProgressDialog = null;
        }
    }

    /**
     * Closes the update-available dialog if one is shown and clears the field, so a repeat call
     * does nothing.
     */
    private void closeUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.close();
            updateDialog = null;
        }
    }

}
