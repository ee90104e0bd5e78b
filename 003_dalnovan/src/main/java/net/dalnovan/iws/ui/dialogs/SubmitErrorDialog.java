/*
 * Collects application log files and lets the user save them as one zip archive. getContentArea
 * reads the configured log directory, keeps the matching files in mFiles, and shows their names.
 * On OK, the user picks a .zip target and the archive is written on a single background thread. A
 * success dialog appears only when zipping succeeds. mFiles must be filled by getContentArea
 * before OK is pressed, because compress reads it.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubmitErrorDialog extends TitleDialogBase {
    /**
     * One worker thread, so zip jobs run off the UI thread, one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService mExecutor;
    private Logger LOGGER = LogManager.getLogger(SubmitErrorDialog.class);

    private Stage mParentStage;
    /**
     * Snapshot taken when the content is built. Log files created later are not included in the
     * archive.
     */
    private File[] mFiles;

    public SubmitErrorDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
        mParentStage = parent;
        mExecutor = Executors.newFixedThreadPool(1);
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        textPropertyCancelButton(I18N.createStringBinding("button_cancel"));
        textPropertyOkButton(I18N.createStringBinding("menubar_configuration_error_dialog_ok_button"));
        textPropertyTitle(I18N.createStringBinding("menubar_configuration_error_dialog_title"));
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(450, 450);
    }

    @Override
    protected boolean initializeResizeable() {
        return false;
    }

    @Override
    public Node getContentArea() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/submit_error_dialog.fxml"));
            node = loader.load();

            // An empty array is returned when no log directory is known, and the list then shows
            // nothing.
            mFiles = getLogFiles();

            SubmitErrorController controller = loader.getController();
            controller.setFiles(mFiles);

        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }

        return node;
    }

    @Override
    public void onOkPressed() {
        FileChooser fileChooser = new FileChooser();

        // The chooser starts in the Desktop folder under the user's home, or in home itself when
        // no Desktop folder exists.
        File initialDir = new File(System.getProperty("user.home") + File.separator + "Desktop");
        if(!initialDir.exists()) {
            initialDir = new File(System.getProperty("user.home"));
        }

        fileChooser.setInitialDirectory(initialDir);

        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("zip file(*.zip)", "*.zip"));
        fileChooser.setInitialFileName("*.zip");
        fileChooser.titleProperty().bind(I18N.createStringBinding("menubar_configuration_error_dialog_title"));

        File file = fileChooser.showSaveDialog(mParentStage);

        // A null result means the chooser was cancelled. Nothing happens and this dialog stays
        // open.
        if(file != null) {
            // Only names ending in ".zip" are accepted. For example, "logs.txt" brings up an alert
            // and leaves this dialog open so the user can try again.
            if(file.getName().endsWith(".zip")) {
                LOGGER.debug("Selected path: " + file.getAbsolutePath());

                compressFile(file);

                // Base OK handling runs as soon as the job is queued, not after the archive is
                // finished.
                super.onOkPressed();
            } else {
                LOGGER.debug("File does not end with .zip extension: " + file.getAbsolutePath());
                TitleMessageDialog alertDialog = new TitleMessageDialog(mParentStage, TitleStyle.ALERT);
                alertDialog.textPropertyTitle(I18N.createStringBinding("edge_error_dialog_title"));
                alertDialog.textPropertyMessage(I18N.createStringBinding("submit_error_report_error_not_zip", file.getName()));

                alertDialog.show();
            }
        }
    }

    private void compressFile(File file) {
        // Runs on the executor thread. The success dialog is built through UiRunner and only when
        // compress reports success; a failure shows up only in the log.
        mExecutor.execute( () -> {
            if (compress(file)) {
                UiRunner.run(() -> {
                    SubmitErrorSuccessDialog successDialog = new SubmitErrorSuccessDialog(mParentStage, file);
                    successDialog.show();
                });
            }
        });
    }

    /**
     * Returns true only if every file was copied and the archive was closed. Any exception while
     * opening, reading or writing is logged and produces false.
     */
    private boolean compress(File path) {
        boolean flag = false;
        path = appendZip(path);
        // Each file is copied in chunks of up to 4092 bytes until read returns zero or less.
        byte[] buffer = new byte[4092];
        try {
            FileOutputStream fos = new FileOutputStream(path);
            ZipOutputStream zipper = new ZipOutputStream(fos);

            for (int i = 0; i < mFiles.length; i++) {
                LOGGER.info("Writing " + mFiles[i].getName() + " to " + path.getName());
                // Entries use the bare file name, so the archive is flat and holds no folders.
                ZipEntry e = new ZipEntry(mFiles[i].getName());
                zipper.putNextEntry(e);
                FileInputStream in = new FileInputStream(mFiles[i].getAbsoluteFile());
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zipper.write(buffer, 0, len);
                }
                in.close();
            }
            zipper.closeEntry();
            zipper.close();
            flag = true;
        } catch (Exception er) {
            LOGGER.error("Unable to complete zipping of files " + path, er);
        }

        return flag;
    }

    /**
     * Adds ".zip" only when it is missing; for example, "report" becomes "report.zip", and "a.zip"
     * stays unchanged.
     */
    private File appendZip(File file) {
        if(file.getName().endsWith(".zip")) {
            return file;
        } else {
            return new File(file.toString() + ".zip");
        }
    }

    /**
     * Returns an empty array when SystemArgs is not registered or the directory doesn't exist.
     * Otherwise it lists the folder through LogFileFilter.
     */
    private File[] getLogFiles() {
        File[] files;
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);

        if(systemArgs != null){
            final String path = systemArgs.getLogDirectory();
            File logFolder = new File(path);
            if(logFolder.exists()) {
                LOGGER.debug("Found log files in: " + path);
                files = logFolder.listFiles(new LogFileFilter());
            } else {
                LOGGER.debug("No Log files found in (is this location still valid?): " + path);
                files = new File[0];
            }
        } else {
            LOGGER.error("SystemArgs is null! Unable to get log files");
            files = new File[0];
        }

        return files;
    }

    private static class LogFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Substring matching also picks up names with a suffix, such as "app.log.2" or
            // "edge.log.1".
            if(name != null && (name.contains("edge.log") || name.contains("map.log") || name.contains("app.log"))) {
                return true;
            } else {
                return false;
            }
        }
    }
}
