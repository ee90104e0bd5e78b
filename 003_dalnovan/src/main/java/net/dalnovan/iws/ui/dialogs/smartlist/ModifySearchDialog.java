/*
 * Dialog for editing the rules of one named search. getContent loads the layout from an FXML
 * resource and passes the search name to the layout's controller, which fills in the current
 * rules. On OK, the controller's agency and icon filters are written back through the workspace's
 * SearchManager. getContent must run before onOkPressed, because mController is only assigned
 * there; if loading fails, the content is null and mController stays null.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.ButtonDialogBase;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.SearchManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifySearchDialog extends ButtonDialogBase {
    private Logger LOGGER = LogManager.getLogger(ModifySearchDialog.class);

    private String mSearchName;
    private ModifySearchDialogController mController;

    public ModifySearchDialog(Stage parent, String searchName) {
        super(parent);
        mSearchName = searchName;
    }

    @Override
    protected void dialogSetup() {
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        setHelpVisible(true);
        // Labels and help visibility are set before delegating to the base setup, so they are
        // already in place when it runs.
        super.dialogSetup();
    }

    @Override
    public Node getContent() {
        Node node = null;
        try  {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/smartlist/modify_search_dialog.fxml"));
            node = loader.load();
            // The controller exists only after load() returns, so setSearchName must follow it; it
            // fills the fields and checkboxes from the stored rules.
            mController = loader.getController();
            mController.setSearchName(mSearchName);
        } catch (Exception e) {
            // Any load failure is only logged, and the method returns null content.
            LOGGER.error("Unable to load node", e);
        }
        return node;
    }

    @Override
    public void onHelpPressed() {
        HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.MODIFY_SEARCH);
        helpDialog.show();
        super.onHelpPressed();
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("Ok pressed on modify search dialog... updating filter");
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // Without a registered EdgeContext nothing is saved, but the dialog still finishes through
        // super.onOkPressed().
        if (edgeContext != null) {
            SearchManager searchManager = edgeContext.getWorkspaceContext().getSearchManager();
            // The filters reflect the checkbox states: an unchecked section contributes an empty
            // list.
            searchManager.modifySearchRules(mSearchName, mController.getAgencyFilter(), mController.getIconFilter());
        }

        super.onOkPressed();
    }
}
