/*
 * Alert-style MessageDialog built from a FavoritesFailedEvent: configure sets a fixed localized
 * title and picks the message key from the event's reason.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.events.FavoritesFailedEvent;
import net.dalnovan.iws.ui.LocaleManager;

/**
 * Alert for a list that could not be created. The message depends on the event's reason.
 */
public class ListCreateErrorDialog extends MessageDialog {

  private final FavoritesFailedEvent event;

  public ListCreateErrorDialog(Stage stage, FavoritesFailedEvent event) {
    super(stage, AlertType.ALERT);
    this.event = event;
  }

  @Override
  public final void configure() {
    super.configure();
    setTitleBinding(LocaleManager.bindMessage("edge_error_dialog_title"));
    // Only ALREADY_EXISTS has its own text; every other reason falls to the generic message, and
    // both receive the refused name as argument.
    switch (event.getReason()) {
      case ALREADY_EXISTS:
        setMessageBinding(LocaleManager.bindMessage("label_list_exists_create_error", event.getName()));
        break;
      default:
        setMessageBinding(LocaleManager.bindMessage("label_generic_list_create_error", event.getName()));
        break;
    }
  }
}
