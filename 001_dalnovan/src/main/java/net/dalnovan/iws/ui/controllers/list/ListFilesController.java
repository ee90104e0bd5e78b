/*
 * Shows the files shared in one incident in a ListView, lets the user share a local file through a
 * file chooser, and tracks whether new files have been seen. setIncidentContext must be called
 * after FXML initialize: it fills the observable list from the incident's FileManager, binds it to
 * the ListView and subscribes to the workspace event bus. File events for the same incident id
 * become add, remove or replace operations matched by file identifier, each run through UiRunner.
 * New additions are reported to the NewItemListener, and focus on the list or share button clears
 * the FileManager's unseen files.
 */
package net.dalnovan.iws.ui.controllers.list;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.FileManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListFilesController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(ListFilesController.class);

    private IncidentContext mIncidentContext;
    private Incident mIncident;

    /**
     * Backing list for the ListView, created in the constructor so it exists before
     * setIncidentContext fills it; entries are matched by getIdentifier in every add, remove and
     * update.
     */
    private ObservableList<IncidentFile> mList;

    private FileManager mFileManager;

    /**
     * Last focus state of the list and the share button, written by their focus listeners and read
     * together by hasFocus.
     */
    private boolean mListviewFocus;
    private boolean mButtonFocus;

    /**
     * Receives onNewItems and onAllItemsSeen; it is supplied with the incident context, so it is
     * null until setIncidentContext has run.
     */
    private NewItemListener mNewItemListener;

    @FXML
    private ListView<IncidentFile> listView;
    @FXML
    private Button shareButton;

    public ListFilesController(){
        mList = FXCollections.observableArrayList();
    }

    @FXML
    private void initialize(){
        shareButton.textProperty().bind(I18N.createStringBinding("button_share"));
        Tooltip shareBtnTooltip = new Tooltip();
        shareBtnTooltip.textProperty().bind(I18N.createStringBinding("tooltip_file_share"));
        shareButton.setTooltip(shareBtnTooltip);

        // The handler checks the context because the button is live before setIncidentContext is
        // called; a null file from showOpenDialog means the dialog was cancelled, and nothing is
        // shared.
        shareButton.setOnAction(event -> {
            if(mIncidentContext != null && mIncident != null) {
                LOGGER.debug("File share button was click on " + mIncident.getIncidentNetId());
                FileChooser fileChooser = new FileChooser();
                // The chooser is owned by the primary stage taken from ApplicationContext, so it
                // opens modal to the main window.
                PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                Stage stage = primaryStageService.getPrimaryStage();
                File file = fileChooser.showOpenDialog(stage);
                if(file != null){
                    LOGGER.debug("sharing " + file.getAbsolutePath() + " to " + mIncident.getIncidentNetId());
                    mIncidentContext.getFileManager().shareFile(file);
                }
            } else {
                LOGGER.debug("File share button is clicked, but an incident was never set!");
            }
        });

        // Each cell gets the ListView and the incident context as it is at the moment the cell is
        // created.
        listView.setCellFactory(new Callback<ListView<IncidentFile>, ListCell<IncidentFile>>() {
            @Override
            public ListCell<IncidentFile> call(ListView<IncidentFile> incidentFileListView) {
                return new FileCell(ListFilesController.this.listView, mIncidentContext);
            }
        });

        //Track focus of the list and the share button; unseen files are cleared while either has focus.
        listView.requestFocus();
        listView.focusedProperty().addListener((observableValue, oldVal, newVal) -> {
            mListviewFocus = newVal;
            checkFocus();
        });

        shareButton.focusedProperty().addListener((observable, oldVal, newVal) -> {
            mButtonFocus = newVal;
            checkFocus();
        });
    }

    public void clearSeenItems(){
        if(mFileManager != null) {
            mFileManager.getUnseenFiles().clear();
            mNewItemListener.onAllItemsSeen();
        }
    }

    private void checkFocus(){
        // Clears unseen files and notifies the listener when nothing is unseen or when the list or
        // button holds focus; e.g. with 2 unseen files and neither control focused nothing
        // happens, and when the list gains focus they are cleared.
        if(mFileManager != null && (mFileManager.unseenFileCount() == 0 || hasFocus())){
            mFileManager.getUnseenFiles().clear();
            mNewItemListener.onAllItemsSeen();
        }
    }

    private boolean hasFocus(){
        return mListviewFocus || mButtonFocus;
    }

    public void setIncidentContext(IncidentContext incidentContext, NewItemListener newItemListener) {
        mIncidentContext = incidentContext;
        mNewItemListener = newItemListener;
        if(mIncidentContext != null) {
            mFileManager = incidentContext.getFileManager();
            mIncident = mIncidentContext.getIncident();
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);
            // setAll replaces any earlier contents with the FileManager's current files. The same
            // list instance is then given to the ListView, so later changes to mList show up in
            // the view directly.
            mList.setAll(mIncidentContext.getFileManager().getIncidentFiles());
            listView.setItems(mList);
        } else {
            LOGGER.warn("Unable to set incidentContext on ListFileController!");
        }
    }

    private void onFileAdded(IncidentFile incidentFile){
        // Scans for an entry with the same identifier; only an identifier not yet shown is
        // appended and reported as new.
        boolean newAddition = true;
        for(IncidentFile file : mList){
            if(file.getIdentifier().equals(incidentFile.getIdentifier())){
                //Just because it's in the list doesn't mean it's new, the file
                //may just be a different "stage" of sharing
                newAddition = false;
                break;
            }
        }
        if(newAddition) {
            mList.add(incidentFile);
            mNewItemListener.onNewItems();
        }
    }

    private void onFileRemoved(IncidentFile incidentFile){
        // -1 marks no match; e.g. with [A, B, C] and B removed the loop stops at index 1 and the
        // list becomes [A, C], while an unknown identifier leaves the list unchanged.
        int removeNum = -1;
        for(int i = 0; i < mList.size(); i++){
            if(mList.get(i).getIdentifier().equals(incidentFile.getIdentifier())){
                removeNum = i;
                break;
            }
        }
        if(removeNum > -1){
            mList.remove(removeNum);
        }
    }

    /**
     * Replaces the first entry with the same identifier via set, so the ListView sees a
     * replacement at that index and row order stays the same; files not in the list are ignored
     * rather than added.
     */
    private void updateFile(IncidentFile file){
        for(int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getIdentifier().equals(file.getIdentifier())) {
                mList.set(i, file);
                break;
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()){
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                if(removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())){
                    //Meaning this is for my incident
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case FileAvailableEvent:
                FileAvailableEvent availableEvent = (FileAvailableEvent) event;
                // Each file event is checked against this incident's net id on the calling thread,
                // and only the list change itself is handed to UiRunner.
                if(availableEvent.getIncidentFile().getIncidentId().equals(mIncident.getIncidentNetId())){
                    LOGGER.debug("Adding file "  + availableEvent.getIncidentFile().getIdentifier() + " to " + availableEvent.getIncidentFile().getIncidentId());
                    UiRunner.run(()-> onFileAdded(availableEvent.getIncidentFile()));
                }
                break;
            case FileUnavailableEvent:
                FileUnavailableEvent unavailableEvent = (FileUnavailableEvent) event;
                if(unavailableEvent.getIncidentFile().getIncidentId().equals(mIncident.getIncidentNetId())){
                    LOGGER.debug("Removing file " + unavailableEvent.getIncidentFile().getIdentifier() + " from " + unavailableEvent.getIncidentFile().getIncidentId());
                    UiRunner.run(()-> onFileRemoved(unavailableEvent.getIncidentFile()));
                }
                break;
            case FileUpdateEvent:
                FileUpdateEvent fileUpdateEvent = (FileUpdateEvent) event;
                if(fileUpdateEvent.getIncidentFile().getIncidentId().equals(mIncident.getIncidentNetId())){
                    UiRunner.run(()-> updateFile(fileUpdateEvent.getIncidentFile()));
                }
                break;
            default:
                LOGGER.debug("Unsupported event type: " + event.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // Lists exactly the four event types onEvent has cases for.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.FileAvailableEvent);
        eventTypes.add(EventType.FileUnavailableEvent);
        eventTypes.add(EventType.FileUpdateEvent);
        return eventTypes;
    }
}
