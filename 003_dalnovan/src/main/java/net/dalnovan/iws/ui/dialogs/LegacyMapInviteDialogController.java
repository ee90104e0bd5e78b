/*
 * Fills a list view, once, with the incidents the workspace context reports we are in, each
 * wrapped in a cell object whose check box is tied to its selected flag. A row can be ticked
 * through its check box or by double-clicking it, which flips the flag of the row currently
 * selected in the list. The dialog reads the ticked cells through getSelectedIncident. The list is
 * not refreshed if that set of incidents changes later.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.input.MouseEvent;
import javafx.util.StringConverter;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

public class LegacyMapInviteDialogController {

    private EdgeContext mEdgeContext;

    @FXML
    private ListView<IncidentCell> legacyMapInviteListView;

    @FXML
    private void initialize() {
        // Used right away without a null check.
        mEdgeContext = ApplicationContext.get(EdgeContext.class);

        ObservableList<IncidentCell> incidentCells = FXCollections.observableArrayList();
        List<Incident> incidents = mEdgeContext.getWorkspaceContext().getIncidentsWeAreIn();

        for (Incident incident : incidents) {
            incidentCells.add(new IncidentCell(incident));
        }

        legacyMapInviteListView.setItems(incidentCells);
        // SINGLE mode limits the row highlight to one item. The check boxes are independent of it,
        // so several cells can still be ticked.
        legacyMapInviteListView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // CheckBoxListCell binds each check box bidirectionally to the cell's selectedProperty.
        // The converter only renders the name; fromString is not used because the cells are not
        // edited.
        legacyMapInviteListView.setCellFactory(CheckBoxListCell.forListView(IncidentCell::selectedProperty, new StringConverter<IncidentCell>() {
            @Override
            public String toString(IncidentCell object) {
                return object.getName();
            }

            @Override
            public IncidentCell fromString(String string) {
                return null; // Not required
            }
        }));
        legacyMapInviteListView.setOnMouseClicked((MouseEvent mouseEvent) -> {
            // The first click of a double click selects the row, so the second toggles that row.
            // Example: an unticked row that is double-clicked becomes ticked.
            if(mouseEvent.getClickCount() == 2) {
                //Use ListView's getSelected Item
                IncidentCell currentItemSelected = legacyMapInviteListView.getSelectionModel().getSelectedItem();
                if (currentItemSelected == null) {
                    return;
                }

                boolean currentValue = currentItemSelected.isSelected();
                currentItemSelected.setSelected(!currentValue);
            }
        });
    }

    /**
     * Returns a FilteredList view over the items, so it follows later tick changes. Example: with
     * three incidents where the first and third are ticked, it holds two cells.
     */
    public List<IncidentCell> getSelectedIncident() {
        return legacyMapInviteListView.getItems().filtered(IncidentCell::isSelected);
    }

    /**
     * Pairs one Incident with a name copied at construction and a selection flag that starts
     * false.
     */
    public static class IncidentCell {
        private final Incident mIncident;
        private ReadOnlyStringWrapper mName = new ReadOnlyStringWrapper();
        private BooleanProperty mSelected = new SimpleBooleanProperty(false);

        public IncidentCell(Incident incident) {
            // The name is copied once, so later changes to the incident's name do not show in the
            // list.
            this.mName.set(incident.getIncidentNetName());
            mIncident = incident;
        }

        public Incident getIncident() {
            return mIncident;
        }

        public String getName() {
            return mName.get();
        }

        public ReadOnlyStringProperty nameProperty() {
            return mName.getReadOnlyProperty();
        }

        public BooleanProperty selectedProperty() {
            return mSelected;
        }

        public boolean isSelected() {
            return mSelected.get();
        }

        public void setSelected(boolean selected) {
            mSelected.set(selected);
        }
    }
}
