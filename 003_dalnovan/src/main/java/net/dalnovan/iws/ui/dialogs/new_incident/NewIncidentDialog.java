/*
 * Dialog for naming a new incident or ad hoc talkgroup. getContentArea loads the FXML form and
 * passes the type to NewIncidentController. dialogSetup sets the button texts, icon and title from
 * the type. onOkPressed checks the name and asks the workspace context to create the item.
 * Endpoint IDs given to the second constructor are passed on to createIncident; the first
 * constructor leaves them null.
 */
package net.dalnovan.iws.ui.dialogs.new_incident;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewIncidentDialog extends TitleDialogBase {
    private Logger LOGGER = LogManager.getLogger(NewIncidentDialog.class);
    private String[] mEndpoints;
    private Incident.Type mIncidentType;
    private NewIncidentController mController;

    public NewIncidentDialog(Stage parent, Incident.Type type) {
        super(parent, TitleStyle.ALERT);
        mIncidentType = type;
    }

    public NewIncidentDialog(Stage parent, Incident.Type type, String... endpointId) {
        super(parent, TitleStyle.ALERT);
        mEndpoints = endpointId;
        mIncidentType = type;
    }

    @Override
    public Node getContentArea() {
        // If the layout fails to load, the error is logged and null is returned; the controller is
        // set only when loading succeeds.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/new_incident/new_incident_dialog.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
            mController = loader.getController();
            mController.setIncidentType(mIncidentType);
        } catch (IOException e) {
            LOGGER.error("Unable to load newIncidentDialog contents", e);
        }

        return parent;
    }

    @Override
    public void dialogSetup() {
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        setHelpVisible(true);

        // Only INCIDENT gets the incident icon; every other value, null included, shows the
        // talkgroup icon.
        if (mIncidentType == Incident.Type.INCIDENT) {
            setTitleImage(new Image("/images/dialog_alerts/new_incident_icon.png"));
        } else {
            setTitleImage(new Image("/images/dialog_alerts/new_talkgroup.png"));
        }

        // A null type counts as an incident here and again in onOkPressed.
        if (mIncidentType == null || Incident.Type.INCIDENT.equals(mIncidentType)) {
            textPropertyTitle(I18N.createStringBinding("edge_dialogs_new_incident_title"));
        } else {
            textPropertyTitle(I18N.createStringBinding("title_add_new_talkgroup"));
        }

        super.dialogSetup();
    }

    @Override
    public void onOkPressed() {
        final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

        String name = mController.getIncidentName();

        // isBlank also rejects names made only of whitespace. In that case an info dialog explains
        // the error and super.onOkPressed is skipped, so the base class's OK handling does not
        // run.
        if (StringUtils.isBlank(name)) {
            LOGGER.debug("New " + mIncidentType + "'s name is empty, showing error dialog");

            // The anonymous subclass returns WINDOW_MODAL, which blocks input only to this
            // dialog's stage rather than to the whole application.
            TitleMessageDialog messageDialog = new TitleMessageDialog(getStage(), TitleStyle.INFO) {
                @Override
                protected Modality initializeModality() {
                    return Modality.WINDOW_MODAL;
                }
            };

            if (Incident.Type.TALKGROUP_ADHOC.equals(mIncidentType)) {
                messageDialog.textPropertyTitle(I18N.createStringBinding("title_new_talkgroup_error"));
                messageDialog.textPropertyMessage(I18N.createStringBinding("message_error_empty_talkgroup_name"));
            } else {
                messageDialog.textPropertyTitle(I18N.createStringBinding("title_new_incident_error"));
                messageDialog.textPropertyMessage(I18N.createStringBinding("message_error_empty_incident_name"));
            }

            messageDialog.show();
        } else {
            if (edgeContext != null) {
                // Trimming happens after the blank check, so "  Fire  " is created as "Fire".
                name = name.trim();

                // The secure flag and endpoints apply only to incidents. Talkgroups are created
                // from the name alone, and other types are only logged.
                if (mIncidentType == null || Incident.Type.INCIDENT.equals(mIncidentType)) {
                    LOGGER.debug("Creating new incident with name: " + name);
                    edgeContext.getWorkspaceContext().createIncident(name, mController.isSecure(), mEndpoints);
                } else if (Incident.Type.TALKGROUP_ADHOC.equals(mIncidentType)) {
                    LOGGER.debug("Creating new talkgroup with name: " + name);
                    edgeContext.getWorkspaceContext().createTalkgroup(name);
                } else {
                    LOGGER.warn("Trying to create new incident with unsupported type: " + mIncidentType);
                }
            } else {
                LOGGER.warn("Unable to create incident " + name);
            }

            // Reached whether or not creation was attempted, so the base OK handling runs for any
            // non-blank name.
            super.onOkPressed();
        }
    }

    @Override
    public void onHelpPressed() {
        HelpDialogSelector selector;
        // Ad hoc talkgroups get their own help topic; every other type, null included, gets the
        // incident topic.
        if (Incident.Type.TALKGROUP_ADHOC.equals(mIncidentType)) {
            selector = HelpDialogSelector.CREATE_NEW_TALKGROUP;
        } else {
            selector = HelpDialogSelector.CREATE_NEW_INCIDENT;
        }

        HelpDialog helpDialog = new HelpDialog(selector);
        helpDialog.show();
        super.onHelpPressed();
    }
}
