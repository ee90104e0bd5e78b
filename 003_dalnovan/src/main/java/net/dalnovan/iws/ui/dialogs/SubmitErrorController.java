/*
 * Controller for the error-report dialog content. initialize binds four labels to localized
 * strings, and setFiles shows the names of the log files that will be packed into the report.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import net.dalnovan.iws.application.I18N;

public class SubmitErrorController {
    @FXML private Label foundIssueLabel;
    @FXML private Label contactSupportLabel;
    @FXML private Label fileDescriptionLabel;
    @FXML private Label logLabel;
    @FXML private ListView<String> logListView;
    /**
     * Holds the displayed file names. Each setFiles call appends to it and then gives it to the
     * list view.
     */
    private ObservableList<String> items = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        foundIssueLabel.textProperty().bind(I18N.createStringBinding("submit_error_report_issue"));
        contactSupportLabel.textProperty().bind(I18N.createStringBinding("submit_error_report_zip_save_prompt"));
        fileDescriptionLabel.textProperty().bind(I18N.createStringBinding("submit_error_report_files"));
        logLabel.textProperty().bind(I18N.createStringBinding("submit_error_report_logs"));
    }

    /**
     * Only bare names are listed, not paths. The array must be non-null; an empty array leaves the
     * list empty.
     */
    public void setFiles(File[] files) {
        for(int i = 0; i < files.length; i++) {
            items.add(files[i].getName());
        }

        logListView.setItems(items);
    }
}
