/*
 * Dialog for editing the list of entries stored under one search name. tryOpen() loads the layout
 * and has its controller show the stored entries. On OK, the controller parses the edited text and
 * the result is written back to the ListStore under the same name. Nothing is written when the
 * controller could not be set up. Help opens the modify-search help page.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.ListStore;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.ButtonDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifySearchDialog extends ButtonDialog
{
	private static final Logger LOGGER = LogManager.getLogger(ModifySearchDialog.class);

	/**
	 * Key under which entries are read in tryOpen() and written in onOk().
	 */
	private String searchName;
	
	/**
	 * Set in tryOpen(). It is null if loading or reading the stored entries fails.
	 */
	private ModifySearchDialogController controller2;

	public ModifySearchDialog(Stage owner, String searchName)
	{
		super(owner);
		this.searchName = searchName;
	}

	/**
	 * Button texts and help are set before the base configure() runs.
	 */
	@Override
	protected final void configure()
	{
		setOkText(LocaleManager.bindMessage("button_ok_label"));
		setCancelText(LocaleManager.bindMessage("button_cancel_label"));
		setHelpEnabled(true);
		
		super.configure();
	}

	@Override
	public final Node tryOpen()
	{
		Node node = null;
		
		try
		{
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/smartlist/modify_search_dialog.fxml"));
			node = loader.load();

			controller2 = loader.<ModifySearchDialogController>getController();
			controller2.setSearchName(searchName);
		}
		catch (Exception error)
		{
			// Catches any exception, including one thrown by setSearchName. Without a controller, OK
			// leaves the stored filter unchanged.
			LOGGER.error("Unable to load node", error);
			controller2 = null;
		}

		// Null when loading failed.
		return node;
	}

	@Override
	public final void onHelp()
	{
		HelpOpener.open(HelpPage.MODIFY_SEARCH);
		super.onHelp();
	}

	@Override
	public final void onOk()
	{
		LOGGER.debug("Ok pressed on modify search dialog... updating filter");
		
		ApplicationContext core = ApplicationContext.getInstance();
		ListStore recordingMan = core.getRecordingManager();
		if (controller2 != null)
		{
			recordingMan.setEntries(searchName, controller2.getAgencyFilter());
		}

		super.onOk();
	}
}
