/*
 * Title bar for a single incident panel. setIncidentContext must be called after FXML injection.
 * It adds the type and secure icons, sets the name label, registers this controller on the
 * workspace event bus, and wires the leave and minimize buttons. updateIncidentTitle recalculates
 * the label's font size and text colour whenever the label width changes or an IncidentColorChange
 * event arrives for this incident. The controller removes itself from the bus when its incident is
 * removed. The minimized state is kept in mIsMinimized and reported to one MinimizeListener.
 */
package net.dalnovan.iws.ui.controllers.incident;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.dialogs.ConfirmLeaveIncidentDialog;
import net.dalnovan.iws.ui.dialogs.LeaveGhostIncidentDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TitleController implements EventListener {

  /**
   * Callback that receives the new minimized state each time the minimize button toggles it.
   */
  public interface MinimizeListener {
    void onMinimize(boolean isMinimized);
  }

  private Logger LOGGER = LogManager.getLogger(TitleController.class);
  /**
   * Threshold for the sum of red, green and blue: 255 + 127 = 382. For example, (200, 200, 0) sums
   * to 400, which is above it, so the text is black; (100, 100, 100) sums to 300, so the text is
   * white.
   */
  public static final int FONT_COLOR_FLIP = 255 + 127;

  private IncidentContext mIncidentContext;
  private MinimizeListener mMinimizeListener;
  private Incident mIncident;
  private boolean mIsMinimized;

  @FXML
  private HBox iconHbox;
  @FXML
  private Label incidentNameLabel;
  @FXML
  private Button leaveButton;
  @FXML
  private Button minimizeButton;

  @FXML
  private void initialize() {

  }

  public void setIncidentContext(IncidentContext incidentContext) {
    LOGGER.debug("Loading incident TitleController");
    mIncidentContext = incidentContext;
    // A null context leaves the title empty and attaches no listeners or button handlers.
    if (mIncidentContext != null) {
      mIncident = mIncidentContext.getIncident();
      // Once registered, onEvent can fire; it relies on mIncident, which is assigned just above.
      mIncidentContext.getWorkspaceContext().addEventLisntener(this);
      ImageView incidentTypeIcon = null;

      // Types other than these three get no type icon.
      if (Incident.Type.INCIDENT.equals(mIncident.getType())) {
        incidentTypeIcon = new ImageView("/images/incident/indicator_incident.png");
      } else if (Incident.Type.TALKGROUP_ADHOC.equals(mIncident.getType())) {
        incidentTypeIcon = new ImageView("/images/incident/indicator_adhoc.png");
      } else if (Incident.Type.TALKGROUP_MANAGED.equals(mIncident.getType())) {
        incidentTypeIcon = new ImageView("/images/incident/indicator_managed.png");
      }

      if (incidentTypeIcon != null) {

        iconHbox.getChildren().add(incidentTypeIcon);
      }

      if (mIncident.isSecure()) {
        ImageView secureImage = new ImageView("/images/incident/biglock.png");
        iconHbox.getChildren().add(secureImage);
      }

      incidentNameLabel.setText(mIncident.getIncidentNetName());

      // The label is 0 wide before layout, so the first fit happens when this listener sees the
      // laid-out width; it reads the colour currently held by the context.
      incidentNameLabel.widthProperty().addListener(new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
          updateIncidentTitle(incidentContext.getIncidentColor());
        }
      });



      // && binds tighter than ||, so managed talkgroups always disable leave, ad hoc talkgroups
      // disable it only when this endpoint is their creator, and plain incidents keep it enabled.
      if (mIncident.getType() == Incident.Type.TALKGROUP_MANAGED
              || mIncident.getType() == Incident.Type.TALKGROUP_ADHOC && mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId().equals(mIncident.getCreator())) {
        leaveButton.setDisable(true);
      }

      leaveButton.setOnAction(event -> {
        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        Stage stage = primaryStageService.getPrimaryStage();

        // Members get a confirmation dialog that receives the context; non-members get the
        // ghost-incident dialog, which is given only the stage.
        if (incidentContext.isMember()) {
          ConfirmLeaveIncidentDialog dialog = new ConfirmLeaveIncidentDialog(stage, mIncidentContext);
          dialog.show();
        } else {
          LeaveGhostIncidentDialog dialog = new LeaveGhostIncidentDialog(stage);
          dialog.show();
        }
      });

      minimizeButton.setOnAction(event -> {
        LOGGER.debug("Incident Minimize button was clicked");
        // With no listener set, the click does nothing, not even the icon swap.
        if (mMinimizeListener != null) {
          mIsMinimized = !mIsMinimized;
          setMinimized(mIsMinimized);
          mMinimizeListener.onMinimize(mIsMinimized);
        }
      });

    } else {
      LOGGER.warn("IncidentContext was null when setting incident");
    }

  }

  /**
   * Fits the text by measuring an offscreen Text in the label's font, shrinking it in 0.25 steps
   * until it fits or the size reaches 7. For example, starting at 12 it tries 11.75, 11.5 and so
   * on, and stops at the first size that fits.
   */
  private void updateIncidentTitle(IncidentColor incidentColor) {
    // check font and text size
    Text text = new Text(incidentNameLabel.getText());
    text.setFont(incidentNameLabel.getFont());

    double fontSize = incidentNameLabel.getFont().getSize();

    // A width of 0 means the label has not been laid out yet; fitting against it would shrink the
    // text to the minimum, so the style is left unchanged.
    if (incidentNameLabel.getWidth() > 0) {

      // make sure text fits - and drop font size as appropriate
      while (incidentNameLabel.getWidth() < text.getLayoutBounds().getWidth() && fontSize > 7) {
        fontSize = fontSize - 0.25;
        Font font = new Font(incidentNameLabel.getFont().getName(), fontSize);
        text.setFont(font);
      }

      // setStyle replaces the whole inline style, so size and text fill are always written
      // together.
      String fontStyle = "-fx-font-size: " + fontSize;
      if (incidentColor.getRed() + incidentColor.getBlue() + incidentColor.getGreen() > FONT_COLOR_FLIP) {
        incidentNameLabel.setStyle(fontStyle + "; -fx-text-fill: black");
      } else {
        incidentNameLabel.setStyle(fontStyle + "; -fx-text-fill: white");
      }
    }
  }

  /**
   * Keeps only one listener; a later call replaces the earlier one.
   */
  public void addMinimizeListener(MinimizeListener listener) {
    mMinimizeListener = listener;
  }

  /**
   * Swaps the button graphic between the maximize and minimize icons but does not call the
   * listener, so callers can sync the state without triggering onMinimize.
   */
  public void setMinimized(boolean isMinimized) {
    mIsMinimized = isMinimized;

    Node node = minimizeButton.getGraphic();
    if (node instanceof ImageView) {
      ImageView imageView = (ImageView) node;
      if (mIsMinimized) {
        imageView.setImage(new Image(this.getClass().getResource("/images/button/maximize_light.png").toString()));
      } else {
        imageView.setImage(new Image(this.getClass().getResource("/images/button/minimize_light.png").toString()));
      }
    } else {
      LOGGER.warn("Minimized button has no image!!!");
    }
  }

  public void setMinimizeVisible(boolean enable) {
    minimizeButton.setVisible(enable);
  }

  public void setLeaveIncidentVisible(boolean enable) {
    leaveButton.setVisible(enable);
  }

  @Override
  public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
    switch (event.getEventType()) {
      case IncidentColorChange:
        IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent) event;
        // StringUtils.equals treats null ids on either side without throwing.
        if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncident.getIncidentNetId())) {
          updateIncidentTitle(colorChangeEvent.getIncidentColor());
        }
        break;
      case IncidentRemovedEvent:
        IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
        // Unregisters only when the removed incident is this title's own; events for other
        // incidents leave the subscription in place.
        if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          mIncidentContext.getWorkspaceContext().removeEventListener(this);
        }
        break;
      default:
        LOGGER.debug("Unhandled event " + event.getEventType());

    }
  }

  @Override
  public List<EventType> getNotifyTypes() {
    // These are the types the bus should deliver to this controller; onEvent has a case for each
    // of them.
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.IncidentColorChange);
    eventTypes.add(EventType.IncidentRemovedEvent);

    return eventTypes;
  }


}
