package net.dalnovan.iws.ui.dialogs.login;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shows the login dialog. It is loaded using an FXML file, located in the layout/dialogs/view
 * directory.
 */
public class LoginDialog {

    @SuppressWarnings("FieldCanBeLocal")
    private Logger LOGGER = LogManager.getLogger(LoginDialog.class);

    // Kept as a field so that close() and requestFocus() can act on the dialog from outside.
    private Stage mStage;

    /**
     * These store the press position inside the scene, so the window keeps the same point under
     * the cursor while it is dragged.
     */
    private double xOffset = 0, yOffset = 0;

    /**
     * Loads the login dialog, including the complete layout and the controller.
     * @throws IOException if the layout cannot be loaded
     */
    public void show() throws IOException {
        LOGGER.debug("Showing LoginDialogController");
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/login_dialog.fxml"));
        Parent root = loader.load();
        LoginDialogController controller = loader.getController();

        Scene scene = new Scene(root);
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // For example, pressing at scene (40, 10) and dragging to screen (500, 300) moves
                // the window to (460, 290).
                mStage.setX(event.getScreenX() - xOffset);
                mStage.setY(event.getScreenY() - yOffset);
            }
        });

        // The drag handler reads mStage, and it is assigned here before show(), so no mouse event
        // can arrive while it is null.
        mStage = new Stage();
        // Undecorated means there is no title bar, so the mouse handlers above are the only way to
        // move the window.
        mStage.initStyle(StageStyle.UNDECORATED);
        mStage.setScene(scene);
        mStage.setResizable(false);

        // Releasing Enter anywhere in the dialog triggers login, exactly like clicking the login
        // button.
        root.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode() == KeyCode.ENTER) {
                controller.handleLoginClicked();
            }
        });

        mStage.show();
    }

    public void close() {
        LOGGER.debug("Closing LoginDialogController");
        // The stage is null if show() was never called or if loading the layout threw.
        if (mStage != null) {
            mStage.close();
        }
    }

    public void requestFocus() {
        if (mStage != null) {
            mStage.requestFocus();
        }
    }
}
