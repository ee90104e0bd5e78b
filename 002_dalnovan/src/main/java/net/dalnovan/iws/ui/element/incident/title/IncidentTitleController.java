/*
 * Shows one collaboration's title and recolors its text, icons and, optionally, its background
 * from the color the application context holds for that collaboration. initialize runs when the
 * FXML loads. It wires the minimize toggle, but nothing is colored until setCollaboration supplies
 * a collaboration, because refreshColors returns early while there is none. Three sources funnel
 * into refreshColors: the minimized property, the color-change subscription and setCollaboration.
 * refreshColors then picks the dark or light image variant for every icon. onColorChange queues
 * its refresh with FxUtils.runLater rather than touching nodes on the event's own thread.
 */
package net.dalnovan.iws.ui.element.incident.title;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.dialogs.LeaveCollaborationDialog;
import net.dalnovan.iws.ui.element.DisposableController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Title bar of one incident: name, secure indicator and the leave, minimize and go-to buttons.
 * Text and icons are dark or light depending on the incident color, and follow color changes.
 * Loading the FXML registers this controller on the event bus, so dispose() must be called.
 */
public class IncidentTitleController implements DisposableController {

    private static final Logger LOGGER = LogManager.getLogger(IncidentTitleController.class);

    /**
     * Owned here so a parent can bind to or listen on it through minimizedProperty. Every change,
     * whether from the button or from setMinimized, redraws the icons through the listener added
     * in initialize.
     */
    private final BooleanProperty mMinimizedProperty = new SimpleBooleanProperty();

    @FXML private Region titleBar;
    @FXML private Label incidentNameLabel;
    @FXML private Button leaveButton;
    @FXML private Button minimizeButton;
    @FXML private Button goToButton;
    @FXML private ImageView secureIndicator;
    @FXML private ImageView minimizeIcon;
    @FXML private ImageView leaveIcon;

    /**
     * Taken from the application singleton in initialize, and used for registration, the color
     * lookup and the go-to notice.
     */
    private ApplicationContext mContext;
    /**
     * Null until setCollaboration is called; refreshColors and onColorChange do nothing while it
     * is null.
     */
    private Collaboration mCollaboration;
    /**
     * Null means the name label uses the contrast color of the incident color.
     */
    private Color mStaticTitleColor;
    /**
     * Read only in refreshColors, so a change takes effect at the next refresh.
     */
    private boolean mEnableTitleBarColor;

    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        mContext.register(this);
        // Go-to is only offered where the caller asks for it.
        setGoToVisible(false);
        // Registered before any collaboration exists. A toggle before setCollaboration is
        // harmless, because refreshColors returns early.
        mMinimizedProperty.addListener((observable, oldValue, newValue) -> refreshColors());
        minimizeButton.setOnAction(event -> {
            LOGGER.debug("Incident minimize button was clicked");
            // Flips the current value instead of setting a fixed one, so each click alternates
            // between minimized and restored.
            mMinimizedProperty.setValue(!mMinimizedProperty.get());
        });
    }

    public void setCollaboration(Collaboration collaboration) {
        mCollaboration = collaboration;
        incidentNameLabel.setText(mCollaboration.getLabel());
        // Managed follows visible, so an unsecured incident's lock takes no layout space.
        secureIndicator.setVisible(mCollaboration.isSecured());
        secureIndicator.setManaged(mCollaboration.isSecured());

        // The handlers read mCollaboration when they are clicked, so they always act on the most
        // recently set collaboration.
        leaveButton.setOnAction(event -> {
            LOGGER.debug("Incident leave button was clicked");
            new LeaveCollaborationDialog(AppController.getInstance().getMainStage(), mCollaboration).show();
        });
        goToButton.setOnAction(event -> {
            LOGGER.debug("Incident go-to button was clicked");
            // Posts only the collaboration's UUID as a notice through the context; no navigation
            // happens in this controller.
            mContext.postNotice(mCollaboration.getUuid());
        });
        // Needed here because every earlier refresh returned early while mCollaboration was still
        // null.
        refreshColors();
    }

    /**
     * A static color replaces the contrast color of the name. Set it before setCollaboration.
     */
    public void setStaticTitleColor(Color color) {
        mStaticTitleColor = color;
    }

    /**
     * When enabled, the title bar background takes the incident color.
     */
    public void setEnableTitleBarColor(boolean enabled) {
        mEnableTitleBarColor = enabled;
    }

    public BooleanProperty minimizedProperty() {
        return mMinimizedProperty;
    }

    public void setMinimized(boolean minimized) {
        mMinimizedProperty.setValue(minimized);
    }

    public void setLeaveIncidentVisible(boolean visible) {
        leaveButton.setVisible(visible);
        leaveButton.setManaged(visible);
    }

    public void setGoToVisible(boolean visible) {
        goToButton.setVisible(visible);
        goToButton.setManaged(visible);
    }

    private void refreshColors() {
        if (mCollaboration == null) {
            return;
        }
        // The color is read anew on every refresh, so a refresh triggered by a ColorChangeEvent
        // picks up the new value.
        final RgbColor color = mContext.getCollaborationState(mCollaboration);
        final Color fxColor = ColorStyles.toColor(color);
        // Dark icons and text on light colors; a static title color decides the other way round.
        boolean useDark = ColorStyles.isLight(fxColor);
        // Example: a white static title makes isLight true, so useDark becomes false and light
        // icons load even when the incident color itself is light.
        if (mStaticTitleColor != null) {
            useDark = !ColorStyles.isLight(mStaticTitleColor);
            incidentNameLabel.setStyle("-fx-text-fill: " + ColorStyles.toHex(mStaticTitleColor));
        } else {
            incidentNameLabel.setStyle("-fx-text-fill: " + ColorStyles.contrastTextColor(fxColor));
        }
        // A static (white) title stands on the incident color, as in the left incident lists.
        if ((mEnableTitleBarColor || mStaticTitleColor != null) && titleBar != null) {
            // Without the flag or a static color, the bar keeps its stylesheet background. The
            // null check covers layouts that have no titleBar node.
            titleBar.setStyle("-fx-background-color: " + ColorStyles.toHex(fxColor));
        }
        // While minimized the button shows the maximize icon, because the next click restores.
        if (mMinimizedProperty.get()) {
            minimizeIcon.setImage(new Image(useDark ? "/images/button/maximize_dark.png" : "/images/button/maximize_light.png"));
        } else {
            minimizeIcon.setImage(new Image(useDark ? "/images/button/minimize_dark.png" : "/images/button/minimize_light.png"));
        }
        // The lock and leave icons follow the same dark or light choice whatever the minimized
        // state.
        secureIndicator.setImage(new Image(useDark ? "/images/incident/biglock_dark.png" : "/images/incident/biglock_light.png"));
        leaveIcon.setImage(new Image(useDark ? "/images/button/x_dark.png" : "/images/button/x_light.png"));
    }

    @Subscribe
    public void onColorChange(ColorChangeEvent event) {
        // Compares by UUID rather than by reference, so an event that carries another instance of
        // the same collaboration still matches.
        if (mCollaboration != null && event.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
            FxUtils.runLater(this::refreshColors);
        }
    }

    @Override
    public void dispose() {
        // Stops color events from reaching this controller; the minimize listener and button
        // handlers are left in place.
        mContext.unregister(this);
    }
}
