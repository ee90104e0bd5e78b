/*
 * Header bar for one left tab: a title label that the owning tab controller binds through
 * textProperty, plus a pin toggle kept in step with the boolean setting "leftpanel". Toggling
 * writes the setting and then redraws the button from it. An AutoHidePanelEvent for that key makes
 * every registered header re-read the setting, so all tabs show the same pin state. The controller
 * registers with the ApplicationContext singleton in initialize and unregisters when a
 * LogoutEvent2 arrives.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.beans.InvalidationListener;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.AutoHidePanelEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.FxUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class LeftHamburgerTreeHeaderController {

    private static final Logger LOGGER = LogManager.getLogger(LeftHamburgerTreeHeaderController.class);

    @FXML private Label label;
    @FXML private ToggleButton pin;

    private ApplicationContext mContext;

    @FXML
    public void initialize() {
        mContext = ApplicationContext.getInstance();
        mContext.register(this);
        // updateIcon calls pin.setSelected with the value just saved, which does not change the
        // property, so the listener does not fire again.
        pin.selectedProperty().addListener((InvalidationListener) observable -> {
            mContext.getSettings().setBoolean("leftpanel", pin.isSelected());
            updateIcon();
        });
        updateIcon();
    }

    private void updateIcon() {
        // The setting defaults to false, so with nothing saved the button shows as unpinned.
        boolean pinned = mContext.getSettings().getBoolean("leftpanel", false);
        // Every tab has its own header; each button follows the shared setting.
        pin.setSelected(pinned);
        if (pinned) {
            pin.setGraphic(new ImageView(new Image("/images/left_tabs/unpin_off.png")));
        } else {
            pin.setGraphic(new ImageView(new Image("/images/left_tabs/pin_off.png")));
        }
    }

    /**
     * Tree tab controllers bind localized titles onto this property; the label belongs to this
     * header.
     */
    public StringProperty textProperty() {
        return label.textProperty();
    }

    @Subscribe
    public void onAutoHidePanelEvent(AutoHidePanelEvent event) {
        // Events for other settings keys are ignored. The refresh is posted through
        // FxUtils.runLater so that the toggle and its graphic change on the UI queue.
        if (event.getKey().equals("leftpanel")) {
            FxUtils.runLater(this::updateIcon);
        }
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        ApplicationContext.getInstance().unregister(this);
    }
}
