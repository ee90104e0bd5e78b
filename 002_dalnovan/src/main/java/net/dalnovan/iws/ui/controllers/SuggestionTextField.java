/*
 * Shows search suggestions in a popup and runs identity searches through the client session's
 * identity manager. Each text change first goes to an optional TextEditListener. It then asks for
 * suggestions once the text has at least three characters, and it reschedules a search for 500 ms
 * later. Pressing Enter with more than three characters, or picking an entry through
 * SuggestionItemHandler, searches at once and records the text as the current search.
 * SuggestionItemHandler works on the package-visible popup, search text and ignore flag.
 */
package net.dalnovan.iws.ui.controllers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.http.rest.data.Suggestion;
import net.dalnovan.eii.client.scheduler.ScheduledTask;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.FxUtils;

public class SuggestionTextField extends TextField {

    ContextMenu mEntriesPopup;
    /**
     * Only Enter or a picked suggestion sets this; plain typing leaves it unchanged, so getSearch
     * returns the last committed search.
     */
    String mSearchText;
    boolean mIgnoreChange = false;
    private TextEditListener mTextEditListener;
    private ScheduledTask mLazyFetchTask;

    public SuggestionTextField() {
        mEntriesPopup = new ContextMenu();

        // Each edit reaches the listener first, then asks for suggestions and restarts the delayed
        // search.
        textProperty().addListener((observableValue, oldValue, newValue) -> {
            if (mTextEditListener != null)
                mTextEditListener.onTextChanged(oldValue, newValue);
            updateSuggestions(newValue);
            updateLazySearchFetch(newValue);
        });

        // Any focus change, gained or lost, closes the popup.
        focusedProperty().addListener((obs, curVal, newVal) -> {
            mEntriesPopup.hide();
        });

        setOnAction(event -> {
            String newValue = getText();
            // Enter needs four or more characters, one more than suggestions need: "abc" gets
            // suggestions, but pressing Enter on it does nothing.
            if (newValue != null &&
                    newValue.length() > 3) {
                mEntriesPopup.hide();
                mSearchText = newValue;

                ClientSession session = ApplicationContext.getInstance().getClientSession();
                session.getIdentityManager().search(newValue,0,999, SelectorType.IDENTITY.toString());
            }
        });
    }

    private void updateLazySearchFetch(String newValue) {
        // Each edit cancels the task the previous edit scheduled and schedules a new one with the
        // newest text.
        if (mLazyFetchTask != null)
            mLazyFetchTask.cancel();

        mLazyFetchTask = FxUtils.scheduler.run(500L, TimeUnit.MILLISECONDS, () -> {
            ClientSession session = ApplicationContext.getInstance().getClientSession();
            session.getIdentityManager().search(newValue,0,999, SelectorType.IDENTITY.toString());
        });
    }

    private void updateSuggestions(String newValue) {

        // For null text, text under three characters, or text set from a picked suggestion, the
        // popup is closed and no lookup is made.
        if (newValue == null ||
                newValue.length() < 3 ||
                mIgnoreChange) {
            mEntriesPopup.hide();
            return;
        }

        ClientSession session = ApplicationContext.getInstance().getClientSession();
        session.getIdentityManager().getSearchSuggestions(newValue, (error, suggestions) -> {
            // A failed lookup is dropped and the popup keeps its last state; successful results
            // are applied inside FxUtils.runLater.
            if (error == null) {
                FxUtils.runLater(() -> {
                    populatePopup(suggestions);
                    if( !mEntriesPopup.isShowing() ) {
                        mEntriesPopup.show(SuggestionTextField.this, Side.BOTTOM, SuggestionTextField.this.getHeight(), 0);
                    }
                });
            }
        });
    }

    public void setTextEditListener(TextEditListener textEditListener )
    {
        mTextEditListener = textEditListener;
    }

    public String getSearch() { return mSearchText; }

    public void clearSearch() {
        mSearchText = null;
        setText(null);
    }

    /**
     * Populate the entry set with the given search results.  Display is limited to 12 entries, for performance.
     *
     * @param searchResult
     *            A List<Suggestion> containing the search results.
     */
    private void populatePopup(List<Suggestion> searchResult) {

        List<CustomMenuItem> menuItems = new LinkedList<>();
        double width = this.getWidth() - this.getPadding().getLeft();
        // Caps the entries at 12: a result of 20 words shows only its first 12.
        int count = Math.min(searchResult.size(), 12);

        for (int i = 0; i < count; i++) {

            final String result = searchResult.get(i).getWord();

            Label entryLabel = new Label(result);
            entryLabel.setPrefWidth(width);
            CustomMenuItem item = new CustomMenuItem(entryLabel, true);
            item.setOnAction(new SuggestionItemHandler(this, result));
            menuItems.add(item);
        }

        // The new items are built first and then replace the old ones through a single clear and
        // addAll.
        mEntriesPopup.getItems().clear();
        mEntriesPopup.getItems().addAll(menuItems);
    }
}
