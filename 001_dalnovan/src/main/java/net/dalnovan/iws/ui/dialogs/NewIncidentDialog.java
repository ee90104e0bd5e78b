/*
 * Dialog for creating either an incident or an ad-hoc talkgroup, with the title and help topic
 * chosen by Incident.Type. getContentArea loads the form and its NewIncidentController, so it must
 * run before onOkPressed uses mController. On OK, a blank name opens a window-modal error message.
 * Otherwise the trimmed name goes to the workspace context from EdgeContext. Help opens a
 * HelpDialog on the topic that matches the type.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewIncidentDialog extends TitleDialogBase {
  private Logger LOGGER = LogManager.getLogger(NewIncidentDialog.class);
  /**
   * This stays null with the type-only constructor and is passed as-is to createIncident.
   */
  private String[] mEndpoints;
  private Incident.Type mIncidentType;
  private NewIncidentController mController;

  public NewIncidentDialog(Stage parent, Incident.Type type) {
    super(parent, TitleStyle.INFO);
    mIncidentType = type;
  }

  public NewIncidentDialog(Stage parent, Incident.Type type, String... endpointId) {
    super(parent, TitleStyle.INFO);
    mEndpoints = endpointId;
    mIncidentType = type;
  }

  @Override
  public Node getContentArea() {
    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/new_incident_dialog.fxml"));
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

  /**
   * A null type counts as an incident here. Any type other than INCIDENT gets the talkgroup title.
   */
  @Override
  public void dialogSetup() {
    textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
    textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
    setHelpVisible(true);

    if (mIncidentType == null || Incident.Type.INCIDENT.equals(mIncidentType)) {
      textPropertyTitle(I18N.createStringBinding("edge_dialogs_new_incident_title"));
    } else {
      textPropertyTitle(I18N.createStringBinding("title_add_new_talkgroup"));
    }
    super.dialogSetup();
  }

  @Override
  public void onOkPressed() {
    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
    String name = mController.getIncidentName();
    // isBlank is true for null, empty, or whitespace-only names. In this branch super.onOkPressed
    // is not called.
    if (StringUtils.isBlank(name)) {
      LOGGER.debug("New " + mIncidentType + "'s name is empty, showing error dialog");
      TitleMessageDialog messageDialog = new TitleMessageDialog(getStage(), TitleStyle.INFO) {
        @Override
        protected Modality initializeModality() {
          return Modality.WINDOW_MODAL;
        }
      };

      // Only TALKGROUP_ADHOC gets talkgroup wording. Every other type, including null, gets
      // incident wording.
      if( Incident.Type.TALKGROUP_ADHOC.equals(mIncidentType)) {
        messageDialog.textPropertyTitle(I18N.createStringBinding("title_new_talkgroup_error"));
        messageDialog.textPropertyMessage(I18N.createStringBinding("message_error_empty_talkgroup_name"));
      } else {
        messageDialog.textPropertyTitle(I18N.createStringBinding("title_new_incident_error"));
        messageDialog.textPropertyMessage(I18N.createStringBinding("message_error_empty_incident_name"));
      }
      messageDialog.show();
    } else if (edgeContext != null) {
      // Trimming turns "  Fire 1 " into "Fire 1" before creation. The blank check above makes sure
      // something remains.
      name = name.trim();
      if ( mIncidentType == null || Incident.Type.INCIDENT.equals(mIncidentType)) {
        LOGGER.debug("Creating new incident with name: " + name);
        edgeContext.getWorkspaceContext().createIncident(name, mController.isSecure(), mEndpoints);
      } else if ( Incident.Type.TALKGROUP_ADHOC.equals(mIncidentType)) {
        LOGGER.debug("Creating new talkgroup with name: " + name);
        edgeContext.getWorkspaceContext().createTalkgroup(name);
      } else {
        LOGGER.warn("Trying to create new incident with unsupported type: " + mIncidentType);
      }
      super.onOkPressed();
    } else {
      LOGGER.warn("Unable to create incident " + name);
      super.onOkPressed();
    }
  }

  @Override
  public void onHelpPressed() {
    HelpDialogSelector selector;
    // Mirrors the wording choice in onOkPressed: only TALKGROUP_ADHOC gets the talkgroup topic.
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
