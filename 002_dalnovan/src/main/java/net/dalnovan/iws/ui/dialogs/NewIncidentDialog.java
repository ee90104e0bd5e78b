/*
 * Dialog that collects an incident name and a secure flag from an FXML view, then asks the
 * collaborations manager to create an INCIDENT collaboration delivered over web sockets. onOk
 * rejects an empty name with a window-modal error and leaves this dialog in place. Otherwise it
 * registers this object on the application context before the create request and then calls the
 * parent's onOk. The @Subscribe handler receives the resulting CreateCollaborationEvent. It
 * unregisters and invites each invitee on success, or shows a localized alert on failure.
 * configure sets the button labels, the title and help before calling the parent's configure.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.event.collaboration.CreateCollaborationEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class NewIncidentDialog extends TitleDialogBase {

  private static final Logger LOGGER = LogManager.getLogger(NewIncidentDialog.class);
  /**
   * Used only in the debug message for an empty name.
   */
  private final CollaborationKind kind;
  /**
   * Null with the two-argument constructor, so no invitations are sent. It is an empty array when
   * the varargs constructor gets no names.
   */
  private String[] invitees;
  private NewIncidentController controller;

  public NewIncidentDialog(Stage stage, CollaborationKind kind) {
    super(stage, AlertType.INFO);
    this.kind = kind;
  }

  public NewIncidentDialog(Stage stage, CollaborationKind kind, String... invitees) {
    super(stage, AlertType.INFO);
    this.invitees = invitees;
    this.kind = kind;
  }

  @Override
  public final Node buildStage() {
    FXMLLoader loader = new FXMLLoader(getClass().getResource(
        "/layout/dialogs/new_incident/new_incident_dialog.fxml"));

    Parent parent = null;

    try {
      parent = loader.load();
      // If load() throws, controller stays null and the parent is returned as null.
      controller = loader.getController();

    } catch (IOException e) {
      LOGGER.error("Unable to load newIncidentDialog contents", e);
    }

    return parent;
  }

  @Override
  public final void configure() {
    setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    setOkText(LocaleManager.bindMessage("button_ok_label"));
    setHelpEnabled(true);
    setTitleBinding(LocaleManager.bindMessage("edge_dialogs_new_incident_title"));
    super.configure();
  }

  @Override
  public final void onOk() {
    String incidentName = controller.getIncidentName();
    // Both null and "" count as empty. A name of only spaces passes and is used as given.
    if (StringUtils.isEmpty(incidentName)) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("New " + kind + "'s name is empty, showing error dialog");
      }
      // Owned by this dialog's stage, and super.onOk() is skipped, so the user can correct the
      // name and press OK again.
      MessageDialog dialog = new MessageDialog(getStage(),
          AlertType.INFO, Modality.WINDOW_MODAL);
      dialog.setTitleBinding(LocaleManager.bindMessage("title_new_incident_error"));
      dialog.setMessageBinding(LocaleManager.bindMessage("message_error_empty_incident_name"));
      dialog.show();

    } else {
      // Registering before the create call puts the @Subscribe handler in place even if the event
      // is posted during that call.
      ApplicationContext.getInstance().register(this);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Creating new incident with name: " + incidentName);
      }

      ApplicationContext.getInstance().getClientSession().getCollaborationsManager()
          .createCollaboration(CollaborationTemplate.INCIDENT, incidentName,
              controller.isSecure(), null, new DeliveryType[]{DeliveryType.WEB_SOCKETS});

      super.onOk();
    }
  }

  @Subscribe
  public void onCreateCollaboration(CreateCollaborationEvent event) {
    // Unregisters on the first CreateCollaborationEvent received, without checking which
    // collaboration it concerns. Each successful OK therefore handles at most one event.
    ApplicationContext.getInstance().unregister(this);
    if (!event.hasError()) {
      CollaborationsManager collaborationsManager = ApplicationContext.getInstance()
          .getClientSession().getCollaborationsManager();
      if (invitees != null) {
        for (String invitee : invitees) {
          // Each invitee is invited by the UUID of the collaboration carried in the event.
          collaborationsManager.inviteEntity(event.getCollaboration()
              .getUuid(), invitee);
        }
      }
    } else {
      // The alert is built and shown inside FxUtils.runLater rather than directly in the event
      // handler.
      FxUtils.runLater(() -> {
        String message = "incident_create_failure_dialog_message";

        // Only code 403 picks a role-specific message by template. For example, 403 with TALKGROUP
        // uses the talkgroup key, while a 500 keeps the generic failure key.
        if (event.getError().getCode() == 403) {
          switch (event.getCollaborationTemplate()) {
            case INCIDENT:
              message = "message_error_create_failed_role_incident";
              break;
            case TALKGROUP:
              message = "message_error_create_failed_role_talkgroup";
              break;
            // Any other template logs a warning and falls back to the incident role message.
            default:
              LOGGER.warn("[WARN] Unhandled collaborationTemplate type");
              message = "message_error_create_failed_role_incident";
          }
        }
        final MessageDialog dialog = new MessageDialog(
            AppController.getInstance().getMainStage(), AlertType.ALERT);
        dialog.setTitleBinding(LocaleManager.bindMessage("title_dalnovan_alert"));
        dialog.setMessageBinding(LocaleManager.bindMessage(message));
        dialog.show();
      });
    }
  }

  @Override
  public final void onHelp() {
    HelpOpener.open(HelpPage.CREATE_NEW_INCIDENT);
    super.onHelp();
  }

}
