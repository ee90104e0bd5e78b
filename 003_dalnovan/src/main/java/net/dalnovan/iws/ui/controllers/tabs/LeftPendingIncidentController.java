/*
 * Drives one entry in the pending list for an incident invitation and picks one of two modes from
 * isPending. A pending invitation shows accept and reject. Otherwise it counts as missed and shows
 * callback and delete, with callback enabled only when this client's capable roles include
 * COMMAND. Cancel and miss events restyle the entry, and the controller stops listening when the
 * invitation's incident is removed or the entry is disposed. setIncidentInvitation must run before
 * any event or click, since every handler reads the stored invitation.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;

public class LeftPendingIncidentController implements EventListener, DisposableController {
    private static final String STYLE_ACTIVE = "/layout/incident_lists/pending_incident_active.css";
    private static final String STYLE_MISSED = "/layout/incident_lists/pending_incident_missed.css";
    /**
     * Size in pixels that each button icon is fitted to, keeping its aspect ratio.
     */
    private static final int FIT_SIZE = 22;

    @FXML private Pane pendingIncident;
    @FXML private Label incidentNameLabel;
    @FXML private Button negativeButton;
    @FXML private Button positiveButton;
    @FXML private Label fromLabel;
    @FXML private Label timestampLabel;

    private IncidentInvitation mIncidentInvitation;
    private EdgeContext mEdgeContext;

    /**
     * External URL of the stylesheet now applied, kept so the next refresh can remove it; null
     * until the first refresh.
     */
    private String mSelectedStyle;

    @FXML
    private void initialize(){
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        // An IncidentRemovedEvent for this invitation's incident, or dispose, unregisters the listener.
        mEdgeContext.addEventLisntener(this);
        negativeButton.setOnAction(event -> onNegativeClick(event));
        positiveButton.setOnAction(event -> onPositiveClick(event));
    }

    public void setIncidentInvitation(IncidentInvitation incidentInvitation) {
        mIncidentInvitation = incidentInvitation;
        incidentNameLabel.setText(incidentInvitation.getInvitation().getIncident().getIncidentNetName());

        // With no inviting endpoint the sender label stays empty.
        String name = "";
        Endpoint invitingEndpoint = incidentInvitation.getInvitation().getInvitingEndpoint();
        if (invitingEndpoint != null) {
            name = invitingEndpoint.getName();
        }
        fromLabel.setText(name);
        // Date takes getTime as milliseconds and shows it in its default toString format.
        timestampLabel.setText(new Date(incidentInvitation.getTime()).toString());

        refreshStyle();
    }

    private void refreshStyle() {
        // Removing the previous sheet first keeps only one of the active and missed styles
        // attached at a time.
        if (mSelectedStyle != null) {
            pendingIncident.getStylesheets().remove(mSelectedStyle);
        }

        String posImage, negImage;
        if (mIncidentInvitation.isPending()) {
            mSelectedStyle = getClass().getResource(STYLE_ACTIVE).toExternalForm();
            negImage = IconLoader.getInviteReject();
            posImage = IconLoader.getInviteAccept();
            positiveButton.setVisible(true);
        } else {
            mSelectedStyle = getClass().getResource(STYLE_MISSED).toExternalForm();
            negImage = IconLoader.getInviteDelete();
            posImage = IconLoader.getInviteCallback();
            // In missed mode the positive button means callback and is disabled unless the capable
            // roles include COMMAND.
            positiveButton.setDisable(!mEdgeContext.getCapableRoles().contains(Role.COMMAND));
        }
        pendingIncident.getStylesheets().add(mSelectedStyle);

        // New ImageViews are built on each refresh because the icon paths differ between the two
        // modes.
        ImageView posView = new ImageView();
        posView.setFitWidth(FIT_SIZE);
        posView.setFitHeight(FIT_SIZE);
        posView.setPreserveRatio(true);
        posView.setImage(new Image(posImage));
        positiveButton.setGraphic(posView);

        ImageView negView = new ImageView();
        negView.setFitWidth(FIT_SIZE);
        negView.setFitHeight(FIT_SIZE);
        negView.setPreserveRatio(true);
        negView.setImage(new Image(negImage));
        negativeButton.setGraphic(negView);
    }

    private void onPositiveClick(ActionEvent event) {
        // Accepting also asks the workspace to open the invited incident by its net id.
        if (mIncidentInvitation.isPending()) {
            mEdgeContext.acceptInvite(mIncidentInvitation.getInvitation());
            mEdgeContext.getWorkspaceContext().requestGoToIncident(mIncidentInvitation.getInvitation().getIncident().getIncidentNetId());
        } else {
            callback();
        }
    }

    private void onNegativeClick(ActionEvent event) {
        if (mIncidentInvitation.isPending()) {
            mEdgeContext.rejectInvite(mIncidentInvitation.getInvitation());
        } else {
            // In missed mode the negative button removes the missed invitation from the workspace,
            // by incident net id.
            mEdgeContext.getWorkspaceContext().removeMissedInvitation(mIncidentInvitation.getInvitation().getIncident().getIncidentNetId());
        }
    }

    private void callback() {
        Endpoint invitingEndpoint = mIncidentInvitation.getInvitation().getInvitingEndpoint();
        // Without an inviting endpoint there is no one to call back, so nothing happens.
        if (invitingEndpoint == null) {
            return;
        }
        boolean isSecure = invitingEndpoint.isSecured();
        // A secured endpoint gets a secure callback incident at once; otherwise the user is asked
        // first, and OK creates a non-secure one.
        if (isSecure) {
            createCallbackIncident(true);
        } else {
            showCreateCallbackIncidentDialog();
        }
    }

    private void showCreateCallbackIncidentDialog() {
        PrimaryStageService stageService = ApplicationContext.get(PrimaryStageService.class);
        // Anonymous subclass: OK still runs the base handling before creating the incident, Cancel
        // is shown, and the message width is set to 400 when the content area is built.
        TitleMessageDialog dialog = new TitleMessageDialog(stageService.getPrimaryStage(), TitleStyle.QUESTION) {
            @Override
            public void onOkPressed() {
                super.onOkPressed();
                createCallbackIncident(false);
            }

            @Override
            public void dialogSetup() {
                super.dialogSetup();
                setCancelVisible(true);
            }

            @Override
            public Node getContentArea() {
                Node node = super.getContentArea();
                messagePrefWidthProperty().setValue(400);
                return node;
            }
        };

        // The name is read here, before the deferred run, and passed to the message binding as an
        // argument.
        String endpointName = mIncidentInvitation.getInvitation().getInvitingEndpoint().getName();
        UiRunner.run(() -> {
            dialog.textPropertyTitle(I18N.createStringBinding("label_are_you_sure"));
            dialog.textPropertyMessage(I18N.createStringBinding("label_callback_incident_nonsecure", endpointName));
            dialog.show();
        });
    }

    private void createCallbackIncident(boolean secure) {
        String number = Long.toString(System.currentTimeMillis());
        // Keeps the last ten digits of the current time in milliseconds, so a 13-digit value loses
        // its first three. The inviting endpoint's id is the only entry in the array passed to
        // createIncident.
        number =  number.substring(number.length() - 10);
        String newName = "Call Back " + number;
        mEdgeContext.getWorkspaceContext().createIncident(newName, secure, new String[]{mIncidentInvitation.getInvitation().getInvitingEndpoint().getEndpointId()});
        mEdgeContext.getWorkspaceContext().requestGoToIncident(newName);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            // Any cancel or miss event restyles this entry, whichever invitation it concerns;
            // refreshStyle reads isPending again to choose the mode.
            case InvitationCanceledEvent:
            case InvitationMissedEvent:
                UiRunner.run(this::refreshStyle);
                break;
            case IncidentRemovedEvent: {
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                // Only removal of this invitation's own incident unregisters the listener. Other
                // event types fall through untouched, since there is no default.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncidentInvitation.getInvitation().getIncident().getIncidentNetId())) {
                    mEdgeContext.removeEventListener(this);
                }
                break;
            }
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> types = new ArrayList<>(3);
        types.add(EventType.InvitationCanceledEvent);
        types.add(EventType.InvitationMissedEvent);
        types.add(EventType.IncidentRemovedEvent);
        return types;
    }

    @Override
    public void dispose() {
        // Unregisters so that events stop reaching this controller once it is disposed.
        mEdgeContext.removeEventListener(this);
    }
}
