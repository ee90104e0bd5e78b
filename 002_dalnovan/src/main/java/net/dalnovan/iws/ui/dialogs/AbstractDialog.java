/*
 * Base class for the application's JavaFX dialogs. show() or showModal() asks tryOpen whether to
 * open, and buildStage then creates a fresh Stage and calls the subclass hooks in a fixed order:
 * configure first, then createContent, then the style, modality, position and title getters.
 * close() tears the dialog down. When the UI controller from ApplicationContext acts as a
 * registry, opening a second dialog of the same class brings the open one to the front instead.
 * Because the hooks run on every opening and configure always runs before createContent, state a
 * subclass sets in configure is ready when its content is built.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.events.DialogManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDialog {

    private static final Logger logger = LogManager.getLogger(AbstractDialog.class);
    /**
     * Owner window, which is null with the no-arg constructor; a null owner leaves the stage
     * unowned and attaches no size listeners.
     */
    final Stage owner;
    private final List<DialogCloseListener> listeners;
    /**
     * Looked up once in the constructor; when it is null, dialogs are not tracked and any number
     * of the same class can be open.
     */
    private final DialogManager dialogRegistry;
    /**
     * Null until the first opening; each reopening after the stage was hidden replaces it with a
     * new Stage.
     */
    Stage stage;
    private boolean alwaysOnTop;

    public AbstractDialog(final Stage owner) {
        this.owner = owner;
        listeners = new ArrayList<>();
        dialogRegistry = ApplicationContext.getInstance().getUiController();
    }

    public AbstractDialog() {
        this(null);
    }

    public void show() {
        logger.debug("Showing Dialog");
        // A dialog that is already showing is left as it is; a hidden or never-built one gets a
        // new stage through tryOpen.
        if (stage == null || !stage.isShowing()) {
            if (tryOpen()) {
                stage.show();
                // grow the stage by two pixels after showing it
                stage.setWidth(stage.getWidth() + 2);
                stage.setHeight(stage.getHeight() + 2);
            }
        }
    }

    /**
     * Works like show, but blocks the caller in showAndWait until the stage is hidden; the
     * window's modality still comes from getModality.
     */
    public final void showModal() {
        logger.debug("Showing Dialog");
        if (stage == null || !stage.isShowing()) {
            if (tryOpen()) {
                stage.showAndWait();
            }
        }
    }

    /**
     * Unregisters the dialog, closes the stage if one was built, then notifies each close
     * listener. A listener that throws is logged and the remaining listeners still run. If this is
     * called before any show, the stage step is skipped because stage is null.
     */
    public void close() {
        logger.debug("Closing Dialog");
        if (dialogRegistry != null) {
            dialogRegistry.removeDialog(getClass());
        }
        if (stage != null)
            stage.close();
        for (DialogCloseListener listener : listeners) {
            try {
                listener.onDialogCloseRequested();
            } catch (Exception e) {
                logger.error("Major error on dialog close listener", e);
            }
        }
    }

    public final Stage getStage() {
        return stage;
    }

    /**
     * A non-null binding from getTitleBinding takes precedence over this; if both return null, the
     * stage has no title.
     */
    protected String getTitle() {
        return null;
    }

    protected StringBinding getTitleBinding() {
        return null;
    }

    protected abstract Parent createContent();

    protected StageStyle getStageStyle() {
        return StageStyle.DECORATED;
    }

    protected Modality getModality() {
        return Modality.NONE;
    }

    protected boolean isResizable() {
        return true;
    }

    /**
     * Although the return type is Point2D, buildStage passes X and Y as the scene's width and
     * height, so (300, 200) gives a 300 by 200 scene; null lets the scene size itself to its
     * content.
     */
    protected Point2D getInitialPosition() {
        return null;
    }

    /**
     * Runs first in buildStage, after the new Stage exists but before createContent, so subclasses
     * can set fields here that createContent reads.
     */
    protected void configure() {
    }

    /**
     * Called only from the window close-request handler, just before close(); calling close()
     * directly does not run it.
     */
    protected void onClose() {
    }

    /**
     * Returns false when another instance of this class is already in the registry: that
     * instance's stage is de-iconified, raised and focused, and this one is never built. Otherwise
     * this instance is registered and its stage is built. The check is skipped when there is no
     * registry or when the registry reports this class name as a registered type.
     */
    private boolean tryOpen() {
        if (dialogRegistry != null && !dialogRegistry.isDialogTypeRegistered(getClass().getName())) {
            AbstractDialog dialog;
            if ((dialog = dialogRegistry.getDialog(getClass())) != null) {
                (dialog).stage.setIconified(false);
                (dialog).stage.toFront();
                (dialog).stage.requestFocus();
                return false;
            }
            dialogRegistry.putDialog(getClass(), this);
        }
        buildStage();
        return true;
    }

    private void buildStage() {
        stage = new Stage();
        configure();
        Scene scene;
        Point2D position;
        // The point's X and Y become the scene's width and height.
        if ((position = getInitialPosition()) == null) {
            scene = new Scene(createContent());
        } else {
            scene = new Scene(createContent(), position.getX(), position.getY());
        }
        StageStyle style = getStageStyle();
        stage.initStyle(style);
        // A transparent stage also needs a transparent scene fill; otherwise the scene's default
        // fill paints the window background.
        if (StageStyle.TRANSPARENT.equals(style)) {
            scene.setFill(Color.TRANSPARENT);
        }
        stage.setAlwaysOnTop(alwaysOnTop);
        stage.setScene(scene);
        stage.setResizable(isResizable());
        // initOwner and initModality must be called before the stage is first shown, and
        // buildStage always runs before show or showAndWait.
        stage.initOwner(owner);
        stage.initModality(getModality());
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/images/branding/stage/stage-icon.png")));
        StringBinding binding = getTitleBinding();
        String title = getTitle();
        if (binding != null)
            stage.titleProperty().bind(binding);
        else if (title != null)
            stage.setTitle(title);
        // Size listeners are attached only when the dialog has an owner.
        if (owner != null) {
            stage.widthProperty().addListener(StageSizeListener.alongX(this));
            this.stage.heightProperty().addListener(StageSizeListener.alongY(this));
        }
        // Handles a window-close request: it unregisters the dialog, runs the onClose hook, then
        // the common close().
        stage.setOnCloseRequest(event -> {
            if (dialogRegistry != null) {
                dialogRegistry.removeDialog(getClass());
            }
            onClose();
            close();
        });
    }

    private boolean isOwnerOnScreen() {
        boolean failSafe = false;
        if (owner != null) {
            ObservableList<Screen> screensForRectangle = Screen.getScreensForRectangle(owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());
            failSafe = owner.isShowing() && screensForRectangle.size() > 0;
        }
        return failSafe;
    }

    private Screen getOwnerScreen() {
        if (owner == null) {
            return Screen.getPrimary();
        }

        ObservableList<Screen> screensForRectangle = Screen.getScreensForRectangle(owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());

        return screensForRectangle.size() > 0 ? screensForRectangle.get(0) : Screen.getPrimary();
    }

    /**
     * Returns whether a single screen spans the given horizontal range.
     */
    static boolean isWithinScreenX(double minX, double maxX) {
        for (javafx.stage.Screen screen : Screen.getScreens()) {
            final javafx.stage.Screen screen1;
            if ((screen1 = screen).getBounds().getMinX() <= minX && screen1.getBounds().getMaxX() >= maxX)
                return true;
        }
        return false;
    }

    /**
     * Vertical counterpart of isWithinScreenX. It returns true only if a single screen's bounds
     * cover both minY and maxY; for example, a screen spanning 0 to 1080 covers 100..900 but not
     * 1000..1200, and a range split across two stacked screens returns false.
     */
    static boolean isWithinScreenY(double minY, double maxY) {
        for (javafx.stage.Screen screen : Screen.getScreens()) {
            final javafx.stage.Screen screen1;
            if ((screen1 = screen).getBounds().getMinY() <= minY && screen1.getBounds().getMaxY() >= maxY)
                return true;
        }
        return false;
    }

    public final void setAlwaysOnTop(boolean onTop) {
        alwaysOnTop = true;
        if (stage != null) {
            stage.setAlwaysOnTop(true);
        }
    }

    /**
     * Listeners are kept for the dialog's lifetime and are notified on every close, including
     * closes after a reopening.
     */
    public final void addCloseListener(DialogCloseListener listener) {
        listeners.add(listener);
    }

    /**
     * Throws NullPointerException if called before the dialog has been shown, because stage is
     * still null.
     */
    public final void requestFocus() {
        stage.requestFocus();
    }
}
