/*
 * Lets the user pick a display color for one incident and writes it back to the incident context.
 * setIncidentContext does the wiring: it shows the current color, saves each new pick, sizes the
 * picker to the button and watches new windows so the custom color dialog stays on top. It
 * subscribes to the workspace events and, when its own incident is removed, drops both the event
 * and window listeners.
 */
package net.dalnovan.iws.ui.controllers;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ColorPickerController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(ColorPickerController.class);

    private IncidentContext mIncidentContext;

    @FXML
    private Button colorButton;

    @FXML
    private ColorPicker colorPicker;

    @FXML
    private void initialize() {
        // Runs at FXML load time, so the label is bound whether or not an incident is ever set.
        colorButton.textProperty().bind(I18N.createStringBinding("label_change_color"));
    }

    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;

        // With null nothing is registered, so onEvent, which dereferences mIncidentContext, is
        // only reached once a non-null context is set.
        if (mIncidentContext!=null) {
            LOGGER.debug("Showing color picker");
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);

            IncidentColor incidentColor = mIncidentContext.getIncidentColor();

            // IncidentColor components are used as 0 to 255 channels; Color.rgb throws
            // IllegalArgumentException outside that range.
            Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
            colorPicker.setValue(color);

            colorPicker.setOnAction(actionEvent -> {
                LOGGER.debug("Changing incident color");

                Color pickedColor = colorPicker.getValue();

                // Picker channels run from 0.0 to 1.0 and are scaled and truncated, e.g. 0.5 gives
                // 127 rather than 128.
                int red = (int)(pickedColor.getRed()*255);
                int green = (int)(pickedColor.getGreen()*255);
                int blue = (int)(pickedColor.getBlue()*255);

                mIncidentContext.setIncidentColor(new IncidentColor(red, green, blue));
            });

            ObservableList<Window> stages = Window.getWindows();
            stages.addListener(mStageListener);
            colorPicker.prefHeightProperty().bind(colorButton.heightProperty());
            colorPicker.prefWidthProperty().bind(colorButton.widthProperty());
        }
    }

    /**
     * Checks each newly opened window; the first Stage titled "Custom Colors" is set always on
     * top, and the return ends handling of that change.
     */
    private ListChangeListener<Window> mStageListener = c -> {
        while (c.next()) {
            for (int i = 0; i < c.getAddedSize(); i++) {
                if (!(c.getAddedSubList().get(i) instanceof Stage stage)) continue;
                if ("Custom Colors".equals(stage.getTitle())) {
                    LOGGER.debug("Forcing \"custom color dialog\" stage to top");
                    stage.setAlwaysOnTop(true);
                    return;
                }
            }
        }
    };

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case IncidentRemovedEvent:
                IncidentRemovedEvent incidentRemovedEvent = (IncidentRemovedEvent) event;
                // Events for other incidents are ignored; only a matching incident net ID
                // unregisters.
                if (incidentRemovedEvent.getIncident().getIncidentNetId().equals(
                        mIncidentContext.getIncident().getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                    Window.getWindows().removeListener(mStageListener);
                }
                break;
            default:
                LOGGER.debug("Unsupported event type: " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentRemovedEvent);
        return eventTypes;
    }
}
