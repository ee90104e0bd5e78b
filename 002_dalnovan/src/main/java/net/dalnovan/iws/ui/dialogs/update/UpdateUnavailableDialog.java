/*
 * Informational dialog telling the user that no update is available; its title and message are
 * bound to locale keys, so they follow the current language.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

public final class UpdateUnavailableDialog extends MessageDialog {

	public UpdateUnavailableDialog(Stage owner) {
		super(owner, AlertType.INFO);
	}

	@Override
	public final void configure() {
		super.configure();

		setTitleBinding(LocaleManager.bindMessage("title_update_unavailable"));
		setMessageBinding(LocaleManager.bindMessage("label_update_unavailable"));
	}

}
