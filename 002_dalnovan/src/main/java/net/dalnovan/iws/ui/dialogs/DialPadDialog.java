/*
 * Non-resizable dialog that shows a dial-pad view loaded from FXML and gives its controller the
 * target id and name passed to the constructor. configure disables both the OK and cancel buttons,
 * and the scene has a fixed size of 250 by 250.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.controllers.DialPadController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialPadDialog extends ButtonDialog {

    private final static Logger logger = LogManager.getLogger(DialPadDialog.class);

    private String targetId;

    private String targetName;

    public DialPadDialog(final Stage stage, final String targetId, final String targetName) {
        super(stage);
        this.targetId = targetId;
        this.targetName = targetName;
    }

    @Override
    protected final boolean isResizable() {
        return false;
    }

    @Override
    protected final StringBinding getTitleBinding() {
        return LocaleManager.bindMessage("title_invite_tnic");
    }

    @Override
    public final Node tryOpen() {
        // Stays null if the FXML fails to load; the error is logged and ButtonDialog then places
        // null as the content.
        Node node = null;

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/dial_pad.fxml"));
            node = loader.load();

            DialPadController controller = loader.getController();
            controller.setContext(this.targetId, this.targetName);

        } catch (IOException e) {
            logger.error("IOException is caught:", e);
        }

        return node;
    }

    @Override
    protected final void configure() {
        super.configure();
        setCancelEnabled(false);
        setOkEnabled(false);
    }

    @Override
    protected final Point2D getInitialPosition() {
        // AbstractDialog uses these values as the scene's width and height, giving a 250 by 250
        // scene.
        return new Point2D(250, 250);
    }
}
