/*
 * Backs the new-incident form. It supplies the typed name and the secure flag to
 * NewIncidentDialog, caps the name at 20 characters and sets the secure checkbox from the local
 * endpoint. The dialog calls setIncidentType after loading, which hides the checkbox for any type
 * other than INCIDENT.
 */
package net.dalnovan.iws.ui.dialogs.new_incident;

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

    private static final int INCIDENT_NAME_MAX_LENGTH = 20;

    @FXML
    private void initialize() {
        final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

        newIncidentSecureCheckBox.textProperty().bind(I18N.createStringBinding("label_secure"));
        newIncidentTextField.promptTextProperty().bind(I18N.createStringBinding("label_prompt_incident_name"));

        // Only growth is checked, so deleting text never truncates. Pasting 25 characters gives
        // length 25, which is at least 20, so the text is cut to its first 20. The shrink this
        // causes fires the listener again but fails the growth check.
        newIncidentTextField.lengthProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.intValue() > oldValue.intValue()) {
                if (newIncidentTextField.getText().length() >= INCIDENT_NAME_MAX_LENGTH) {
                    newIncidentTextField.setText(newIncidentTextField.getText().substring(0, INCIDENT_NAME_MAX_LENGTH));
                }
            }
        });

        // A secured endpoint preselects the checkbox. Otherwise the checkbox is disabled so the
        // user cannot choose secure.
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

    public String getIncidentName(){
        return newIncidentTextField.getText();
    }

    public boolean isSecure() {
        return newIncidentSecureCheckBox.isSelected();
    }

    public void setIncidentType(Incident.Type type) {
        mIncidentType = type;
        if (!Incident.Type.INCIDENT.equals(type)) {
            newIncidentSecureCheckBox.setVisible(false);
        }
    }
}
