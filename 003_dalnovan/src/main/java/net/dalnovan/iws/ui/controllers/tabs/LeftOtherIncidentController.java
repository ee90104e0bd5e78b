/*
 * Fills the left-hand entry for another incident: a title bar that starts minimized, with white
 * text and no leave option, plus a members section that shows only while the title is expanded.
 * dispose passes on to both child controllers.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.controllers.incident.member.MembersListController;
import net.dalnovan.iws.ui.controllers.incident.title.IncidentTitleController;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

public class LeftOtherIncidentController implements DisposableController {
    @FXML private IncidentTitleController titleController;
    @FXML private MembersListController membersController;
    @FXML private Label membersLabel;
    @FXML private Pane membersContainer;

    public void setIncidentContext(IncidentContext incidentContext) {
        // Both managed and visible follow the inverse of minimized, so the collapsed title hides
        // the members and frees their space; binding before setMinimized means the bindings pick
        // up that starting value.
        membersContainer.managedProperty().bind(titleController.minimizedProperty().not());
        membersContainer.visibleProperty().bind(titleController.minimizedProperty().not());

        titleController.setIncidentContext(incidentContext);
        titleController.setLeaveIncidentVisible(false);
        titleController.setStaticTitleColor(Color.WHITE);
        titleController.setMinimized(true);
        
        membersLabel.textProperty().bind(I18N.createStringBinding("expand_bar_members"));
        membersController.setIncidentContext(incidentContext);
    }

    @Override
    public void dispose() {
        titleController.dispose();
        membersController.dispose();
    }
}
