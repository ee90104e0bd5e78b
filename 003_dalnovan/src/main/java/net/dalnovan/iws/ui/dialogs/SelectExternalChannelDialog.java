/*
 * Hosts the channel-selection view inside a titled info dialog. getContentArea loads the FXML and
 * passes the request event and this dialog to the controller, so a click in the list can make the
 * choice and close the dialog. dialogSetup hides OK and leaves Cancel and Help. The help button
 * opens a dedicated help page. The dialog has a fixed 350 by 400 size and cannot be resized.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.event.RequestExternalChannelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectExternalChannelDialog extends TitleDialogBase {
    private Logger LOGGER = LogManager.getLogger(SelectExternalChannelDialog.class);

    private RequestExternalChannelEvent mChannelEvent;

    public SelectExternalChannelDialog(Stage parent, RequestExternalChannelEvent externalChannelEvent) {
        super(parent, TitleStyle.INFO);

        mChannelEvent = externalChannelEvent;
    }

    @Override
    public Node getContentArea() {
        // Returns null when the FXML cannot be loaded; the error is only logged.
        Node content = null;
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/channel_selection_dialog.fxml"));
        try {
            content = (Node) loader.load();
            SelectExternalChannelController controller = loader.getController();
            // Passing this lets the controller close the dialog as soon as a channel is picked.
            controller.setExternalChannelEvent(mChannelEvent, this);
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
        return content;
    }

    @Override
    public void dialogSetup() {
        textPropertyTitle(I18N.createStringBinding("title_select_channel"));
        setOkVisible(false); // Click a channel in the list to make the selection instead
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        setHelpVisible(true);
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(350,400);
    }

    @Override
    public void onHelpPressed() {
        // The help page opens as its own dialog, and then the base help handling runs.
        HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.SELECT_EXTERNAL_CHANNEL);
        helpDialog.show();
        super.onHelpPressed();
    }

    @Override
    protected boolean initializeResizeable() {
        return false;
    }
}
