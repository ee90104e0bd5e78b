/*
 * Reacts to video events for incident members. A started event is resolved through EdgeContext and
 * WorkspaceContext to an incident context and member, and the incident's video manager then
 * collapses or expands that member's video depending on the workspace's embedded-display
 * preference. An expand event opens a VideoDialog on the primary stage through UiRunner.run.
 * Started events are ignored entirely when the runtime is a local EPSW runtime.
 */
package net.dalnovan.iws.ui.service;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.VideoDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.VideoExpandedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStartedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoDisplayService implements EventListener {

    private static final Logger LOG = LogManager.getLogger(VideoDisplayService.class);

    @Override
    public void onEvent(Event event) {
        switch(event.getEventType()) {
            case VideoStartedEvent:
                RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
                // A missing RuntimeManager does not block handling; only a present manager that
                // reports a local EPSW runtime skips it.
                if (runtimeManager != null && runtimeManager.isLocalEpswRuntime()) {
                    return;
                }
                VideoStartedEvent startedEvent = (VideoStartedEvent) event;
                VideoHolder holder = startedEvent.getVideoHolder();
                EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
                WorkspaceContext workspaceContext = edgeContext.getWorkspaceContext();
                // The incident is looked up by the net id stored in the holder. An unknown
                // incident is logged and the event is dropped.
                IncidentContext incidentContext = workspaceContext.getIncidentContext(holder.getIncidentNetId());
                if (incidentContext == null) {
                    LOG.warn("Incident is null for video: " + holder.getIncidentNetId());
                    return;
                }
                // The member is resolved by the holder's endpoint id within that incident. A miss
                // is logged and ends handling.
                IncidentMember member = incidentContext.getMember(holder.getEndpointId());
                if (member == null) {
                    LOG.warn("Incident member is null for video start: " + holder.getEndpointId());
                    return;
                }
                // The preference decides the path: true collapses the video into the embedded
                // view, false expands it.
                if (workspaceContext.isPreferEmbeddedVideoDisplay()) {
                    incidentContext.getVideoManager().collapseVideo(member);
                } else {
                    incidentContext.getVideoManager().expandVideo(member);
                }

                break;
            case VideoExpandEvent:
                VideoExpandedEvent expandedEvent = (VideoExpandedEvent) event;
                // The incident context is resolved from the member's own net id, not from a
                // VideoHolder.
                showExternalVideo(getIncidentContextFor(expandedEvent.getMember().getIncidentNetId()), expandedEvent.getMember());
                break;
            default:
                break;
        }
    }

    /**
     * This is the same EdgeContext to WorkspaceContext lookup chain used inline in the started
     * case. It returns null for an unknown net id.
     */
    private IncidentContext getIncidentContextFor(String incidentNetId) {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        WorkspaceContext workspaceContext = edgeContext.getWorkspaceContext();
        return workspaceContext.getIncidentContext(incidentNetId);
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // The stopped and collapse types listed here have no case in onEvent, so they reach the
        // default branch and do nothing.
        List<EventType> eventTypes = new ArrayList<>(2);
        eventTypes.add(EventType.VideoStartedEvent);
        eventTypes.add(EventType.VideoStoppedEvent);
        eventTypes.add(EventType.VideoCollapseEvent);
        eventTypes.add(EventType.VideoExpandEvent);
        return eventTypes;
    }

    private void showExternalVideo(IncidentContext incidentContext, IncidentMember member) {
        // The stage lookup, dialog construction and show all run inside UiRunner.run, so the stage
        // is read when the task executes rather than when the event arrives.
        UiRunner.run(() -> {
            LOG.info("Starting video for: " + member.getEndpointId());
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            VideoDialog videoDialog = new VideoDialog(stage, incidentContext, member);
            videoDialog.show();
        });
    }
}
