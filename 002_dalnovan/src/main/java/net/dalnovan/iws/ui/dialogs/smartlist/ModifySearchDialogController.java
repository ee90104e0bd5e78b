/*
 * Converts between a search name's stored entries and one comma-separated text field.
 * setSearchName joins the entries for display, and getAgencyFilter splits the edited text back
 * into a list.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.ListStore;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifySearchDialogController
{
	private static final Logger LOGGER = LogManager.getLogger(ModifySearchDialogController.class);

	@FXML
	private Label searchAgencyRules;

	@FXML
	private TextField searchAgencyTextInput;

	@FXML
	private void initialize()
	{
		searchAgencyRules.textProperty().bind(LocaleManager.bindMessage("search_dialog_text_label"));
	}

	public void setSearchName(String searchName)
	{
		ApplicationContext core = ApplicationContext.getInstance();
		ListStore recordingMan = core.getRecordingManager();

		List<String> list = recordingMan.getEntries(searchName);
		
		StringBuilder searchEntry = new StringBuilder();
		
		// Each entry is followed by a comma, so ["a", "b"] shows as "a,b,".
		for (String s : list)
		{
			searchEntry.append(s).append(',');
		}
		
		searchAgencyTextInput.setText(searchEntry.toString());
	}
	
	public List<String> getAgencyFilter()
	{
		String searchFilter = searchAgencyTextInput.getText().trim();
		ArrayList<String> filter = new ArrayList<>();

		// Empty or whitespace-only input gives an empty list. String.split drops trailing empty
		// parts, so "a,b," gives [a, b], while " a, ,b" keeps an empty middle entry: [a, , b].
		if (!searchFilter.isEmpty())
		{
			String[] split = searchFilter.split(",");
			
			for (int i = 0; i < split.length; i++)
			{
				filter.add(split[i].trim());
			}
		}
		
		return filter;
	}
}
