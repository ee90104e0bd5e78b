/*
 * Controls an incident's show-map button. A click asks the workspace to open the map tab for the
 * incident's net id. setIncidentContext must run after FXML initialization, because it uses the
 * button and registers this controller for workspace events. onEvent reacts to map-attention and
 * color-change events for this incident by running refreshBlink through UiRunner, and it
 * unregisters when the incident is removed. refreshBlink makes the button blink in the incident
 * color while the map manager reports unseen attention events, and stops the blink once none
 * remain.
 */
package net.dalnovan.iws.ui.controllers.incident.actions;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.blinker.BlinkerTime;
import net.dalnovan.iws.ui.controllers.button.ActionButtonBlinker;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapUserAttentionEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MyMapButtonController implements EventListener {
  private final Logger LOGGER = LogManager.getLogger(MyMapButtonController.class);

  private IncidentContext mIncidentContext;
  /**
   * The application-wide blinker, fetched from ApplicationContext in initialize.
   */
  private Blinker mBlinker;
  /**
   * This field is non-null exactly while a listener is registered with the blinker. refreshBlink
   * uses it to choose between starting, recoloring and stopping the blink.
   */
  private ActionButtonBlinker mBlinkerListener;

  @FXML
  private Button button;
  @FXML
  private Label label;

  @FXML
  private void initialize() {
    label.textProperty().bind(I18N.createStringBinding("button_show_map"));
    mBlinker = ApplicationContext.get(Blinker.class);
  }

  public void setIncidentContext(IncidentContext incidentContext) {
    mIncidentContext = incidentContext;
    // A null context fails here, since getIncident is called before anything else.
    Incident incident = mIncidentContext.getIncident();
    // Registration makes onEvent receive the types listed by getNotifyTypes. In this class it is
    // undone only by this incident's removal event.
    mIncidentContext.getWorkspaceContext().addEventLisntener(this);

    button.setOnAction(action -> {
      LOGGER.debug("Show incident map clicked on " + incident.getIncidentNetId());
      mIncidentContext.getWorkspaceContext().requestMapTab(incident.getIncidentNetId());
    });
  }

  /**
   * A ghost incident gets a disabled button, so no map can be requested for it.
   */
  public void setIsGhostIncident(boolean isGhostIncident) {
    button.setDisable(isGhostIncident);
  }

  /**
   * Reads the unseen count on each call instead of tracking events. For example, a count of 3
   * starts or keeps the blink, and a later count of 0 stops it.
   */
  private void refreshBlink(){
    int count = mIncidentContext.getMapManager().unseenMapAttentionEvents();
    if(count > 0){
      Color c = ColorUtil.color(mIncidentContext.getIncidentColor());
      if(mBlinkerListener==null) {
        String darkImage = "/images/button/my_map.png";
        String lightImage = "/images/button/my_map_white.png";
        mBlinkerListener = new ActionButtonBlinker(button, c, lightImage, darkImage);
        // The listener is registered once with the default blink time. The kept reference lets
        // later calls recolor it or remove it.
        mBlinker.syncBlink(mBlinkerListener, BlinkerTime.DEFAULT_BLINK_TIME);
      }else{
        // While a blink is running, a new color only recolors the existing listener instead of
        // registering a second one.
        mBlinkerListener.setColor(c);
      }
    }else{
      if(mBlinkerListener!=null){
        // The listener is removed from the blinker and the field is cleared, so the next positive
        // count starts a fresh blink.
        mBlinker.removeBlink(mBlinkerListener);
        mBlinkerListener = null;
      }
    }
  }

  @Override
  public void onEvent(Event event) {
    switch (event.getEventType()) {
      case IncidentRemovedEvent:
        final IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
        // Only this incident's removal unregisters the controller; removals of other incidents are
        // ignored.
        if (removedEvent.getIncident().getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId())) {
          mIncidentContext.getWorkspaceContext().removeEventListener(this);
        }
        break;

        case MapUserAttentionEvent:
          final MapUserAttentionEvent mapEvent = (MapUserAttentionEvent) event;
          // Events with no incident net id are skipped. Events matching this incident hand
          // refreshBlink to UiRunner.
          if(mapEvent.getIncidentNetId()!=null && mapEvent.getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId()))
            UiRunner.run(this::refreshBlink);
          break;

        case IncidentColorChange:
          final IncidentColorChangeEvent colorEvent = (IncidentColorChangeEvent) event;
          // A color change for this incident reruns refreshBlink. That call rechecks the unseen
          // count and then recolors, starts or stops the blink.
          if(colorEvent.getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId()))
            UiRunner.run(this::refreshBlink);
          break;

      default:
        LOGGER.debug("Unsupported event type: " + event.getEventType());
    }
  }

  @Override
  public List<EventType> getNotifyTypes() {
    // These three types are the ones onEvent handles; any other type that reaches onEvent is only
    // logged at debug.
    List<EventType> events = new ArrayList<>(2);
    events.add(EventType.IncidentRemovedEvent);
    events.add(EventType.IncidentColorChange);
    events.add(EventType.MapUserAttentionEvent);
    return events;
  }
}
