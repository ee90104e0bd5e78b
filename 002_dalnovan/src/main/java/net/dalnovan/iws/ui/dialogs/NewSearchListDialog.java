/*
 * Input dialog that registers a new search list by name and then opens ModifySearchDialog to
 * define it. configure runs the parent's setup first, then sets the localized labels and title and
 * enables help. onOk acts only when getOwnerScreen() returns false. It takes the name from
 * isOwnerOnScreen() and adds it through the ListStore returned by getRecordingManager(). It opens
 * the editor only if the add succeeds. onHelp opens the new-search help page.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.ListStore;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.smartlist.ModifySearchDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewSearchListDialog extends TitleInputDialog {

  private static final Logger LOGGER = LogManager.getLogger(NewSearchListDialog.class);

  /**
   * Set in onOk from isOwnerOnScreen(), then passed to the store and to the editor dialog.
   */
  private String searchListName;
  /**
   * Kept so the follow-up ModifySearchDialog opens on the same owner stage as this dialog.
   */
  private Stage ownerStage;

  public NewSearchListDialog(Stage stage) {
    super(stage, AlertType.INFO);
    this.ownerStage = stage;
  }

  @Override
  public final void configure() {
    super.configure();
    setOkText(LocaleManager.bindMessage("button_ok_label"));
    setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    setTitleBinding(LocaleManager.bindMessage("menu_create_new_search_list"));
    setHelpEnabled(true);
  }

  @Override
  public final void onOk() {
    // When getOwnerScreen() returns true, nothing is added and super.onOk() is not called.
    if (!getOwnerScreen()) {
      searchListName = isOwnerOnScreen();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Creating new Search list: " + searchListName);
      }

      ListStore lists = ApplicationContext.getInstance().getRecordingManager();

      if (lists.addSearchList(searchListName)) {
        // create the search list through the appropriate interface
        new ModifySearchDialog(this.ownerStage, searchListName).show();
      }
      // A taken name: the store's FavoritesFailedEvent opens the error dialog (DialogState). This
      // dialog closes either way.
      super.onOk();
    }
  }

  @Override
  public final void onHelp() {
    HelpOpener.open(HelpPage.NEW_SEARCH);
    super.onHelp();
  }

}
