/*
 * Controller for one row of the icon list, showing an icon image, a checkbox and a localized
 * description for an icon id. setup fills all three from the id and the initial selected flag. A
 * user click on the checkbox is reported through SelectionListener, while flipSelected changes the
 * checkbox from code without notifying the listener. The owning cell therefore syncs its model
 * itself after calling flipSelected, and only relies on the listener for direct checkbox clicks.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.IconLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifySearchListItemController{
    /**
     * Callback for checkbox toggles made by the user; it receives the checkbox's new state.
     */
    public interface SelectionListener {
        void onSelected(boolean isSelected);
    }

    private Logger LOGGER = LogManager.getLogger(ModifySearchListItemController.class);

    @FXML    private Label searchItemLabel;
    @FXML    private CheckBox searchItemCheckbox;
    @FXML    private ImageView searchItemImageView;

    /**
     * Null until setSelectionListener is called; the action handler checks for this.
     */
    private SelectionListener mSelectionListener;

    @FXML
    private void initialize(){
        // onAction fires only on user interaction, not when setSelected is called from setup or
        // flipSelected.
        searchItemCheckbox.setOnAction(event -> {
            if (mSelectionListener != null) {
                mSelectionListener.onSelected(searchItemCheckbox.isSelected());
            }
        });
    }

    /**
     * The image comes from IconLoader under the IWS endpoint type; setting the checkbox here does
     * not notify the listener.
     */
    public void setup(String iconId, boolean isSelected) {
        searchItemImageView.setImage(IconLoader.getEndpointIcon(Endpoint.Type.IWS, iconId));
        searchItemCheckbox.setSelected(isSelected);
        setupDescription(iconId);
    }

    /**
     * Toggles the checkbox without firing the selection listener, so the caller must copy the new
     * state to its model.
     */
    public void flipSelected() {
        searchItemCheckbox.setSelected(!searchItemCheckbox.isSelected());
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Reads the live checkbox state, which the cell copies into its SearchContent.
     */
    public boolean isSelected() {
        return searchItemCheckbox.isSelected();
    }

    /**
     * Most ids bind the label to the key "icon_description_iws_" followed by the id, so the text
     * follows I18N updates. Example: id "7" uses "icon_description_iws_7".
     */
    private void setupDescription(String iconId){
        if("0".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_0"));
        }else if("1".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_1"));
        }else if("2".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_2"));
        }else if("3".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_3"));
        }else if("4".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_4"));
        }else if("5".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_5"));
        }else if("6".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_6"));
        }else if("7".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_7"));
        }else if("8".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_8"));
        }else if("9".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_9"));
        }else if("10".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_10"));
        }else if("11".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_11"));
        }else if("14".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_14"));
        }else if("25".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_25"));
        }else if("26".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_25"));
        }else if("27".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_25"));
        }else if("28".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_25"));
        }else if("29".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_29"));
        }else if("40".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_40"));
        }else if("41".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_41"));
        }else if("42".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_42"));
        }else if("43".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_43"));
        }else if("44".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_44"));
        }else if("45".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_45"));
        }else if("46".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_46"));
        }else if("47".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_47"));
        }else if("48".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_48"));
        }else if("49".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_49"));
        }else if("50".equals(iconId)){
            searchItemLabel.textProperty().bind( (ObservableValue)I18N.createStringBinding("icon_description_iws_50"));
        }else{
            LOGGER.debug("Unknown icon index! " + iconId);
            searchItemLabel.setText("No Content");
        }
    }
}
