/*
 * Helpers that move work onto the JavaFX application thread, open files with the desktop's default
 * application, and render nodes to images. runLater is the base: runNowOrLater uses it off the
 * JavaFX thread, and runDelayed queues it from a scheduler task. openFileWithWait opens the file
 * on a worker thread, which reports success or failure through a queue. On failure the worker
 * shows a localized alert through runLater.
 */
package net.dalnovan.iws.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.stage.Modality;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.scheduler.SessionScheduler;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.AlertType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FxUtils {
    private static final Logger log = LogManager.getLogger(FxUtils.class);

    /**
     * Shared by runDelayed; its task only queues the runnable, so the runnable never runs on the
     * scheduler thread.
     */
    public static final Scheduler scheduler = new SessionScheduler();

    private FxUtils() { }

    public static void runLater(Runnable r) {
        Platform.runLater(() -> {
            // Exceptions are caught and logged so a failing task does not propagate onto the
            // JavaFX thread; Errors are not caught.
            try {
                r.run();
            } catch (Exception e) {
                log.error("Critical error on UI thread!", e);
            }
        });
    }

    public static void runNowOrLater(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            // On the JavaFX thread the runnable completes before this method returns; otherwise it
            // is only queued.
            r.run();
        } else {
            runLater(r);
        }
    }

    /**
     * This method just leverages FxUtils.runLater but after an elapsed amount of time.
     *
     * @param r Runnable to invoke.
     * @param delayBeforeRunMillis How long to wait before invoking the runnable.
     */
    public static void runDelayed(Runnable r, int delayBeforeRunMillis) {
        scheduler.run(delayBeforeRunMillis, TimeUnit.MILLISECONDS, () -> runLater(r));
    }

    public static void openFile(File uri) {
        // Fire-and-forget: the outcome is not awaited and the returned flag is dropped.
        openFileWithWait(uri, false);
    }

    public static boolean openFileWithWait(File uri, boolean wait) {
        if (log.isDebugEnabled())
            log.debug("Attempting to open " + uri);
        // The worker offers exactly one value: true on success, or false after scheduling the
        // error alert.
        BlockingQueue<Boolean> q = new LinkedBlockingQueue<>();
        // With a null file or no desktop support no worker starts and nothing is offered, so a
        // waiting caller blocks the full 60 seconds and gets true.
        if (uri != null && Desktop.isDesktopSupported()) {
            new Thread(() -> {
                try {
                    try {
                        Desktop.getDesktop().open(uri);
                    } catch (UnsupportedOperationException | IOException ex) {
                        // Fallback for exe files that fail to open on Windows: start them directly.
                        if (ex instanceof IOException && OSValidator.isWindows() && uri.getAbsolutePath().endsWith(".exe")) {
                            log.warn("exe file failed to open on Windows, trying fallback. Exception:", ex);
                            new ProcessBuilder(uri.getAbsolutePath()).start();
                        } else {
                            // Any other failure of open falls back to the desktop's edit action.
                            Desktop.getDesktop().edit(uri);
                        }
                    }
                    q.offer(true);
                } catch (Exception ex) {
                    if (log.isErrorEnabled())
                        log.error("error opening file: " +
                                uri.getAbsolutePath(), ex);
                    FxUtils.runLater(() -> {
                        var dialog = new MessageDialog(
                                AppController.getInstance().getMainStage(), AlertType.ALERT, Modality.APPLICATION_MODAL);
                        dialog.setTitleBinding(LocaleManager.bindMessage("title_file_open_downloaded"));
                        String msg;
                        // The exception type selects the message key; for example, Desktop.open
                        // throws IllegalArgumentException for a missing file, which maps to
                        // message_file_open_not_exist.
                        if (ex instanceof IllegalArgumentException) {
                            msg = "message_file_open_not_exist";
                        } else if (ex instanceof UnsupportedOperationException) {
                            msg = "message_file_open_not_supported";
                        } else if (ex instanceof IOException) {
                            msg = "message_file_open_no_app";
                        } else if (ex instanceof SecurityException) {
                            msg = "message_file_open_no_permission";
                        } else {
                            msg = "message_file_open_general";
                        }
                        dialog.setMessageBinding(LocaleManager.bindMessage(msg));
                        dialog.show();
                    });
                    q.offer(false);
                }
            }, "OpenFile").start();
        }
        boolean retVal = true;
        // Without wait, true is returned at once, before the worker has tried anything.
        if (wait) {
            try {
                // If interrupted or timed out (null), retVal keeps its default of true.
                retVal = !Boolean.FALSE.equals(q.poll(60, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                log.warn("Interrupted waiting for file to open");
            }
        }
        return retVal;
    }

    /**
     * Must run on the JavaFX thread, as Node.snapshot requires; a null node gives null.
     */
    public static Image snapshot(Node node) {
        // Temporarily make the node visible and managed so it is rendered into the snapshot.
        if (node != null) {
            WritableImage writableImage;
            SnapshotParameters params = new SnapshotParameters();
            params.setFill(Color.TRANSPARENT);
            boolean isManaged = node.isManaged();
            boolean isVisible = node.isVisible();
            node.setVisible(true);
            node.setManaged(true);
            writableImage = node.snapshot(params, null);
            // Visibility and managed state are restored right after rendering, so layout only
            // changes for the snapshot itself.
            node.setVisible(isVisible);
            node.setManaged(isManaged);
            return writableImage;
        } else {
            return null;
        }
    }
}
