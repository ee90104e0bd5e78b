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
import net.dalnovan.iws.ui.service.DialogService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Template for a dialog window. Subclasses supply the content through getScene() and override the
 * initialize* hooks. The Stage is only built when show() or showAndWait() is called.
 */
public abstract class BaseDialog {

    private Logger LOGGER = LogManager.getLogger(BaseDialog.class);
    /**
     * This is null until the first show, so getStage() returns null before then.
     * initializeDialog() builds a new Stage on every show.
     */
    private Stage mOurStage;
    private Stage mParentStage;
    private List<DialogCloseListener> mCloseListeners;
    private DialogService mDlgService;
    /**
     * Kept here so that a value set before the stage exists is applied when the stage is built.
     */
    private boolean mAlwaysOnTop;

    /**
     * Base Dialog constructor if a parent stage provided
     *
     * Note: if the parent stage is visible, it is used as the owning stage and the
     *       dialog is centered over it.
     *
     * @param parent Parent stage, may be null.
     */
    public BaseDialog(Stage parent) {
        this.mParentStage = parent;
        this.mCloseListeners = new ArrayList<>();

        // allow null if we don't have one
        this.mDlgService = ApplicationContext.get(DialogService.class);
    }

    /**
     * Base Dialog constructor if no parent stage provided
     */
    public BaseDialog() {
        this(null);
    }

    /**
     * Get the scene - makes sure that we have an Fx scene to work with.
     *
     * @return Parent node representing the scene.
     */
    protected abstract Parent getScene();

    /**
     * Show the dialog
     */
    public void show() {
        LOGGER.debug("Showing Dialog");
        preShowDialogSetup();
        if (this.mOurStage == null) {
            return;
        }
        // show() returns at once, so postShowDialogSetup() runs while the dialog is open.
        this.mOurStage.show();
        postShowDialogSetup();
    }

    /**
     * Show the dialog and wait for it to close. Typically used for Modal dialogs.
     *
     */
    public void showAndWait() {
        LOGGER.debug("ShowAndWait Dialog");
        preShowDialogSetup();
        if (this.mOurStage == null) {
            return;
        }
        this.mOurStage.showAndWait();
        // showAndWait() blocks until the stage is hidden, so this resize runs only after the
        // dialog has closed.
        postShowDialogSetup();
    }

    /**
     * Called prior to showing our Dialog, this is where the basic setup happens.
     * If the dialog service does not allow multiple dialogs of this type and one
     * is already active, nothing is set up; otherwise this dialog is registered
     * as active and initializeDialog() is called.
     */
    private void preShowDialogSetup() {
        if (mDlgService != null) {
            // The allowance is looked up by class name, while active dialogs are tracked by Class
            // object.
            String dialogType = getClass().getName(); // default to our own class
            // If we do not allow multiple dialogs, then stick to our own class identifier
            if (!mDlgService.isMultipleDialogsAllowed(dialogType)) {
                // When multiples are not allowed, at most one dialog per class is registered as
                // active. Dialogs whose type allows multiples are never added to the active set.
                if (mDlgService.isDialogActive(getClass())) {
                    // a dialog of this type is already active, let's just return.
                    return;
                }
                // Add ourselves to the active dialogs
                mDlgService.addToActiveDialogs(getClass(), this);
            }
        }

        // We can setup and build our dialog without the stage being openend. Show will
        // do the appropriate action when we are ready.
        initializeDialog();
    }

    /**
     * Grows the shown stage by 2 pixels in each direction, so a width of 400 becomes 402. Each
     * call adds another 2.
     */
    private void postShowDialogSetup() {
        // add 2 pixels to the width and height of the shown stage
        mOurStage.setWidth(mOurStage.getWidth() + 2);
        mOurStage.setHeight(mOurStage.getHeight() + 2);
    }

    /**
     * Create all the base settings for our dialog window - but does not open the window.
     */
    private void initializeDialog() {
        // The Stage exists before dialogSetup() and getScene() run, so subclasses may call
        // getStage() from either. dialogSetup() runs first, so the settings it makes are in place
        // when getScene() builds the content.
        mOurStage = new Stage();
        dialogSetup();

        Scene scene = null;
        Point2D size = initialSize();
        // Without an initial size, the scene takes its root's preferred size.
        if (size == null) {
            scene = new Scene(getScene());
        }  else {
            scene = new Scene(getScene(), size.getX(), size.getY());
        }

        StageStyle stageStyle = initializeStageStyle();

        // initStyle, initOwner and initModality must be called before the stage is first shown;
        // JavaFX rejects them afterwards.
        this.mOurStage.initStyle(stageStyle);
        // if we are transparent stage - set the scene to be transparent.
        if (StageStyle.TRANSPARENT.equals(stageStyle)) {
            // A transparent stage only looks transparent if the scene fill is transparent too,
            // because a scene's default fill is white.
            scene.setFill(Color.TRANSPARENT);
        }

        this.mOurStage.setAlwaysOnTop(mAlwaysOnTop);
        this.mOurStage.setScene(scene);
        this.mOurStage.setResizable(initializeResizeable());
        // A null owner leaves the dialog unowned. JavaFX then treats WINDOW_MODAL as NONE.
        this.mOurStage.initOwner(this.mParentStage);
        this.mOurStage.initModality(initializeModality());

        // Default image icon for dialog
        this.mOurStage.getIcons().add(new Image(getClass().getResourceAsStream("/images/branding/super-m/normal/png/512x512.png")));

        StringBinding titleProperty = initializeTitleBarProperty();
        String titleText = initializeTitleBar();

        // A bound title takes precedence. The plain string is used only when no binding is given;
        // with neither, the title stays empty.
        if (titleProperty != null) {
            this.mOurStage.titleProperty().bind(titleProperty);
        } else if (titleText != null) {
            this.mOurStage.setTitle(titleText);
        }

        // Center the window over the parent ui stage on width resize.
        this.mOurStage.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The first width the stage reports becomes its minimum width until the shown
                // handler resets it to 0.
                mOurStage.setMinWidth(newValue.doubleValue());
                if (mParentStage != null && isParentVisible()) {
                    // Centers the dialog horizontally on the parent. A parent at x=100 that is 800
                    // wide, with a dialog 400 wide, gives x = (800 - 400) / 2 + 100 = 300.
                    double newX = ((mParentStage.getWidth() - newValue.doubleValue()) / 2) + mParentStage.getX();
                    mOurStage.setX(newX);
                }
                // The listener removes itself, so centering happens only on the first width
                // change. Later resizes keep their position.
                mOurStage.widthProperty().removeListener(this);
            }
        });

        // Center the window over the parent ui stage on height resize.
        this.mOurStage.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Same as the width case: the minimum height is pinned until the stage is shown.
                mOurStage.setMinHeight(newValue.doubleValue());
                if (mParentStage != null && isParentVisible()) {
                    double newY = ((mParentStage.getHeight() - newValue.doubleValue()) / 2) + mParentStage.getY();
                    mOurStage.setY(newY);
                }
                // Removes itself after the first height change.
                mOurStage.heightProperty().removeListener(this);
            }
        });

        this.mOurStage.setOnShown(event -> {
            // Clears the minimums set by the first-size listeners once the stage is visible, so
            // the dialog can be made smaller again.
            this.mOurStage.setMinWidth(0);
            this.mOurStage.setMinHeight(0);
        });

        // When the (X) button is hit, we need to remove this from our active dialogs
        this.mOurStage.setOnCloseRequest(event -> {
            if (mDlgService != null) {
                // close() repeats this removal, so the service is asked twice on this path.
                mDlgService.removeFromActiveDialogs(getClass());
            }
            // The subclass hook runs after the service cleanup and before the stage closes and the
            // close listeners fire.
            onCloseRequest();
            close();
        });
    }

    /**
     * Check if the parent being provided to us is visible
     *
     * @return true if parent is visible, false otherwise.
     */
    private boolean isParentVisible() {
        boolean flag = false;
        if (mParentStage != null) {
            ObservableList<Screen> screens = Screen.getScreensForRectangle(mParentStage.getX(), mParentStage.getY(),
                    mParentStage.getWidth(), mParentStage.getHeight());
            // The parent counts as visible only if it is showing and its bounds intersect at least
            // one screen. A parent that is entirely off-screen gets no centering.
            flag = mParentStage.isShowing() && screens.size() > 0;
        }

        return flag;
    }

    /**
     * Called by specific dialog types to do anything extra prior to the creation of the
     * dialog being called.
     */
    protected void dialogSetup() {
    }

    /**
     * Return the default initialsize to be used when opening.
     *
     * @return Point indicating size of the dialog.
     */
    protected Point2D initialSize() {
        return null;
    }

    /**
     * Set the StageStyle to be used when creating the dialog.
     *
     * Default is StageStyle.DECORATED.
     *
     * @return StageStyle to be used for dialog creation.
     */
    protected StageStyle initializeStageStyle() {
        return StageStyle.DECORATED;
    }

    /**
     * Set the Modality level for the stage
     *
     * Default is Modality.NONE
     *
     * @return Modality setting
     */
    protected Modality initializeModality() {
        return Modality.NONE;
    }

    /**
     * Set if resizeable or not
     *
     * Default is true (resizeable)
     *
     * @return true if dialog is resizeable.
     */
    protected boolean initializeResizeable() {
        return true;
    }

    /**
     * Set the title text for our dialog when specifying a plain string
     *
     * Default is null
     *
     * @return string to be used as title text.
     */
    protected String initializeTitleBar() {
        return null;
    }

    /**
     * Set the title bar text for our dialog using databinding on a string property.
     *
     * Default is null
     *
     * @return binding for title property to be used for title.
     */
    protected StringBinding initializeTitleBarProperty() {
        return null;
    }

    /**
     * Called on close request, just prior to the close of the window - but after the
     * dialog service cleanup
     */
    protected void onCloseRequest() {
    }

    /**
     * Close the dialog and remove it from any managed dialog service.
     */
    public void close() {
        LOGGER.debug("Closing Dialog");
        if (mDlgService != null) {
            mDlgService.removeFromActiveDialogs(getClass());
        }

        if (mOurStage != null) {
            // Stage.close() raises no close request, so the onCloseRequest handler runs only for a
            // close that comes from the window itself.
            mOurStage.close();
        }

        for (DialogCloseListener closeListener : mCloseListeners) {
            // Each listener runs in its own try, so one that throws does not stop the rest.
            // Listeners run on every close() call, even if the dialog was never shown.
            try {
                closeListener.onDialogCloseRequested();
            } catch (Exception e) {
                LOGGER.error("Major error on dialog close listener", e);
            }
        }
    }

    /**
     * Get the underlying stage for our dialog
     *
     * @return Stage for our dialog
     */
    public Stage getStage() {
        return mOurStage;
    }

    /**
     * Set AlwaysOnTop on our stage
     *
     * @param aot true for always on top, false otherwise.
     */
    public void setAlwaysOnTop(boolean aot) {
        mAlwaysOnTop = aot;
        if (this.mOurStage != null) {
            // Before the first show, only the field is set; initializeDialog() applies it when it
            // builds the stage.
            this.mOurStage.setAlwaysOnTop(aot);
        }
    }

    /**
     * Add a listener for close requests
     *
     * @param closeListener Listener to be notified on close of dialog.
     */
    public void addCloseListener(DialogCloseListener closeListener) {
        this.mCloseListeners.add(closeListener);
    }

    /**
     * Convenience method to request focus on the underlying stage.
     */
    public void requestFocus() {
        this.mOurStage.requestFocus();
    }
}
