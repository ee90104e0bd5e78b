package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Alert title dialog controller
 *
 */
public class TitleMessageDialogController
{
	/**
	 * Message label
	 */
	@FXML private Label alertMessageLabel;

	/**
	 * Initialize
	 */
	@FXML private void initialize()
	{

	}

	/**
	 * Accepts the {@link StringBinding} for setting the {@link #alertMessageLabel} text property
	 *
	 * @param binding string binding to set as text property
	 */
	public void setAlert(StringBinding binding)
	{
		// After binding, setAlert(String) cannot change the text, since JavaFX rejects setting a
		// bound property. A new binding replaces the old one.
		alertMessageLabel.textProperty().bind(binding);
	}

	/**
	 * If the binding isn't set use this to set the {@link #alertMessageLabel} text property
	 *
	 * @param alert text to set
	 */
	public void setAlert(String alert)
	{
		alertMessageLabel.setText(alert);
	}

	/**
	 * Returns the label's {@link DoubleProperty prefWidthProperty()} property = prefWidth
	 *
	 * @return the label's {@link DoubleProperty prefWidthProperty()} property = prefWidth property
	 */
	public DoubleProperty prefWidthProperty()
	{
		// Returns the live property, so callers can set or bind the label's preferred width
		// directly.
		return alertMessageLabel.prefWidthProperty();
	}
}
