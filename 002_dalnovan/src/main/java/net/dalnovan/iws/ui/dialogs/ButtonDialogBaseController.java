/*
 * Controls a dialog frame whose FXML supplies OK, Cancel, Neutral and Help buttons around a
 * content area. initialize wires each button to the matching callback on a single
 * ButtonDialogListener. The package-private setters let the owning dialog insert content, relabel
 * buttons and show or hide them. Each handler reads the listener at click time, so
 * setButtonDialogListener may be called any time after loading; a click before that only logs a
 * warning.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ButtonDialogBaseController {
	private static final Logger LOGGER = LogManager.getLogger(ButtonDialogBaseController.class);

	@FXML
	private Button buttonDialogCancel;

	@FXML
	private Button buttonDialogOk;

	@FXML
	private Button buttonDialogHelp;

	@FXML
	private Button buttonDialogNeutral;

	@FXML
	private HBox buttonDialogHbox;

	@FXML
	private VBox buttonDialogAnchor;

	private ButtonDialogListener mButtonDialogListener;

	@FXML
	private void initialize() {
		buttonDialogCancel.setOnAction(e -> {
			if (mButtonDialogListener != null) {
				mButtonDialogListener.onCancel();
			} else {
				LOGGER.warn("Cancel pressed - ButtonDialog missing listener.");
			}
		});
		buttonDialogOk.setOnAction(e -> {
			if (mButtonDialogListener != null) {
				mButtonDialogListener.onOk();
			} else {
				LOGGER.warn("OK pressed - ButtonDialog missing listener");
			}
		});

		buttonDialogNeutral.setOnAction(e -> {
			if (mButtonDialogListener != null) {
				mButtonDialogListener.onNeutral();
			} else {
				LOGGER.warn("Neutral pressed - ButtonDialog missing listener");
			}
		});
		buttonDialogHelp.textProperty().bind(LocaleManager.bindMessage("button_help_label"));
		buttonDialogHelp.setOnAction(e -> {
			if (mButtonDialogListener != null) {
				mButtonDialogListener.onHelp();
			} else {
				LOGGER.warn("Help pressed - ButtonDialog missing listener.");
			}
		});
	}

	/**
	 * The content stretches to fill the remaining height of the anchor VBox. Each call appends
	 * another child instead of replacing the previous one.
	 */
	void setContent(Node content) {
		VBox.setVgrow(content, Priority.ALWAYS);
		buttonDialogAnchor.getChildren().add(content);
	}

	void setButtonDialogListener(ButtonDialogListener listener) {
		mButtonDialogListener = listener;
	}

	/**
	 * A null binding leaves the FXML text in place. Once the text property is bound, it cannot be
	 * set directly without first unbinding it.
	 */
	void setOkText(StringBinding s) {
		if (s != null) {
			buttonDialogOk.textProperty().bind(s);
		}
	}

	/**
	 * Extra buttons go after the existing children, and this class wires no handler for them.
	 */
	void addButton(Button b) {
		buttonDialogHbox.getChildren().add(b);
	}

	void setCancelText(StringBinding s) {
		if (s != null) {
			buttonDialogCancel.textProperty().bind(s);
		}
	}

	void setNeutralText(StringBinding s) {
		if (s != null) {
			buttonDialogNeutral.textProperty().bind(s);
		}
	}

	void setOkButtonEnable(boolean enable) {
		addRemoveButton(buttonDialogOk, enable);
	}

	void setCancelButtonEnable(boolean enable) {
		addRemoveButton(buttonDialogCancel, enable);
	}

	/**
	 * Help is only hidden and disabled, so it stays managed and keeps its space in the layout.
	 */
	void setHelpButtonEnable(boolean enable) {
		buttonDialogHelp.setDisable(!enable);
		buttonDialogHelp.setVisible(enable);
	}

	/**
	 * Setting managed to false takes Neutral out of layout when it is off. Its height is bound to
	 * OK's height so the buttons in the row match.
	 */
	void setNeutralEnabled(boolean enable) {
		buttonDialogNeutral.setVisible(enable);
		buttonDialogNeutral.setManaged(enable);
		buttonDialogNeutral.prefHeightProperty().bind(buttonDialogOk.heightProperty());
	}

	/**
	 * OK and Cancel are hidden by removing them from the HBox, so they take no space. The contains
	 * check prevents a second add, which JavaFX rejects as a duplicate child. A button that is
	 * re-added goes to the end of the row, so the button order can change.
	 */
	private void addRemoveButton(Button button, boolean enable) {
		if (enable) {
			if (!buttonDialogHbox.getChildren().contains(button)) {
				buttonDialogHbox.getChildren().add(button);
			}
		} else {
			buttonDialogHbox.getChildren().remove(button);
		}
	}
}
