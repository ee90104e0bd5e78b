/*
 * Runs when a suggestion is picked: it puts the word in the field, closes the popup, stores the
 * word as the current search and starts an identity search for it.
 */
package net.dalnovan.iws.ui.controllers;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.iws.app.ApplicationContext;

final class SuggestionItemHandler implements EventHandler<ActionEvent> {

  private String word;
  private SuggestionTextField textField;

  SuggestionItemHandler(SuggestionTextField textField,
                          String word) {
    this.textField = textField;
    this.word = word;
  }

  @Override
  public final void handle(ActionEvent actionEvent) {
    // The flag makes the field's text listener hide the popup instead of fetching suggestions for
    // the chosen word, and it is cleared right after.
    textField.mIgnoreChange = true;
    textField.setText(word);
    textField.mIgnoreChange = false;
    textField.positionCaret(word.length());
    textField.mEntriesPopup.hide();
    textField.mSearchText = word;

    ClientSession session = ApplicationContext.getInstance().getClientSession();
    session.getIdentityManager().search(word,0,999, SelectorType.IDENTITY.toString());
  }
}
