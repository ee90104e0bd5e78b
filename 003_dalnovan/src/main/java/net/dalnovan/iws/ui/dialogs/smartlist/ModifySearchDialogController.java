/*
 * Controller behind the modify-search layout. It edits two filters: a comma-separated agency text
 * and a set of icon ids picked from a list. setSearchName loads the stored filters from the
 * SearchManager into the text field and into the SearchContent items. It then ticks or unticks the
 * two section checkboxes. The dialog later reads the edited values back with getAgencyFilter and
 * getIconFilter. Selection state lives in the SearchContent objects of mList, which the list cells
 * update, not in the cell widgets.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.SearchManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifySearchDialogController {
    private Logger LOGGER = LogManager.getLogger(ModifySearchDialogController.class);

    /**
     * Backing list shared with the ListView; each SearchContent carries the selected flag that
     * getIconFilter reads.
     */
    private ObservableList<SearchContent> mList = FXCollections.observableArrayList();

    @FXML
    private CheckBox searchAgencyNames;
    @FXML
    private Label searchAgencyRules;
    @FXML
    private TextField searchAgencyTextInput;
    @FXML
    private CheckBox searchIconCheckbox;
    @FXML
    private ListView<SearchContent> searchIconListview;

    @FXML
    private void initialize() {
        searchAgencyNames.textProperty().bind((ObservableValue) I18N.createStringBinding("search_dialog_text_check_box_title"));
        searchAgencyRules.textProperty().bind((ObservableValue)I18N.createStringBinding("search_dialog_text_label"));
        searchIconCheckbox.textProperty().bind( (ObservableValue)I18N.createStringBinding("search_dialog_icon_check_box_title"));

        // Each cell is given the ListView so it can size itself from the list's width.
        searchIconListview.setCellFactory((ListView<SearchContent> param) -> new SearchCell(searchIconListview));
        initializeCheckboxListeners();
        // Items are added before setItems, and setSearchName can only mark them once they exist.
        initializeList();
        searchIconListview.setItems(mList);
    }

    /**
     * Adds the fixed icon ids in display order, each unselected at first. An id without a case in
     * ModifySearchListItemController.setupDescription shows the fallback text.
     */
    private void initializeList(){
        mList.add(new SearchContent("2"));
        mList.add(new SearchContent("3"));
        mList.add(new SearchContent("6"));
        mList.add(new SearchContent("40"));
        mList.add(new SearchContent("41"));
        mList.add(new SearchContent("42"));
        mList.add(new SearchContent("43"));
        mList.add(new SearchContent("50"));
        mList.add(new SearchContent("5"));
        mList.add(new SearchContent("4"));
        mList.add(new SearchContent("8"));
        mList.add(new SearchContent("7"));
        mList.add(new SearchContent("9"));
        mList.add(new SearchContent("14"));
        mList.add(new SearchContent("44"));
        mList.add(new SearchContent("45"));
        mList.add(new SearchContent("46"));
        mList.add(new SearchContent("47"));
        mList.add(new SearchContent("48"));
        mList.add(new SearchContent("49"));
        mList.add(new SearchContent("29"));
        mList.add(new SearchContent("10"));
        mList.add(new SearchContent("11"));
        mList.add(new SearchContent("1"));
        mList.add(new SearchContent("27"));
        mList.add(new SearchContent("25"));
        mList.add(new SearchContent("26"));
        mList.add(new SearchContent("28"));
        mList.add(new SearchContent("0"));
    }

    private void initializeCheckboxListeners(){
        // Each section checkbox enables its own input when ticked and disables it when cleared.
        searchAgencyNames.setOnAction(event -> {
            searchAgencyTextInput.setDisable(!searchAgencyNames.isSelected());
        });

        searchIconCheckbox.setOnAction(event -> {
            searchIconListview.setDisable(!searchIconCheckbox.isSelected());
        });
    }

    /**
     * Uses the same EdgeContext lookup as the dialog's OK handler; if no context is registered,
     * the fields keep their FXML defaults.
     */
    public void setSearchName(String searchName) {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            SearchManager searchManager = edgeContext.getWorkspaceContext().getSearchManager();
            List<String> textSearch = searchManager.getAgencyFilter(searchName);
            StringBuilder stringBuilder = new StringBuilder();
            // Every entry gets a trailing comma, so ["a","b"] becomes "a,b,". String.split drops
            // the trailing empty piece when the text is read back.
            for (String text : textSearch) {
                stringBuilder.append(text);
                stringBuilder.append(',');
            }
            searchAgencyTextInput.setText(stringBuilder.toString());

            List<String> icons = searchManager.getIconFilter(searchName);
            // Stored ids with no matching entry in mList are ignored; several matches would all be
            // selected.
            for (String icon : icons) {
                for (SearchContent content : mList) {
                    if (icon.equals(content.getIconId())) {
                        content.setSelected(true);
                    }
                }
            }

            boolean hasText = (textSearch.size() > 0);
            boolean hasIcons = (icons.size() > 0);

            // With no stored rules, the dialog opens with the agency text section enabled and the
            // icon list disabled.
            if (!hasIcons && !hasText) {
                searchAgencyNames.setSelected(true);
                searchAgencyTextInput.setDisable(false);
                searchIconCheckbox.setSelected(false);
                searchIconListview.setDisable(true);
            } else {
                searchAgencyNames.setSelected(hasText);
                searchAgencyTextInput.setDisable(!hasText);
                searchIconCheckbox.setSelected(hasIcons);
                searchIconListview.setDisable(!hasIcons);
            }
        }
    }

    /**
     * Returns an empty list when the agency checkbox is cleared or the text is blank. Otherwise
     * the text is split on commas and each piece is trimmed. Example: " a, b ," gives ["a","b"];
     * an empty piece between two commas stays in as "".
     */
    public List<String> getAgencyFilter() {
        String text = searchAgencyTextInput.getText().trim();
        List<String> keys = new ArrayList<>();
        if (!text.isEmpty() && searchAgencyNames.isSelected()) {
            String[] splitKeys = text.split(",");
            for (int i = 0; i < splitKeys.length; i++) {
                keys.add(splitKeys[i].trim());
            }
        }

        return keys;
    }

    /**
     * Ids are returned in mList order, not in the order they were clicked; the list is empty when
     * the icon checkbox is cleared.
     */
    public List<String> getIconFilter() {
        List<String> keys = new ArrayList<>();
        if (searchIconCheckbox.isSelected()) {
            for (SearchContent content : mList) {
                if (content.isSelected()) {
                    keys.add(content.getIconId());
                }
            }
        }

        return keys;
    }
}
