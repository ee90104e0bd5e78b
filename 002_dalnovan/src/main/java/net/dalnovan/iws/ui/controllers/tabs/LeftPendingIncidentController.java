/*
 * Controller for one pending-invitation row in the left drawer, showing the incident name, the
 * sender, the creation time and two action buttons. setIncidentInvitation fills the labels and
 * subscribes to status changes on the InvitationRecord. Each change re-runs refreshStyle, which
 * swaps the stylesheet and button icons between a pending look and a missed look. While the
 * invitation is pending, the buttons act through the client session's collaborations manager; once
 * it is not, they act through the service runner.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.util.Date;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.invitation.InvitationRecord;
import net.dalnovan.iws.invitation.InvitationStatus;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.element.DisposableController;

/**
 * Pending incident view, displayed in the left hamburger drawer
 */
public class LeftPendingIncidentController implements DisposableController {

    /**
     * Only one of these two stylesheets is attached to the row at a time, because refreshStyle
     * removes the previous one before adding the next.
     */
    private static final String STYLE_ACTIVE = "/layout/incident_lists/pending_incident_active.css";
    private static final String STYLE_MISSED = "/layout/incident_lists/pending_incident_missed.css";
    /**
     * Width and height in pixels to which both button icons are scaled, with the aspect ratio
     * kept.
     */
    private static final int FIT_SIZE = 22;

    @FXML
    private Pane pendingIncident;

    @FXML
    private Label incidentNameLabel;

    @FXML
    private Button negativeButton;

    @FXML
    private Button positiveButton;

    @FXML
    private Label fromLabel;

    @FXML
    private Label timestampLabel;

    private InvitationRecord mIncidentInvitation;
    private ApplicationContext mContext;
    /**
     * External form of the stylesheet currently attached, or null before the first refreshStyle.
     * It is kept so the next refresh can remove it.
     */
    private String mSelectedStyle;

    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();

        negativeButton.setOnAction(event -> onNegativeClick(event));
        positiveButton.setOnAction(event -> onPositiveClick(event));
    }

    /**
     * Sets the invitation to display in the view.
     *
     * @param invitation The invitation to display.
     */
    public void setIncidentInvitation(InvitationRecord invitation) {
        mIncidentInvitation = invitation;
        // Later status changes on the invitation restyle the row. The call is queued through
        // FxUtils.runLater rather than run inside the listener.
        mIncidentInvitation.setListener(() -> {
            FxUtils.runLater(this::refreshStyle);
        });

        // Set Incident Name Label
        incidentNameLabel.setText(invitation.getCollaboration().getLabel());

        // Set From Label
        String label = invitation.getIdentity().getLabel();
        fromLabel.setText(label);

        // Set Timestamp Label
        timestampLabel.setText(new Date(invitation.getInvitation().getCreateTimestamp()).toString());

        refreshStyle();
    }

    private void refreshStyle() {
        if (mSelectedStyle != null) {
            pendingIncident.getStylesheets().remove(mSelectedStyle);
        }

        String negativeIconUrl;
        String positiveIconUrl;
        // Any status other than PENDING gets the missed look. The positive button is hidden and
        // unmanaged so it leaves no gap, although its graphic is still set to the callback icon
        // below.
        if (mIncidentInvitation.getStatus() == InvitationStatus.PENDING) {
            mSelectedStyle = getClass().getResource(STYLE_ACTIVE).toExternalForm();
            negativeIconUrl = ImageLoader.inviteRejectIconPath();
            positiveIconUrl = ImageLoader.inviteAcceptIconPath();

            positiveButton.setVisible(true);
            positiveButton.setManaged(true);
        } else {
            mSelectedStyle = getClass().getResource(STYLE_MISSED).toExternalForm();
            negativeIconUrl = ImageLoader.inviteRejectIconPath();
            positiveIconUrl = ImageLoader.inviteCallbackIconPath();

            positiveButton.setVisible(false);
            positiveButton.setManaged(false);
        }

        pendingIncident.getStylesheets().add(mSelectedStyle);

        // Configure the accept button's graphic
        ImageView positiveView = new ImageView();
        positiveView.setFitWidth(FIT_SIZE);
        positiveView.setFitHeight(FIT_SIZE);
        positiveView.setPreserveRatio(true);
        positiveView.setImage(new Image(positiveIconUrl));
        positiveButton.setGraphic(positiveView);

        // Configure the deny button's graphic
        ImageView negativeView = new ImageView();
        negativeView.setFitWidth(FIT_SIZE);
        negativeView.setFitHeight(FIT_SIZE);
        negativeView.setPreserveRatio(true);
        negativeView.setImage(new Image(negativeIconUrl));
        negativeButton.setGraphic(negativeView);
    }

    /**
     * Accepts the invitation.
     *
     * @param event The action event that triggered this function, ignored.
     */
    private void onPositiveClick(ActionEvent event) {
        if (mIncidentInvitation.getStatus() != InvitationStatus.PENDING) {
            // button doesn't show...
        } else {
            // Accepts with an empty second argument, then posts a notice carrying the incident's
            // collaboration UUID.
            mContext.getClientSession().getCollaborationsManager().acceptInvitation(mIncidentInvitation.getInvitation(), "");
            mContext.postNotice(mIncidentInvitation.getInvitation().getCollaborationUuid());
        }
    }

    /**
     * Denies the invitation
     *
     * @param event The action event that triggered this function, ignored
     */
    private void onNegativeClick(ActionEvent event) {
        // For an invitation that is no longer pending, this button only removes the record through
        // the service runner's removeInvitation. For a pending one, it sends a decline with an
        // empty second argument.
        if (mIncidentInvitation.getStatus() != InvitationStatus.PENDING) {
            mContext.getServiceRunner().removeInvitation(mIncidentInvitation.getInvitation().getUuid());
        } else {
            mContext.getClientSession().getCollaborationsManager().declineInvitation(mIncidentInvitation.getInvitation(), "");
        }
    }

    /**
     * Nothing to dispose.
     */
    @Override
    public void dispose() {

    }
}
