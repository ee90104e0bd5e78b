/*
 * Collects the log files: buildStage loads the layout, reads the log folder once and hands the
 * files to SubmitErrorController. onOk asks for a target with a save chooser, forces a .zip name
 * and queues compress on a single-thread executor; when that succeeds, a SubmitSuccessDialog owned
 * by the parent stage is shown from the FX thread. The dialog closes as soon as the job is queued,
 * not when it finishes.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists the application's log files and, on OK, zips them into a file the user picks. Zipping
 * runs in the background; a success dialog follows when it is done.
 */
public class SubmitErrorDialog extends TitleDialogBase {

  private static final Logger LOGGER = LogManager.getLogger(SubmitErrorDialog.class);
  /**
   * One worker thread, so several saves are zipped one after another.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Stage parentStage;
  /**
   * Never null: it stays empty until buildStage fills it, so compress can always loop over it.
   */
  private File[] files = new File[0];

  public SubmitErrorDialog(Stage stage) {
    super(stage, AlertType.INFO);
    this.parentStage = stage;
  }

  @Override
  public final void configure() {
    setOkText(LocaleManager.bindMessage("button_save_label"));
    setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    setTitleBinding(LocaleManager.bindMessage("menubar_configuration_error_dialog_title"));
  }

  @Override
  protected final Point2D getInitialPosition() {
    return new Point2D(450, 450);
  }

  @Override
  protected final boolean isResizable() {
    return false;
  }

  @Override
  public final Node buildStage() {
    try {
      FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/submit_error_dialog.fxml"));
      Node node = loader.load();
      // The list is read once, here; the same files are zipped later.
      files = getLogFiles();
      SubmitErrorController controller = loader.getController();
      controller.setFiles(files);
      return node;
    } catch (IOException e) {
      LOGGER.error("Unable to load fxml", e);
    }
    // Null when the layout cannot be loaded; files then stays empty.
    return null;
  }

  @Override
  public final void onOk() {
    FileChooser fileChooser = new FileChooser();
    // Starts in the Desktop folder under user.home, or in user.home itself when that folder is
    // missing.
    File initialDir = new File(System.getProperty("user.home") + File.separator + "Desktop");
    if (!initialDir.exists()) {
      initialDir = new File(System.getProperty("user.home"));
    }
    fileChooser.setInitialDirectory(initialDir);
    fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("zip file(*.zip)", "*.zip"));
    fileChooser.titleProperty().bind(LocaleManager.bindMessage("menubar_configuration_error_dialog_title"));
    File file = fileChooser.showSaveDialog(getStage());
    // Cancelling the file chooser leaves this dialog open.
    if (file != null) {
      // Example: "logs" becomes "logs.zip" and "logs.zip" is kept; the check is case-sensitive, so
      // "logs.ZIP" becomes "logs.ZIP.zip".
      final File target = file.getName().endsWith(".zip") ? file : new File(file.getPath() + ".zip");
      executor.execute(() -> {
        // Runs on the executor thread; on failure only the error log records it and no dialog
        // follows.
        if (compress(target)) {
          FxUtils.runLater(() -> new SubmitSuccessDialog(parentStage, target).show());
        }
      });
      // Called right after queuing, so the dialog does not wait for the archive.
      super.onOk();
    }
  }

  /**
   * Writes each log file as a top-level entry. Returns true only if every file was written.
   */
  private boolean compress(File target) {
    byte[] buffer = new byte[4096];
    try (ZipOutputStream zipper = new ZipOutputStream(new FileOutputStream(target))) {
      for (File f : files) {
        LOGGER.info("Writing " + f.getName() + " to " + target.getName());
        // Entries carry the bare file name; the files all come from one folder, so the names do
        // not clash.
        zipper.putNextEntry(new ZipEntry(f.getName()));
        try (InputStream in = new FileInputStream(f)) {
          int len;
          // read returns -1 at end of file, which ends the copy.
          while ((len = in.read(buffer)) > 0) {
            zipper.write(buffer, 0, len);
          }
        }
        zipper.closeEntry();
      }
      return true;
    } catch (IOException e) {
      LOGGER.error("Unable to complete zipping of files " + target, e);
    }
    return false;
  }

  /**
   * Empty when the log folder does not exist.
   */
  private File[] getLogFiles() {
    File logFolder = new File(ApplicationContext.getInstance().getConfig().getLogDir());
    // The filter skips subfolders; listFiles gives null when the path is not a folder or cannot be
    // read.
    File[] found = logFolder.listFiles(File::isFile);
    if (found == null) {
      LOGGER.debug("No log files found in " + logFolder);
      return new File[0];
    }
    return found;
  }
}
