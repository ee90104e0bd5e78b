package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Title dialog base template controller
 *
 */
public class TitleDialogBaseController
{
	private Logger LOGGER = LogManager.getLogger(TitleDialogBaseController.class);

	/**
	 * Content pane where the title dialog template loads the content passed to it
	 */
	@FXML private VBox titleContentAnchorPane;

	/**
	 * Title 
	 */
	@FXML private Label titleDialogTitleLabel;
	
	/**
	 * Second title
	 */
	@FXML private Label titleDialogLargeTitleLabel;

	/**
	 * Title labels holder
	 */
	@FXML private VBox titleStringVBox;

	/**
	 * Image
	 */
	@FXML private ImageView titleDialogImage;
	
	/**
	 * Title stack pane
	 */
	@FXML private StackPane titleDialogTitleStackPane;

	/**
	 * Stage
	 */
	private Stage mStage;

	/**
	 * Largest calculated minimum width
	 */
	private double mCalculatedWidth;

	/**
	 * Initialize
	 */
	@FXML private void initialize()
	{
		// Both title labels start hidden and take no layout space. The setters below show a label
		// only when they are given non-null text, so an unset title leaves no empty row.
		titleDialogTitleLabel.setManaged(false);
		titleDialogTitleLabel.setVisible(false);
		titleDialogLargeTitleLabel.setManaged(false);
		titleDialogLargeTitleLabel.setVisible(false);

		// Any size change of the image or either label recomputes the minimum width, so text that
		// is bound or set later still widens the stage.
		titleDialogImage.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> calculateWidth());
		titleDialogTitleLabel.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> calculateWidth());
		titleDialogLargeTitleLabel.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> calculateWidth());
	}

	/**
	 * Sets the title image
	 *
	 * @param image image to set
	 */
	void setTitleImage(Image image)
	{
		titleDialogImage.setImage(image);
	}

	/**
	 * Sets the dialogs content area
	 *
	 * @param node node to set on the content area
	 */
	void setContent(Node node)
	{
		// A null node is only logged and the content is left as it was. Each call appends, so two
		// calls stack two nodes.
		if (node != null)
		{
			// Lets the content take all spare vertical space in the content VBox.
			VBox.setVgrow(node, Priority.ALWAYS);
			titleContentAnchorPane.getChildren().add(node);
		}
		else
		{
			LOGGER.warn("Tried to set null content on titled dialog");
		}
	}

	/**
	 * Set title using string binding
	 *
	 * @param value string binding to set as the title
	 */
	void setTitleText(StringBinding value)
	{
		// A null binding leaves the label hidden and unchanged.
		if (value != null)
		{
			titleDialogTitleLabel.setManaged(true);
			titleDialogTitleLabel.setVisible(true);
			// Once bound, setTitleText(String) can no longer change this label, because JavaFX
			// rejects setting a bound property.
			titleDialogTitleLabel.textProperty().bind(value);
		}
	}

	/**
	 * Set title using string
	 *
	 * @param value string to set as the title
	 */
	void setTitleText(String value)
	{
		if (value != null)
		{
			titleDialogTitleLabel.setManaged(true);
			titleDialogTitleLabel.setVisible(true);
			titleDialogTitleLabel.setText(value);
		}
	}

	/**
	 * Set sub title using string binding
	 *
	 * @param value string binding to set as the sub title
	 */
	void setLargeTitleText(StringBinding value)
	{
		if (value != null)
		{
			titleDialogLargeTitleLabel.setManaged(true);
			titleDialogLargeTitleLabel.setVisible(true);
			titleDialogLargeTitleLabel.textProperty().bind(value);
		}
	}

	/**
	 * Accepts the stage that holds this scene
	 *
	 * @param stage stage
	 */
	void setStage(Stage stage)
	{
		mStage = stage;

		// Applies any width already computed by layout listeners that fired before the stage was
		// attached.
		updateMinStageWidth();
	}

	/**
	 * Calculates the minimum required dialog size based on the dialog content
	 */
	private void calculateWidth()
	{
		double imageWidth = titleDialogImage.getLayoutBounds().getWidth();
		double titleWidth = titleDialogTitleLabel.getLayoutBounds().getWidth();
		double subTitleWidth = titleDialogLargeTitleLabel.getLayoutBounds().getWidth();
		// Only the wider of the two title labels counts toward the width.
		double useTitleWidth = Math.max (titleWidth, subTitleWidth);
		// For example, a left padding of 10 and a right padding of 10 give (10 + 10) * 3.3 = 66.
		double paddingWidth = (titleDialogTitleStackPane.getPadding().getLeft() + titleDialogTitleStackPane.getPadding().getRight())*3.3;

		double total = imageWidth + useTitleWidth + paddingWidth;

		// The minimum only grows: content that shrinks never lowers it. It starts at 0, so
		// setStage before any layout applies a minimum of 0.
		if (mCalculatedWidth < total)
		{
			mCalculatedWidth = total;
			updateMinStageWidth();
		}
	}

	/**
	 * Applies the calculated width as the minimum stage width
	 */
	private void updateMinStageWidth()
	{
		// Without a stage, the value is kept and setStage applies it later.
		if (mStage != null)
		{
			mStage.setMinWidth(mCalculatedWidth);
		}
	}
}
