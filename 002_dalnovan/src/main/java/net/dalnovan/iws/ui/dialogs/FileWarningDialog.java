/*
 * Confirmation alert for transferring files whose paths match a suffix list. Two lists are read
 * from classpath resources once, when the class loads, and isWarnedOrBlocked checks a path against
 * both. configure chooses the message and the OK text by transfer direction. Pressing OK closes
 * the dialog through the parent onOk and then calls the grant listener, if one has been set.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileWarningDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(FileWarningDialog.class);
    /**
     * Filled once by the static block; if reading a list throws IOException, the error is logged
     * and that list stays empty, so no path matches it.
     */
    private final static List<String> warnFileNames = new ArrayList<>();
    private final static List<String> blockFileNames = new ArrayList<>();
    private final FileTransferDirection direction;
    private PermissionGrantedListener grantListener;

    static {
        try {
            warnFileNames.addAll(readLines("/file_warn_list.txt"));
        } catch (IOException e) {
            logger.error("[ERROR] Unable to load file warn list!");
        }
        try {
            blockFileNames.addAll(readLines("/file_block_list.txt"));
        } catch (IOException e) {
            logger.error("[ERROR] Unable to load file block list!");
        }
    }

    public FileWarningDialog(Stage stage, FileTransferDirection direction) {
        super(stage, AlertType.ALERT);
        this.direction = direction;
    }

    private static List<String> readLines(String resourcePath) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(FileWarningDialog.class.getResourceAsStream(resourcePath)))) {
            return reader.lines().collect(Collectors.toList());
        }
    }

    /**
     * Suffix match: a path matches when it ends with any line of either list, so a line .x matches
     * a/b.x but not a/b.xy. Both lists give the same true result, so a caller cannot tell a warned
     * path from a blocked one here.
     */
    public static boolean isWarnedOrBlocked(String path) {
        for (String warnFileName : warnFileNames) {
            if (path.endsWith(warnFileName))
                return true;
        }
        for (String blockFileName : blockFileNames) {
            if (path.endsWith(blockFileName))
                return true;
        }
        return false;
    }

    @Override
    public final void configure() {
        super.configure();
        setCancelEnabled(true);
        setOkEnabled(true);
        setTitleBinding(LocaleManager.bindMessage("title_warning"));
        if (direction == FileTransferDirection.DOWNLOAD) {
            setMessageBinding(LocaleManager.bindMessage("dialog_file_down_warn"));
            setOkText(LocaleManager.bindMessage("dialog_button_download"));
        } else if (direction == FileTransferDirection.UPLOAD) {
            setMessageBinding(LocaleManager.bindMessage("dialog_file_up_warn"));
            setOkText(LocaleManager.bindMessage("dialog_button_share"));
        } else {
            // Reached only when direction is null, because both enum values are handled above.
            throw new IllegalArgumentException("Unhandled type in " + FileWarningDialog.class);
        }
    }

    @Override
    public final Node buildStage() {
        Node node = super.buildStage();
        isOwnerOnScreen().setValue(400);
        return node;
    }

    @Override
    public final void onOk() {
        // The listener runs after the dialog has closed and only on OK; cancel and the window
        // close do not call it.
        super.onOk();
        if (grantListener != null)
            grantListener.onGranted();
    }

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    public final void setGrantListener(PermissionGrantedListener grantListener) {
        this.grantListener = grantListener;
    }
}
