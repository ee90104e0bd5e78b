/*
 * Builds and shows the application's top-level stage. show() binds a localized title and icon,
 * loads the workspace content from MainWorkspaceController.create() sized to the primary screen's
 * visual bounds, restores saved window state through WindowState, installs keyboard shortcuts and
 * then displays the stage. Every close request is intercepted and consumed, and a dialog is shown
 * instead: a logout-during-update warning when running headless while an update is downloading,
 * otherwise a quit confirmation.
 */
package net.dalnovan.iws.ui.element.main;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;

import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.preferences.WindowHolder;
import net.dalnovan.iws.preferences.WindowState;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AbstractDialog;
import net.dalnovan.iws.ui.dialogs.QuitDialog;
import net.dalnovan.iws.ui.dialogs.update.LogoutDuringUpdateDialog;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.events.ShortcutBindings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainWindow implements WindowHolder {

  private static final Logger LOGGER = LogManager.getLogger(MainWindow.class);

  private final Stage stage;
  private final WindowState windowBinder;
  private final ApplicationContext context;

  public MainWindow() {
    this.stage = new Stage();
    this.context = ApplicationContext.getInstance();
    // WindowState is given this object as its WindowHolder, so it works with the stage and the
    // title key that getStage() and getTitle() expose.
    this.windowBinder = new WindowState(context.getSettings(), this);
  }

  @SuppressFBWarnings(
      value = "DM_EXIT",
      justification = "Calling System.exit(0) is appropriate on load failure."
  )
  public final void show() {
    stage.titleProperty().bind(LocaleManager.bindMessage("main_title_edge_iws"));
    stage.getIcons().add(new Image(getClass().getResourceAsStream("/images/branding/stage/stage-icon.png")));
    try {
      final Pair2 controller = MainWorkspaceController.create();
      final Rectangle2D rect = Screen.getPrimary().getVisualBounds();
      // The scene starts at the primary screen's visual bounds, which exclude areas such as
      // taskbars. restore() is called only after the scene exists.
      stage.setScene(new Scene((Parent) controller.getFirst(), rect.getWidth(), rect.getHeight()));
      windowBinder.restore();

      ShortcutBindings.bindCreateIncidentKey(stage);
      ShortcutBindings.bindUpdateSelectionKey(stage);

      stage.show();
      stage.requestFocus();
      stage.toFront();
      // The handler is installed after show(), so closing only goes through onCloseRequest once
      // the window is fully set up.
      stage.setOnCloseRequest(this::onCloseRequest);
    } catch (IOException e) {
      LOGGER.error("Unable to load MainWindow", e);
      // If the workspace content cannot be loaded, the process ends with status 0 after the error
      // is logged.
      System.exit(0);
    }
  }

  public final void close() {
    stage.close();
  }

  public final Stage getMainStage() {
    return this.stage;
  }

  @Override
  public final String getTitle() {
    return "main.workspace";
  }

  @Override
  public final Stage getStage() {
    return stage;
  }

  private void onCloseRequest(final WindowEvent event) {
    LOGGER.debug("User attempts to close MainWindow...");
    if (context.getConfig().isHeadless() && context.getUpdateManager().isDownloadingUpdate()) {
      LOGGER.warn("Downloading update on close, showing warning to user...");
      final AbstractDialog dialog = new LogoutDuringUpdateDialog(stage);
      dialog.show();
      dialog.requestFocus();
    } else {
      final AbstractDialog dialog = new QuitDialog(stage);
      dialog.show();
      dialog.requestFocus();
    }
    // Consuming the event stops JavaFX from hiding the stage by itself, so the window stays open
    // whichever dialog was shown; closing is left to close() or the dialogs.
    event.consume();
  }
}
