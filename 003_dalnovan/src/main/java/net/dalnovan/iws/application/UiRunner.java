/*
 * Schedules work for the JavaFX application thread and hands slow work to a shared pool of five
 * threads. Delayed tasks sleep and FXML loads run in the pool, then post to the UI thread through
 * run, which logs any exception instead of letting it escape. The class also opens files with the
 * desktop's default application and renders nodes to images.
 */
package net.dalnovan.iws.application;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UiRunner {
    private static final Logger LOGGER = LogManager.getLogger(UiRunner.class);

    /**
     * Shared by runLater and loadFxml, so a long delay keeps one of the five threads busy for its
     * whole length.
     */
    private static final ExecutorService sPool = Executors.newFixedThreadPool(5);

    private UiRunner() {
    }

    public static void run(Runnable runnable) {
        Platform.runLater(() -> {
            try {
                runnable.run();
            } catch (Exception er) {
                LOGGER.error("Critical error on UI thread!", er);
            }
        });
    }

    public static void runLater(Runnable runnable, int milli) {
        sPool.submit(() -> {
            try {
                // If the sleep is interrupted, the task still runs, only earlier.
                Thread.sleep(milli);
            } catch (InterruptedException e) {
                LOGGER.debug("Interrupted waiting for a run later task!");
            }
            run(runnable);
        });
    }

    public static void loadFxml(final String path, UiRunnable runnable) {
        final Task<ElementHolder> loadTask = new Task<ElementHolder>() {
            @Override
            public ElementHolder call() throws IOException {
                // getClass() here is the anonymous Task subclass in this package, so a relative
                // path resolves against net/dalnovan/iws/application and an absolute path needs a
                // leading slash.
                FXMLLoader loader = new FXMLLoader(getClass().getResource(path));
                return new ElementHolder(loader.load(), loader);
            }
        };

        // Task handlers fire on the JavaFX thread; run posts the callback once more, wrapped so
        // that its exceptions are logged.
        loadTask.setOnSucceeded(e -> {
            if (runnable != null) {
                run(() -> runnable.run(loadTask.getValue()));
            }
        });

        loadTask.setOnFailed(e -> LOGGER.error(loadTask.getException()));
        sPool.execute(loadTask);
    }

    public static void openFile(File file) {
        openFileAndWait(file, false);
    }

    public static boolean openFileAndWait(File file, boolean wait) {
        LOGGER.debug("Attempting to open " + file);

        final BlockingQueue<Boolean> blockingQueue = new LinkedBlockingQueue<>();

        // If this check fails, false is offered at once, so a waiting caller does not block.
        if (file != null && file.exists() && Desktop.isDesktopSupported()) {
            // Opening runs on a separate thread, and editing is tried only when opening fails.
            new Thread(() -> blockingQueue.offer(fileOpen(file) || fileEdit(file)), "OpenFile").start();
        } else {
            blockingQueue.offer(false);
        }

        boolean success = false;

        // Without waiting, the result is always false, even if the file opens; with waiting, a
        // 60-second timeout also gives false.
        if (wait) {
            try {
                Boolean value = blockingQueue.poll(60, TimeUnit.SECONDS);
                if (value != null) {
                    success = value;
                }
            } catch (InterruptedException e) {
                LOGGER.warn("Interrupted waiting for file to open");
            }
        }

        return success;
    }

    private static boolean fileOpen(File file) {
        try {
            Desktop.getDesktop().open(file);
            return true;
        } catch (IOException er) {
            LOGGER.error("error opening file: " + file.getAbsolutePath(), er);
            return false;
        }
    }

    private static boolean fileEdit(File file) {
        try {
            Desktop.getDesktop().edit(file);
            return true;
        } catch (IOException er) {
            LOGGER.error("error opening (as edit) file: " + file.getAbsolutePath(), er);
        }
        return false;
    }


    public static Image createSnapshot(Node node) {
        Image image = null;
        if (node != null) {
            SnapshotParameters parameters = new SnapshotParameters();
            parameters.setFill(Color.TRANSPARENT);

            // The node is shown and managed only for the snapshot and then restored, so hidden
            // nodes still render; this must run on the JavaFX thread.
            boolean managed = node.isManaged();
            boolean visible = node.isVisible();

            node.setVisible(true);
            node.setManaged(true);

            image = node.snapshot(parameters, null);

            node.setVisible(visible);
            node.setManaged(managed);
        }

        return image;
    }
}
