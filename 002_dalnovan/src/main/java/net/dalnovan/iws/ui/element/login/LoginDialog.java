/*
 * Opens the undecorated login window from LoginDialogController's loaded layout and makes it
 * draggable by its body. It starts a login when Enter is released while key listening is on, and
 * exits the application when the window is closed from outside. If a client session or saved login
 * data already exist when the window is shown, it starts the login at once. close hides the stage
 * and disposes the controller, and the controller can switch the Enter shortcut through
 * setKeyListening.
 */
package net.dalnovan.iws.ui.element.login;

import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginDialog implements EnterKeyListener {

  private static final Logger logger = LogManager.getLogger(LoginDialog.class);

  private Pair2<Parent, LoginDialogController> loginDialog;
  private Stage stage;
  /**
   * Pointer position within the scene at mouse press; subtracting it from the screen position
   * while dragging keeps the same point under the pointer, e.g. pressing at (40, 10) and dragging
   * to screen (500, 300) moves the window to (460, 290).
   */
  private double dragOffsetX = 0, dragOffsetY = 0;
  private boolean keyListening = true;

  public final void show() {
    logger.debug("Showing LoginDialogController");
    try {
      loginDialog = LoginDialogController.create();
      loginDialog.getSecond().setEnterKeyListener(this);

      final Scene scene = new Scene(loginDialog.getFirst());

      final Parent parent = loginDialog.getFirst();

      parent.setOnMousePressed(
        event -> {
          dragOffsetX = event.getSceneX();
          dragOffsetY = event.getSceneY();
        }
      );

      parent.setOnMouseDragged(
        event -> {
          stage.setX(event.getScreenX() - dragOffsetX);
          stage.setY(event.getScreenY() - dragOffsetY);
        }
      );

      loginDialog.getFirst()
        .addEventHandler(
          KeyEvent.KEY_RELEASED,
          event -> {
            // Checked on release, and skipped while the controller has turned listening off.
            if (keyListening && event.getCode() == KeyCode.ENTER) {
              loginDialog.getSecond().startLogin();
            }
          }
        );

      stage = new Stage();
      stage.initStyle(StageStyle.UNDECORATED);
      stage.setScene(scene);
      stage.setResizable(false);
      stage
        .getIcons()
        .add(
          new Image(
            getClass()
              .getResourceAsStream("/images/branding/stage/stage-icon.png")
          )
        );
      stage.show();

      // Setup exit listener on close
      stage.setOnCloseRequest(
        event -> {
          // This runs only for close requests from outside, such as the window's close action;
          // JavaFX's stage.close(), used by close() below, raises no close request and so does not
          // exit.
          logger.info("Login dialog requested close. Exiting app.");
          Platform.exit();
        }
      );

      // if credentials already provided on client start
      final ClientSession clientSession = ApplicationContext
        .getInstance()
        .getClientSession();
      // Either an existing session or stored login data is enough to start the login without user
      // input.
      if (
        clientSession != null ||
        ApplicationContext.getInstance().getSettings().getCredentials().getLoginData() != null
      ) {
        logger.info(
          "Already have creds on open. Opening oauth2 login web page."
        );
        loginDialog.getSecond().startLogin();
      }

    } catch (IOException e) {
      // When the layout fails to load, the window is not shown and both fields stay unset, so a
      // later close() does nothing.
      logger.error("Unable to open LoginDialog", e);
    }
  }

  public final void close() {
    logger.debug("Closing LoginDialog");
    // The null checks let close run before show or after a failed show.
    if (stage != null) {
      stage.close();
    }
    if (loginDialog != null) {
      loginDialog.getSecond().dispose();
    }
  }

  @Override
  public final void setKeyListening(final boolean state) {
    if (logger.isDebugEnabled()) {
      logger.debug("Setting key listen: " + state);
    }
    this.keyListening = state;
  }
}
