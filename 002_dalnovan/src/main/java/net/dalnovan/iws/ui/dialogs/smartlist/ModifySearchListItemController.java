/*
 * Controller for one row of the search list: a checkbox, an icon view and a label whose text is
 * chosen from an icon index. The owning cell calls setup() to set the initial checkbox state and
 * label, and installs a SelectionListener that is told when the user toggles the checkbox.
 * flipSelected() changes the checkbox without firing its action, so callers that flip it must pass
 * on the new state themselves, as ItemClickHandler does.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifySearchListItemController
{
	private static final Logger LOGGER = LogManager.getLogger(ModifySearchListItemController.class);

	/**
	 * Prefix of the message keys for row labels; the icon index is appended to it, e.g. index "7"
	 * gives icon_description_iws_7.
	 */
	private static final String ICON_IWS = "icon_description_iws_";

	/**
	 * Null until setSelectionListener is called; toggles before then are not reported.
	 */
	private SelectionListener mSelectionListener;

	@FXML
	private CheckBox searchItemCheckbox;

	@FXML
	private ImageView searchItemImageView;

	@FXML
	private Label searchItemLabel;

	@FXML
	private void initialize()
	{
		// The action event fires on user toggles, not on setSelected calls from setup or
		// flipSelected.
		searchItemCheckbox.setOnAction(e ->
		{
			if (mSelectionListener != null)
				mSelectionListener.onToggled();
		});
	}

	/**
	 * Must be called after the FXML has been loaded, since it uses the injected checkbox and
	 * label.
	 */
	public void setup(String description, boolean selected)
	{
		searchItemCheckbox.setSelected(selected);
		setupDescription(description);
	}

	public void flipSelected()
	{
		searchItemCheckbox.setSelected(!searchItemCheckbox.isSelected());
	}

	public void setSelectionListener(SelectionListener selectionListener)
	{
		mSelectionListener = selectionListener;
	}

	/**
	 * Reads the checkbox directly, so it reflects both user toggles and flipSelected.
	 */
	public boolean isSelected()
	{
		return searchItemCheckbox.isSelected();
	}

	/**
	 * Compares the description against a fixed set of index strings by calling equals on each
	 * literal. A null description therefore matches none of them and takes the fallback branch
	 * instead of throwing.
	 */
	private void setupDescription(String description)
	{
		// The recognized indexes are 0 to 11, 14, 25 to 29 and 40 to 50. Each binds the label to a
		// LocaleManager message instead of setting fixed text.
		if ("0".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "0"));
		}
		else if ("1".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "1"));
		}
		else if ("2".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "2"));
		}
		else if ("3".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "3"));
		}
		else if ("4".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "4"));
		}
		else if ("5".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "5"));
		}
		else if ("6".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "6"));
		}
		else if ("7".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "7"));
		}
		else if ("8".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "8"));
		}
		else if ("9".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "9"));
		}
		else if ("10".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "10"));
		}
		else if ("11".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "11"));
		}
		else if ("14".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "14"));
		}
		else if ("25".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "25"));
		}
		else if ("26".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "25"));
		}
		else if ("27".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "25"));
		}
		else if ("28".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "25"));
		}
		else if ("29".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "29"));
		}
		else if ("40".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "40"));
		}
		else if ("41".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "41"));
		}
		else if ("42".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "42"));
		}
		else if ("43".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "43"));
		}
		else if ("44".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "44"));
		}
		else if ("45".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "45"));
		}
		else if ("46".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "46"));
		}
		else if ("47".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "47"));
		}
		else if ("48".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "48"));
		}
		else if ("49".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "49"));
		}
		else if ("50".equals(description))
		{
			searchItemLabel.textProperty().bind(LocaleManager.bindMessage(ICON_IWS + "50"));
		}
		else
		{
			// The guard skips building the log string when debug logging is off.
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Unknown icon index! " + description);
			}
			// Any other value, such as "12" or "30", gets this fixed, untranslated text.
			searchItemLabel.setText("No Content");
		}
	}
}
