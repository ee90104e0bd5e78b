/*
 * Drives the channel-selection dialog's FXML view. setExternalChannelEvent must be called after
 * FXML injection, because it writes to the injected label and list. It stores the event and the
 * owning dialog, fills the label, and loads the event's channels into the list. Selecting a row
 * acts as the confirmation: the listener installed in initialize reads the stored event, passes
 * the chosen channel to the matching incident context, and closes the stored dialog. Each row is
 * drawn by ChannelSelectionCell, which loads its own item FXML and controller.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.event.RequestExternalChannelEvent;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectExternalChannelController {
    private Logger LOGGER = LogManager.getLogger(SelectExternalChannelController.class);
    /**
     * Backing list handed to the ListView; setExternalChannelEvent appends the event's channels to
     * it.
     */
    private ObservableList<ChannelSelection> data = FXCollections.observableArrayList();
    private RequestExternalChannelEvent mExternalChannelEvent;
    private BaseDialog mBaseDialog;

    @FXML private ListView<ChannelSelection> externalChannelListView;
    @FXML private Label externalChannelLabel;
    @FXML private VBox externalChannelVbox;

    @FXML
    private void initialize() {
        // Every cell renders through ChannelSelectionCell, which needs the ListView so it can size
        // itself to the list's width.
        externalChannelListView.setCellFactory(new Callback<ListView<ChannelSelection>, ListCell<ChannelSelection>>() {
            @Override
            public ListCell<ChannelSelection> call(ListView<ChannelSelection> param) {
                return new ChannelSelectionCell(externalChannelListView);
            }
        });

        // The dialog hides its OK button, so a selection change is the only way to choose. The
        // choice is forwarded and the dialog closes in the same step.
        externalChannelListView.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<ChannelSelection>() {
                    @Override
                    public void changed(ObservableValue<? extends ChannelSelection> observable, ChannelSelection oldValue,
                                        ChannelSelection newValue) {
                        LOGGER.debug("User selected channel " + newValue.toString());

                        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
                        // Without an EdgeContext or a stored event, nothing is forwarded, but the
                        // dialog below still closes.
                        if (edgeContext != null && mExternalChannelEvent != null) {
                            // The incident is looked up by the event's net id. If that incident is
                            // no longer known, the choice is dropped.
                            IncidentContext incidentContext = edgeContext.getWorkspaceContext().getIncidentContext(mExternalChannelEvent.getIncidentNetId());
                            if (incidentContext != null) {
                                incidentContext.selectExternalChannel(mExternalChannelEvent.getEndpoint(), newValue);
                            }

                        }

                        if (mBaseDialog != null) {
                            mBaseDialog.close();
                        }
                    }
                });
    }

    /**
     * Precondition: FXML is loaded and an EdgeContext is registered, since the context is
     * dereferenced here without a null check. The dialog is kept so the selection listener can
     * close it.
     */
    protected void setExternalChannelEvent(RequestExternalChannelEvent _externalChannelEvent, BaseDialog dialog) {
        mBaseDialog = dialog;
        mExternalChannelEvent = _externalChannelEvent;
        final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        final IncidentContext incidentContext = edgeContext.getWorkspaceContext().getIncidentContext(_externalChannelEvent.getIncidentNetId());

        // Stays null when no incident context matches, and is passed to the label binding as null.
        String incidentName = null;
        // Formatted as "agency: name"; for example, agency "County" and name "Engine 5" give
        // "County: Engine 5".
        String endpointName = _externalChannelEvent.getEndpoint().getAgency() + ": " + _externalChannelEvent.getEndpoint().getName();
        if (incidentContext != null) {
            incidentName = incidentContext.getIncident().getIncidentNetName();
        }
        externalChannelLabel.textProperty().bind(I18N.createStringBinding("label_select_channel_dialog", endpointName, incidentName));

        final List<ChannelSelection> channelSelections = _externalChannelEvent.getChannels();
        for (ChannelSelection channelSelection : channelSelections) {
            data.add(channelSelection);
        }
        externalChannelListView.setItems(data);
    }

    /**
     * List cell that renders a channel through a separately loaded FXML row, so each row has its
     * own SelectExternalChannelItemController.
     */
    private static class ChannelSelectionCell extends ListCell<ChannelSelection> {
        private Logger LOGGER = LogManager.getLogger(ChannelSelectionCell.class);

        private ListView mListView;

        public ChannelSelectionCell(ListView listView) {
            mListView = listView;
        }

        @Override
        public void updateItem(ChannelSelection channelSelection, boolean empty) {
            super.updateItem(channelSelection, empty);

            // The preferred width tracks the list width minus 25; for example, a 350-wide list
            // gives 325-wide cells. Capping the max width at the preferred size keeps the cell
            // from growing past that value.
            prefWidthProperty().bind(mListView.widthProperty().subtract(25));
            setMaxWidth(Control.USE_PREF_SIZE);

            if(channelSelection != null) {
                try {
                    // A fresh row view and controller are loaded on every update. If loading
                    // fails, the error is logged and the previous graphic is left in place.
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/channel_selection_item.fxml"));
                    Node node = (Node) loader.load();
                    SelectExternalChannelItemController itemController = (SelectExternalChannelItemController) loader.getController();
                    itemController.setChannel(channelSelection);
                    setGraphic(node);
                } catch (IOException e) {
                    LOGGER.error("Unable to load fxml", e);
                }
            } else {
                // Empty or reused cells drop their graphic so they don't keep showing an earlier
                // channel.
                setGraphic(null);
            }
        }
    }
}
