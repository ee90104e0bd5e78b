/*
 * Builds a row of five hot-bar buttons for one incident and keeps their badges and states in step
 * with its unseen messages, files, videos and map attention events. setIncidentContext must follow
 * FXML loading: it registers this controller on the workspace event bus and does the first
 * refresh. Bus events for this incident are handed to UiRunner.run and trigger refreshDisplay.
 * Clicks go through onClicked, which asks the HotBarSelectedListener whether to select the button
 * and resets the others. Removal of the incident or logout disposes the controller and every
 * button.
 */
package net.dalnovan.iws.ui.controllers.incident.hotbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileSeenEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapUserAttentionEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageSeenEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoSeenEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.FileManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.MapManager;
import net.dalnovan.iws_desktop_context.context.MessageManager;
import net.dalnovan.iws_desktop_context.context.VideoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HotBarController implements EventListener, DisposableController {

    private static final Logger LOGGER = LogManager.getLogger(HotBarController.class);

    @FXML private HBox notificationBar;

    private Incident mIncident;
    private IncidentContext mIncidentContext;
    private HotBarSelectedListener mHotBarSelectedListener;

    /**
     * Each is created in initialize by loadButton and is null if its layout failed to load.
     */
    private HotBarButtonController mMembers;
    private HotBarButtonController mVideo;
    private HotBarButtonController mMap;
    private HotBarButtonController mMessages;
    private HotBarButtonController mFiles;

    /**
     * Fallback for buttons that are neither selected nor showing unseen items; refreshDisplay,
     * setAll callers and onClicked all use it.
     */
    private HotBarButtonState mIdleState = HotBarButtonState.OFF;

    @FXML
    private void initialize() {
        // The members button clears no unseen counter and is never touched by refreshDisplay, so
        // its state changes only through clicks, select and setAll.
        mMembers = loadButton("/images/incident/notif_members.png",
                "/images/incident/notif_members_disabled.png", (event) -> onClicked(HotBarType.MEMBERS, mMembers));
        mVideo = loadButton("/images/incident/notif_video.png",
                "/images/incident/notif_video_disabled.png", (event) -> {
                    mIncidentContext.getVideoManager().clearUnseenVideos();
                    onClicked(HotBarType.VIDEO, mVideo);
                });
        mMessages = loadButton("/images/incident/notif_messages.png",
                "/images/incident/notif_messages_disabled.png", (event) -> {
                    mIncidentContext.getMessageManager().clearUnseenMessages();
                    onClicked(HotBarType.MESSAGES, mMessages);
                });
        mFiles = loadButton("/images/incident/notif_files.png",
                "/images/incident/notif_files_disabled.png", (event) -> {
                    mIncidentContext.getFileManager().clearUnseenFiles();
                    onClicked(HotBarType.FILES, mFiles);
                });
        // The map button bypasses onClicked. It never becomes SELECTED through a click; it only
        // asks the workspace to open this incident's map tab.
        mMap = loadButton("/images/incident/notif_map.png",
                "/images/incident/notif_map_disabled.png", (event) -> mIncidentContext.getWorkspaceContext().requestMapTab(mIncident.getIncidentNetId()));
    }

    public Region getNode() {
        return notificationBar;
    }

    public void setHotBarSelectedListener(HotBarSelectedListener listener) {
        mHotBarSelectedListener = listener;
    }

    /**
     * Must be called once, before any click and before refreshDisplay, since both dereference the
     * context and incident stored here.
     */
    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;
        mIncident = incidentContext.getIncident();
        incidentContext.getWorkspaceContext().addEventLisntener(this);
        refreshDisplay();
    }

    /**
     * Buttons currently SELECTED keep their state but still get the new count. Others become ON
     * when anything is unseen and otherwise fall back to the idle state. For example, 2 unseen
     * messages with an idle state of OFF give ON with a badge of 2, which also starts the button
     * blinking.
     */
    public void refreshDisplay() {
        MessageManager messageManager = mIncidentContext.getMessageManager();
        mMessages.setNotificationCount(messageManager.unseenMessageCount());
        if(HotBarButtonState.SELECTED != mMessages.getState()) mMessages.setState((messageManager.unseenMessageCount() > 0) ? HotBarButtonState.ON : mIdleState);

        FileManager fileManager = mIncidentContext.getFileManager();
        mFiles.setNotificationCount(fileManager.unseenFileCount());
        if(HotBarButtonState.SELECTED != mFiles.getState()) mFiles.setState((fileManager.unseenFileCount() > 0) ? HotBarButtonState.ON : mIdleState);

        VideoManager videoManager = mIncidentContext.getVideoManager();
        mVideo.setNotificationCount(videoManager.unseenVideoCount());
        if(HotBarButtonState.SELECTED != mVideo.getState()) mVideo.setState((videoManager.unseenVideoCount() > 0) ? HotBarButtonState.ON : mIdleState);

        MapManager mapManager = mIncidentContext.getMapManager();
        // Unlike the other three buttons, a selected map button keeps its old count as well as its
        // state.
        if(HotBarButtonState.SELECTED != mMap.getState()) {
            int unseenMapEvents = mapManager.unseenMapAttentionEvents();
            mMap.setState((unseenMapEvents > 0) ? HotBarButtonState.ON : mIdleState);
            mMap.setNotificationCount(unseenMapEvents);
        }
    }

    /**
     * The given state overwrites every button, including a selected one, and the refresh then
     * turns buttons with unseen items ON. Only when the state is SELECTED does the refresh leave
     * all states alone and update counts only.
     */
    public void setAll(HotBarButtonState state) {
        mMembers.setState(state);
        mVideo.setState(state);
        mMessages.setState(state);
        mFiles.setState(state);
        mMap.setState(state);
        refreshDisplay();
    }

    /**
     * Takes effect only at the next refresh, setAll or click; current button states are left as
     * they are.
     */
    public void setIdleState(HotBarButtonState state) {
        mIdleState = state;
    }

    /**
     * Programmatic counterpart of a click for the four selectable types. Unlike the click
     * handlers, it clears unseen items after onClicked, so both the listener and the refresh
     * inside setAll still see them. Any other value, including null, throws.
     */
    public void select(HotBarType action) {
        if(HotBarType.MEMBERS == action) {
            onClicked(action, mMembers);
        } else if(HotBarType.VIDEO == action) {
            onClicked(action, mVideo);
            mIncidentContext.getVideoManager().clearUnseenVideos();
        } else if(HotBarType.MESSAGES == action) {
            onClicked(action, mMessages);
            mIncidentContext.getMessageManager().clearUnseenMessages();
        } else if (HotBarType.FILES == action) {
            onClicked(action, mFiles);
            mIncidentContext.getFileManager().clearUnseenFiles();
        } else {
            throw new RuntimeException("Unhandled action");
        }
    }

    /**
     * Passing the pre-click state lets the listener, for example, return false to deselect a
     * button that is already SELECTED. setAll runs before the source is set, so no other button
     * stays SELECTED unless the idle state itself is SELECTED.
     */
    private void onClicked(HotBarType action, HotBarButtonController source) {
        boolean select = mHotBarSelectedListener.onSelected(action, source.getState());
        setAll(mIdleState);
        source.setState(select ? HotBarButtonState.SELECTED : mIdleState);
    }

    @Override
    public void onEvent(Event event) {
        // Events are matched to this incident in different ways: by incident net id for messages,
        // files and map events, by manager identity for videos, and by equals on the incident for
        // removal.
        switch (event.getEventType()) {
            case IncidentRemovedEvent:
                IncidentRemovedEvent incidentRemovedEvent = (IncidentRemovedEvent)event;
                if(incidentRemovedEvent.getIncident().equals(mIncident)) {
                    dispose();
                }
                break;
            case TextMessageSeenEvent:
                TextMessageSeenEvent messageSeenEvent = (TextMessageSeenEvent)event;
                if (messageSeenEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(this::refreshDisplay);
                }
                break;
            case VideoSeenEvent:
                VideoSeenEvent videoSeenEvent = (VideoSeenEvent) event;
                if (videoSeenEvent.getVideoManager() == mIncidentContext.getVideoManager()) {
                    UiRunner.run(this::refreshDisplay);
                }
                break;
            case FileSeenEvent:
                FileSeenEvent fileSeenEvent = (FileSeenEvent) event;
                if (fileSeenEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(this::refreshDisplay);
                }
                break;
            case MapUserAttentionEvent:
                MapUserAttentionEvent attentionEvent = (MapUserAttentionEvent) event;
                // Map attention events may carry no incident net id; those are ignored rather than
                // compared.
                if(attentionEvent.getIncidentNetId() != null && attentionEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(this::refreshDisplay);
                }
                break;
            case LogoutEvent:
                dispose();
                break;
            default:
                LOGGER.warn("Unhandled event " + event.getEventType());
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.VideoSeenEvent);
        eventTypes.add(EventType.TextMessageSeenEvent);
        eventTypes.add(EventType.FileSeenEvent);
        eventTypes.add(EventType.LogoutEvent);
        eventTypes.add(EventType.MapUserAttentionEvent);
        return eventTypes;
    }

    /**
     * Loads a new instance of the shared button layout per call and appends its node to the bar,
     * so buttons appear in creation order: members, video, messages, files, map. Each image setter
     * triggers a restyle. An IOException is logged and null is returned.
     */
    private HotBarButtonController loadButton(String onImage, String offImage, EventHandler<ActionEvent> action) {
        HotBarButtonController controller = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/hotbar/hotbar_button.fxml"));
            Node button = loader.load();
            controller = loader.getController();
            controller.setOnImage(new Image(onImage));
            controller.setOffImage(new Image(offImage));
            controller.setOnAction(action);
            notificationBar.getChildren().add(button);
        } catch (IOException e) {
            LOGGER.error("Unable to load button", e);
        }
        return controller;
    }

    @Override
    public void dispose() {
        // Unregisters first so no further events reach this controller, then disposes each button,
        // which removes any blinks they registered.
        mIncidentContext.getWorkspaceContext().removeEventListener(this);
        mHotBarSelectedListener = null;
        mMembers.dispose();
        mFiles.dispose();
        mMap.dispose();
        mMessages.dispose();
        mVideo.dispose();
    }
}
