/*
 * Fills the error-report dialog with localized explanatory labels and a list of the names of the
 * files to be included.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import net.dalnovan.iws.ui.LocaleManager;

public class SubmitErrorController {
	@FXML
	private Label foundIssueLabel;
	@FXML
	private Label contactSupportLabel;
	@FXML
	private Label fileDescriptionLabel;
	@FXML
	private Label logLabel;
	@FXML
	private ListView<String> logListView;

	private ObservableList<String> items = FXCollections.observableArrayList();

	@FXML
	private void initialize() {
		foundIssueLabel.textProperty().bind(LocaleManager.bindMessage("submit_error_report_issue"));
		contactSupportLabel.textProperty().bind(LocaleManager.bindMessage("submit_error_report_zip_save_prompt"));
		fileDescriptionLabel.textProperty().bind(LocaleManager.bindMessage("submit_error_report_files"));
		logLabel.textProperty().bind(LocaleManager.bindMessage("submit_error_report_logs"));
	}

	/**
	 * Only the last path element of each file is shown. items persists across calls, so a second
	 * call appends to the list, and an empty array adds nothing.
	 */
	public void setFiles(File[] files) {
		for (int i = 0; i < files.length; i++) {
			items.add(files[i].getName());
		}
		logListView.setItems(items);
	}
}
