/*
 * Controller for one row of another incident in the left panel, showing a title bar and a member
 * list for a Collaboration. It registers itself for bus events when the FXML loads. When a members
 * event for its own collaboration arrives, it refreshes the member-count label. On logout or
 * dispose it unregisters and disposes its child controllers. setCollaboration must run after FXML
 * injection, because it binds the injected nodes.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.incident.IncidentExpandBarController;
import net.dalnovan.iws.ui.element.incident.member.MemberListController;
import net.dalnovan.iws.ui.element.incident.title.IncidentTitleController;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class LeftOtherIncidentController implements DisposableController {

    @FXML
    private IncidentTitleController titleController;

    @FXML
    private MemberListController membersController;

    @FXML
    private Label membersLabel;

    @FXML
    private Pane membersContainer;

    private Collaboration mCollaboration;
    private StringBinding memberLabelStringBinding;

    @FXML
    private void initialize() {
        ApplicationContext.getInstance().register(this);
    }

    /**
     * Sets the incident displayed in this controller.
     *
     * @param collaboration The incident to load.
     */
    public void setCollaboration(Collaboration collaboration) {
        mCollaboration = collaboration;

        // The members area is hidden and also left out of layout while the title is minimized, so
        // a collapsed row takes no space. Because this binding is made before setMinimized(true)
        // below, the row starts collapsed.
        membersContainer.managedProperty().bind(titleController.minimizedProperty().not());
        membersContainer.visibleProperty().bind(titleController.minimizedProperty().not());

        titleController.setCollaboration(collaboration);
        titleController.setLeaveIncidentVisible(false);
        titleController.setStaticTitleColor(Color.WHITE);
        titleController.setMinimized(true);

        memberLabelStringBinding = IncidentExpandBarController.createMemberStringBinding(
                ApplicationContext.getInstance(), collaboration.getUuid());
        membersLabel.textProperty().bind(memberLabelStringBinding);

        membersController.setup(collaboration);
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        dispose();
    }

    @Subscribe
    public void onCollabMember(GetCollaborationMembersEvent event) {
        // Events that arrive before setCollaboration has stored a collaboration are dropped.
        if (event == null || mCollaboration == null) {
            return;
        }

        if (!StringUtils.equals(event.getCollaborationUuid(), mCollaboration.getUuid())) {
            return;
        }

        // Invalidating the binding makes the label recompute its member text. The update is queued
        // through FxUtils.runLater instead of running on the bus's calling thread.
        FxUtils.runLater(() -> memberLabelStringBinding.invalidate());
    }

    @Override
    public void dispose() {
        ApplicationContext.getInstance().unregister(this);
        titleController.dispose();
        membersController.dispose();
    }

}
