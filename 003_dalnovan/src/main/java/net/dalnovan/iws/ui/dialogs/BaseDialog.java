/*
 * Builds and shows a JavaFX stage for a scene supplied by a subclass, with optional hooks for
 * style, modality, size and title. Each show or showAndWait first asks DialogService whether this
 * dialog class may open. When only one instance is allowed and one is active, setup is skipped; on
 * a first call that leaves no stage, so nothing is shown. Otherwise a new stage is built,
 * dialogSetup runs before getScene, and one-shot size listeners center the window over a visible
 * parent. close unregisters the class, closes the stage and notifies close listeners.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.service.DialogService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseDialog {
    private static final Logger LOGGER = LogManager.getLogger(BaseDialog.class);
    /**
     * Null until the first successful show; each show that passes the service check replaces it
     * with a new stage.
     */
    private Stage mOurStage;
    private final Stage mParentStage;
    private final List<DialogCloseListener> mCloseListeners;
    private final DialogService mDlgService;
    /**
     * Kept so that a value set before show is applied when the stage is built.
     */
    private boolean mAlwaysOnTop;

    public BaseDialog(Stage parent) {
        mParentStage = parent;
        mCloseListeners = new ArrayList<>();
        // May be null; every use checks it, and without the service any number of instances may
        // open.
        mDlgService = ApplicationContext.get(DialogService.class);
    }

    /**
     * Without an owner, no centering happens and screen lookups fall back to the primary screen.
     */
    public BaseDialog() {
        this(null);
    }

    protected abstract Parent getScene();

    public void show() {
        LOGGER.debug("Showing Dialog");
        preShowDialogSetup();
        // A null stage means setup was skipped, so there is nothing to show.
        if (mOurStage == null)
            return;
        mOurStage.show();
        postShowDialogSetup();
    }

    public void showAndWait() {
        LOGGER.debug("ShowAndWait Dialog");
        preShowDialogSetup();
        if (mOurStage == null)
            return;
        // Blocks until the stage is hidden, so here the resize below runs after the dialog has
        // closed; in show it follows at once.
        mOurStage.showAndWait();
        postShowDialogSetup();
    }

    private void preShowDialogSetup() {
        // Permission is asked by class name, while active dialogs are tracked by class; a blocked
        // call returns without creating a stage.
        if (mDlgService != null && !mDlgService.isMultipleDialogsAllowed(getClass().getName())) {
            if (mDlgService.isDialogActive(getClass()))
                return;
            mDlgService.addToActiveDialogs(getClass(), this);
        }
        initializeDialog();
    }

    // Grows the stage slightly (+2) once it has been shown
    private void postShowDialogSetup() {
        mOurStage.setWidth(mOurStage.getWidth() + 2);
        mOurStage.setHeight(mOurStage.getHeight() + 2);
    }

    private void initializeDialog() {
        // A fresh stage is needed each time, since initStyle, initOwner and initModality may only
        // be applied to a stage that has not yet been shown.
        mOurStage = new Stage();
        // Runs before getScene, so flags a subclass sets here, such as button visibility in
        // ButtonDialogBase, are in place when the scene is built.
        dialogSetup();

        Scene scene = null;
        Point2D size = initialSize();
        if (size == null)
            scene = new Scene(getScene());
        else
            scene = new Scene(getScene(), size.getX(), size.getY());

        StageStyle stageStyle = initializeStageStyle();

        mOurStage.initStyle(stageStyle);

        // If we initialize Stage Style with StageStyle.TRANSPARENT, we want the scene background color to be Transparent
        if (StageStyle.TRANSPARENT.equals(stageStyle))
            scene.setFill(Color.TRANSPARENT);

        mOurStage.setAlwaysOnTop(mAlwaysOnTop);
        mOurStage.setScene(scene);
        mOurStage.setResizable(initializeResizeable());
        mOurStage.initOwner(mParentStage);
        mOurStage.initModality(initializeModality());
        // The icon path comes from the vendor in SystemArgs and is resolved relative to the
        // concrete dialog class.
        mOurStage.getIcons().add(new Image(getClass().getResourceAsStream
                (ApplicationContext.get(SystemArgs.class).getVendor().getWindowIcon())));

        StringBinding titleProperty = initializeTitleBarProperty();
        String titleText = initializeTitleBar();
        // A title binding takes precedence over plain title text; with neither, the title is left
        // unset.
        if (titleProperty != null)
            mOurStage.titleProperty().bind(titleProperty);
        else  if (titleText != null)
            mOurStage.setTitle(titleText);

        // Provides a way for the dialog to be centered over the parent
        mOurStage.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The first reported width becomes the minimum width until onShown clears it.
                // Example: a parent at x 100 and width 800 with a 400-wide dialog gives x 300. If
                // 300 to 700 fits on no single screen, x becomes half of the parent screen's width
                // minus 400, so 760 on a 1920-wide screen.
                mOurStage.setMinWidth(newValue.doubleValue());
                if (mParentStage != null && isParentVisible()) {
                    double newX = mParentStage.getX() + ((mParentStage.getWidth() - newValue.doubleValue()) / 2);
                    // Need to make sure the window would not go off screen
                    if (isOnScreenX(newX, newX + newValue.doubleValue()))
                        mOurStage.setX(newX);
                    else
                        mOurStage.setX((getParentScreen().getBounds().getWidth() - newValue.doubleValue()) / 2);
                }
                // Removing itself means centering happens only on the first width change, so later
                // user resizes do not move the window.
                mOurStage.widthProperty().removeListener(this);
            }
        });
        mOurStage.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Same rule vertically: a parent at y 50 and height 600 with a 200-high dialog
                // gives y 250.
                mOurStage.setMinHeight(newValue.doubleValue());
                if (mParentStage != null && isParentVisible()) {
                    double newY = mParentStage.getY() + ((mParentStage.getHeight() - newValue.doubleValue()) / 2);
                    // Need to make sure the window would not go off screen
                    if (isOnScreenY(newY, newY + newValue.doubleValue()))
                        mOurStage.setY(newY);
                    else
                        mOurStage.setY((getParentScreen().getBounds().getHeight() - newValue.doubleValue()) / 2);
                    }
                mOurStage.heightProperty().removeListener(this);
            }
        });
        // Clears the minimums pinned by the size listeners, so the user can shrink the dialog once
        // it is visible.
        mOurStage.setOnShown(action -> {
            mOurStage.setMinWidth(0);
            mOurStage.setMinHeight(0);
        });
        // On a close request from the window system, this unregisters the class and runs the
        // subclass hook. It then calls close, which unregisters again and notifies listeners.
        mOurStage.setOnCloseRequest(handler -> {
            if (mDlgService != null)
                mDlgService.removeFromActiveDialogs(getClass());
            onCloseRequest();
            close();
        });

    }

    /**
     * True only when the parent is showing and its bounds overlap at least one screen.
     */
    private boolean isParentVisible() {
        boolean flag = false;

        if (mParentStage != null) {
            ObservableList<Screen> screens = Screen.getScreensForRectangle(mParentStage.getX(), mParentStage.getY(),
                    mParentStage.getWidth(), mParentStage.getHeight());
            flag = mParentStage.isShowing() && screens.size() > 0;
        }
        return flag;
    }

    /**
     * Returns the first screen that overlaps the parent, or the primary screen when there is no
     * parent or no overlap.
     */
    private Screen getParentScreen() {

        if (mParentStage == null) {
            return Screen.getPrimary();
        }

        ObservableList<Screen> screens = Screen.getScreensForRectangle(mParentStage.getX(), mParentStage.getY(),
                mParentStage.getWidth(), mParentStage.getHeight());
        if (screens.size() > 0) {
            return screens.get(0);
        }
        return Screen.getPrimary();
    }

    /**
     * Example: with one screen spanning 0 to 1920, the range 300 to 700 passes and 1800 to 2200
     * fails.
     */
    private boolean isOnScreenX( double minX, double maxX) {
        boolean flag = false;
        ObservableList<Screen> screens = Screen.getScreens();
        for (Screen screen : screens) {
            // Range must lie entirely within one screen horizontally
            if (screen.getBounds().getMinX() <= minX &&
                screen.getBounds().getMaxX() >= maxX) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private boolean isOnScreenY( double minY, double maxY) {
        boolean flag = false;
        ObservableList<Screen> screens = Screen.getScreens();
        for (Screen screen : screens) {
            // Range must lie entirely within one screen vertically
            if (screen.getBounds().getMinY() <= minY &&
                    screen.getBounds().getMaxY() >= maxY) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void close() {
        LOGGER.debug("Closing Dialog");
        // Works before any show: the stage check skips closing, and listeners are still notified.
        if (mDlgService != null)
            mDlgService.removeFromActiveDialogs(getClass());
        if (mOurStage != null)
            mOurStage.close();

        for (DialogCloseListener closeListener : mCloseListeners) {
            // Each listener's exception is logged, so one failure does not stop the rest.
            try {
                closeListener.onDialogCloseRequested();
            } catch (Exception e) {
                LOGGER.error("Major error on dialog close listener", e);
            }
        }
    }

    public Stage getStage() {
        return mOurStage;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop) {
        // Stored for stages built later, and applied at once to an existing stage.
        mAlwaysOnTop = alwaysOnTop;
        if (mOurStage != null) {
            mOurStage.setAlwaysOnTop(alwaysOnTop);
        }
    }

    public void addCloseListener(DialogCloseListener dialogCloseListener) {
        mCloseListeners.add(dialogCloseListener);
    }


    ////////////////////////////////////////////
    // The following are optional overrides

    public void requestFocus() {
        // Requires a shown dialog; before the first show the stage is null.
        mOurStage.requestFocus();
    }

    /**
     * @return The initial scene size, or null to let the scene size itself
     */
    protected Point2D initialSize() {
        return null;
    }

    /**
     * This is called if the close request is made
     */
    protected void onCloseRequest() {
        ;
    }

    /**
     * This provides a way to create your own Dialog preview.
     * CAUTION: Never create the Stage for the dialog here, that has already been created. This is for Stage creation changes.
     */
    protected void dialogSetup() {
        ;
    }

    /**
     * @return The StageStyle for this dialog. Default is DECORATED
     */
    protected StageStyle initializeStageStyle() {
        return StageStyle.DECORATED;
    }

    /**
     * @return Modality for this dialog. Default is NONE
     */
    protected Modality initializeModality() {
        return Modality.NONE;
    }

    /**
     * @return Resizable for this dialog. Default is true
     */
    protected boolean initializeResizeable() {
        return true;
    }

    /**
     * @return String for dialog title. Default is null
     */
    protected String initializeTitleBar() {
        return null;
    }

    /**
     * @return a binding property for dialog title. Default is null
     */
    protected StringBinding initializeTitleBarProperty() {
        return null;
    }

}
