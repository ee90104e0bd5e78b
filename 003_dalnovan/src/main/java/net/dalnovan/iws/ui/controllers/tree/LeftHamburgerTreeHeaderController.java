/*
 * Header for a left-panel tab: the label text is exposed for binding, and the pin toggle reads and
 * writes EdgeContext's auto-hide setting for "leftpanel". The controller registers as an event
 * listener, so when any header changes the setting, an AutoHidePanelEvent brings every header's
 * toggle and icon back in line with EdgeContext.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.AutoHidePanelEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeftHamburgerTreeHeaderController  implements EventListener {

    private static final Logger LOGGER = LogManager.getLogger(LeftHamburgerTreeHeaderController.class);
    @FXML private Label label;
    @FXML private ToggleButton pin;
    private EdgeContext mEdgeContext;

    @FXML
    public void initialize() {
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        // Registers for events during FXML initialization, so the header follows the setting from
        // the moment it loads.
        mEdgeContext.addEventLisntener(this);
        // The cast picks the InvalidationListener overload. If EdgeContext returns the value just
        // written, the setSelected inside updateIcon leaves the property unchanged and doesn't run
        // this listener again.
        pin.selectedProperty().addListener((InvalidationListener) observable -> {
            mEdgeContext.setAutoHidePanel("leftpanel", pin.isSelected());
            updateIcon();
        });

        // Sets the toggle and icon from the stored setting when the header loads, before any click
        // or event.
        updateIcon();
    }

    /**
     * The toggle's state is always taken from EdgeContext, never from the click that started the
     * update.
     */
    private void updateIcon() {
        // The unpin icon is shown while auto-hide is on, and the pin icon otherwise.
        // Every tab has its own header; each toggle follows the shared setting.
        pin.setSelected(mEdgeContext.isAutoHidePanel("leftpanel", false));
        if (mEdgeContext.isAutoHidePanel("leftpanel", false)) {
            pin.setGraphic(new ImageView(new Image("/images/left_tabs/unpin_off.png")));
        } else {
            pin.setGraphic(new ImageView(new Image("/images/left_tabs/pin_off.png")));
        }
    }

    public StringProperty textProperty() {
        return label.textProperty();
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case AutoHidePanelEvent:
                AutoHidePanelEvent autoHidePanelEvent = (AutoHidePanelEvent) event;
                // Events for other panels are ignored, so only changes to "leftpanel" touch this
                // header.
                if(autoHidePanelEvent.getPanelName().equals("leftpanel")) {
                    // The update is passed to UiRunner.run because updateIcon changes JavaFX
                    // controls.
                    UiRunner.run(this::updateIcon);
                }
                break;
            default:
                // Only the AutoHidePanelEvent type is requested in getNotifyTypes, so this branch
                // logs any other type that still arrives.
                LOGGER.warn("Unhandled event type: " + event.getEventType());
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>(1);
        eventTypes.add(EventType.AutoHidePanelEvent);
        return eventTypes;
    }
}
