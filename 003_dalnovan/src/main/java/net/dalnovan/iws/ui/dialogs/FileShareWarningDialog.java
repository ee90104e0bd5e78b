/*
 * Loads a lowercase list of file-name endings once, when the class is initialized, and offers
 * shouldShow so a caller can test a path before opening the dialog. The dialog's texts switch
 * between download and share wording by Type. A missing or unreadable list leaves the list empty,
 * and shouldShow then always returns false.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks the user to confirm sharing or downloading a file whose name ends with an entry of the
 * bundled warn list. The granted callback runs only when OK is pressed.
 */
public class FileShareWarningDialog extends TitleMessageDialog {

    private static final Logger LOGGER = LogManager.getLogger(FileShareWarningDialog.class);
    /**
     * Filled only by the static block. Entries are trimmed and lowercased, so shouldShow can
     * compare them against a lowercased path.
     */
    private static final List<String> WARN_FILE_NAMES = new ArrayList<>();

    /**
     * Direction of the transfer the dialog asks about.
     */
    public enum Type {
        UPLOAD,
        DOWNLOAD
    }

    static {
        // try-with-resources closes the stream even when reading fails part way; lines read before
        // the failure stay in the list.
        try (InputStream in = FileShareWarningDialog.class.getResourceAsStream("/file_warn_list.txt")) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, because an empty entry would make endsWith true for
                    // every path.
                    if (!line.trim().isEmpty()) {
                        WARN_FILE_NAMES.add(line.trim().toLowerCase());
                    }
                }
            } else {
                LOGGER.error("Unable to find file warn list");
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load file warn list", e);
        }
    }

    private final Type mType;
    /**
     * While this is null, pressing OK only closes the dialog.
     */
    private Runnable mOnGranted;

    public FileShareWarningDialog(Stage parent, Type type) {
        super(parent, TitleStyle.ALERT);
        mType = type;
    }

    /**
     * @param path file name or path of the file to transfer
     * @return true when the name ends with an entry of the warn list (case-insensitive)
     */
    public static boolean shouldShow(String path) {
        // Example: the path Report.PDF becomes report.pdf, and with an entry .pdf in the list
        // endsWith matches and the method returns true. A null path throws NullPointerException.
        String lowerPath = path.toLowerCase();
        for (String warnFileName : WARN_FILE_NAMES) {
            if (lowerPath.endsWith(warnFileName)) {
                return true;
            }
        }
        return false;
    }

    public void setOnGranted(Runnable onGranted) {
        mOnGranted = onGranted;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        setCancelVisible(true);
        textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        // Any type other than DOWNLOAD, including null, gets the share wording.
        if (mType == Type.DOWNLOAD) {
            textPropertyMessage(I18N.createStringBinding("message_file_download_warning"));
            textPropertyOkButton(I18N.createStringBinding("menu_download"));
        } else {
            textPropertyMessage(I18N.createStringBinding("message_file_share_warning"));
            textPropertyOkButton(I18N.createStringBinding("button_share"));
        }
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("File " + mType + " warning granted");
        // The dialog closes first, then the granted transfer starts.
        super.onOkPressed();
        if (mOnGranted != null) {
            mOnGranted.run();
        }
    }
}
