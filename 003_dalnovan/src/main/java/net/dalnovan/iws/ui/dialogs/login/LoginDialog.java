package net.dalnovan.iws.ui.dialogs.login;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @brief Show the login dialog. This dialog prompts the user for their username, password and
 * VPN Address when needed.
 *
 */
public class LoginDialog
{
    private final Logger LOGGER = LogManager.getLogger(LoginDialog.class);

    private Stage mStage;
    private double xOffset = 0;
    private double yOffset = 0;
    private boolean mLoginOnOpen;

    /**
     * @brief Show the login dialog.
     *
     * @throws IOException When the FXML is unable to be loaded.
     */
    public void show() throws IOException
    {
        LOGGER.debug("Showing LoginDialogController");

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/login/login_dialog.fxml"));
        Parent root = loader.load();
        LoginDialogController controller = loader.getController();

        Scene scene = new Scene(root);

        // Allow the dialog to somewhat "drag and drop".
        root.setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        root.setOnMouseDragged(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Keeps the pressed point under the pointer. Example: pressed at scene (40, 10),
                // pointer now at screen (500, 300), so the stage moves to (460, 290).
                mStage.setX(event.getScreenX() - xOffset);
                mStage.setY(event.getScreenY() - yOffset);
            }
        });

        mStage = new Stage();
        mStage.initStyle(StageStyle.UNDECORATED);
        mStage.setScene(scene);
        mStage.setResizable(false);

        // Attempt to log in if the user presses the Enter key.
        root.addEventHandler(KeyEvent.KEY_RELEASED, event ->
        {
            if (event.getCode() == KeyCode.ENTER)
            {
                controller.handleLoginClicked();
            }
        });

        SystemArgs args = ApplicationContext.get(SystemArgs.class);
        // The vendor window icon path is loaded as a classpath resource.
        mStage.getIcons().add(new Image(getClass().getResourceAsStream(args.getVendor().getWindowIcon())));
        mStage.show();

        // An automatic login starts only after the stage is shown, so the dialog is visible during
        // the attempt.
        if (mLoginOnOpen)
        {
            LOGGER.debug("Login on open");
            controller.setAutoLoginOnOpen(mLoginOnOpen);
            controller.handleLoginClicked();
        }
    }

    public void setAutoLoginOnOpen(boolean autoLogin)
    {
        mLoginOnOpen = autoLogin;
    }

    /**
     * @brief Close the login dialog.
     *
     */
    public void close()
    {
        LOGGER.debug("Closing LoginDialogController");
        // close() and requestFocus() do nothing if show() has not created the stage.
        if (mStage != null)
        {
            mStage.close();
        }
    }

    /**
     * @brief Request focus to the login dialog.
     *
     */
    public void requestFocus()
    {
        if (mStage != null)
        {
            mStage.requestFocus();
        }
    }
}
