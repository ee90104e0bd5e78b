/*
 * Backs the new incident form, which has a name field and a secure checkbox. The name is capped at
 * 20 characters as it is typed or pasted. The checkbox starts checked when the local endpoint is
 * secured, and it is disabled otherwise. It is hidden for any type other than INCIDENT. The owning
 * dialog reads the name and the secure flag when OK is pressed.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewIncidentController {
  private Logger LOGGER = LogManager.getLogger(NewIncidentController.class);
  private Incident.Type mIncidentType;

  @FXML
  private TextField newIncidentTextField;
  @FXML
  private CheckBox newIncidentSecureCheckBox;

  //this is the max length of an Incident/Talkgroup name.
  private static final int INCIDENT_NAME_MAX_LENGTH = 20;

  @FXML
  private void initialize() {
    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

    newIncidentSecureCheckBox.textProperty().bind(I18N.createStringBinding("label_secure"));
    newIncidentTextField.promptTextProperty().bind(I18N.createStringBinding("label_prompt_incident_name"));
    // This acts only when the length grows. Pasting 25 characters cuts the text to the first 20.
    // The setText call shrinks the length, so the listener runs again without truncating.
    newIncidentTextField.lengthProperty().addListener((observable, oldValue, newValue) -> {
      if(newValue.intValue() > oldValue.intValue() && newIncidentTextField.getText().length() >= INCIDENT_NAME_MAX_LENGTH) {
          newIncidentTextField.setText(newIncidentTextField.getText().substring(0, INCIDENT_NAME_MAX_LENGTH));
        }
    });

    // Without an EdgeContext, the checkbox stays enabled and unchecked.
    if (edgeContext != null) {
      if (edgeContext.getOurEndpoint().isSecured()) {
        newIncidentSecureCheckBox.setSelected(true);
      } else {
        newIncidentSecureCheckBox.setDisable(true);
      }
    } else {
      LOGGER.warn("EdgeContext was null trying to create NewIncidentDialog");
    }
  }

  public String getIncidentName() {
    return newIncidentTextField.getText();
  }

  public boolean isSecure() {
    return newIncidentSecureCheckBox.isSelected();
  }

  /**
   * A null type also hides the checkbox, because equals returns false for it.
   */
  public void setIncidentType(Incident.Type type) {
     mIncidentType = type;
     if( !Incident.Type.INCIDENT.equals(type) ) {
       //the secure option is only shown for incidents.
       newIncidentSecureCheckBox.setVisible(false);
     }
  }
}
