/*
 * Loads a talkgroup tree row from FXML into a widget that pairs the HBox root with this
 * controller. It shows a talkgroup's name, or a placeholder when there is none, and rescales the
 * label font from a remembered base size.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws.ui.components.Widget;

public class TalkgroupItemController  {

    private double mDefaultTextSize;

    @FXML
    private Label label;

    public static Widget<HBox, TalkgroupItemController> create() throws IOException {
        FXMLLoader loader = new FXMLLoader( TalkgroupItemController.class.getResource("/layout/tree/items/tree_item_talkgroup.fxml"));
        return new Widget<>(loader.load(), loader.getController());
    }


    @FXML
    private void initalize(){
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setTalkgroup(Talkgroup talkgroup){
        if(talkgroup != null){
            label.setText(talkgroup.getName());
        }else
            label.setText("No Content");
    }

    public void setFontScale(double scale){
        // The base size is read once, before any style is set, so scale factors never compound:
        // base 12 and scale 1.5 give -fx-font-size: 18.0 on every call.
        if(mDefaultTextSize == 0.0)
            mDefaultTextSize = label.getFont().getSize();

        label.setStyle("-fx-font-size: " + (scale * mDefaultTextSize));
    }
}
