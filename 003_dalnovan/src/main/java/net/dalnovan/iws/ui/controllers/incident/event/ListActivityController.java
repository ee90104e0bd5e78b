/*
 * Shows an incident's activity log in a web view inside the FXML root and keeps it current from
 * workspace events. initialize builds the message view and has UiRunner create and attach the
 * WebView; setIncidentContext then stores the incident, registers this controller with the
 * workspace's event bus and appends the logs the context already holds. Events arrive only after
 * that registration, and onEvent filters them by incident or endpoint id before passing each
 * change of the view to UiRunner.
 */
package net.dalnovan.iws.ui.controllers.incident.event;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.messages.MessageWebView;
import net.dalnovan.iws_desktop_context.backend.event.ActivityLoggerEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TimeZoneEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListActivityController implements EventListener {

    private static final Logger LOGGER = LogManager.getLogger(ListActivityController.class);
    /**
     * Looked up in initialize; supplies the local endpoint id that MemberRemovedEvent handling
     * compares against.
     */
    private EdgeContext mEdgeContext;
    private Incident mIncident;
    private IncidentContext mIncidentContext;
    private WebView mWebView;
    @FXML
    private VBox listActivityRoot;
    /**
     * Renders the activity entries; created in initialize, so it exists before setIncidentContext
     * appends to it.
     */
    private MessageWebView mMessageWebView;

    @FXML
    private void initialize() {
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mMessageWebView = new MessageWebView();
        listActivityRoot.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            }
        });
        // Sets the current translation once; the binding listener below only fires on later
        // language changes.
        mMessageWebView.setNewMessageText(I18N.get("label_new_activity"));
        I18N.createStringBinding("label_new_activity").addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                mMessageWebView.setNewMessageText(newValue);
            }
        });
        // The WebView is built, sized and attached through UiRunner, and only then handed to the
        // message view.
        UiRunner.run(() -> {
            mWebView = new WebView();
            // ALWAYS lets the web view take all spare height the VBox has.
            VBox.setVgrow(mWebView, Priority.ALWAYS);
            mWebView.setPrefWidth(Region.USE_COMPUTED_SIZE);
            mWebView.setPrefHeight(Region.USE_COMPUTED_SIZE);
            listActivityRoot.getChildren().add(mWebView);
            mMessageWebView.setWebView(mWebView);
        });
    }

    /**
     * A null context only logs a warning: nothing is registered, so this controller then gets no
     * events and shows no logs.
     */
    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;
        if (mIncidentContext != null) {
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);
            mIncident = incidentContext.getIncident();
            // Logs already recorded before this call are copied in order; later ones come through
            // ActivityLoggerEvent.
            List<ActivityLog> activityLogs = mIncidentContext.getActivityLogs();
            for (ActivityLog activityLog : activityLogs) {
                mMessageWebView.appendActivityLog(activityLog);
            }
        } else {
            LOGGER.warn("IncidentContext is null on creating activity logger");
        }
    }

    private void addLog(ActivityLog activityLog) {
        mMessageWebView.appendActivityLog(activityLog);
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            // When this incident is removed, the controller only unregisters itself; the shown log
            // stays as it is.
            case IncidentRemovedEvent:
                final IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case ActivityLoggerEvent:
                final ActivityLoggerEvent activityLoggerEvent = (ActivityLoggerEvent) event;
                // mIncident is null until a non-null context is set, so this check skips logs
                // before that.
                if (mIncident != null && activityLoggerEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    // Appending goes through UiRunner rather than touching the view on the thread
                    // that delivered the event.
                    UiRunner.run(() -> addLog(activityLoggerEvent.getActivityLog()));
                }
                break;
            // Time zone changes apply to every controller regardless of incident, re-rendering the
            // shown times.
            case TimeZoneEvent:
                final TimeZoneEvent timeZoneEvent = (TimeZoneEvent) event;
                UiRunner.run(() -> {
                    mMessageWebView.updateTimeZone(timeZoneEvent.getTimeZone());
                });
                break;
            case MemberRemovedEvent:
                final MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
                // The view is cleared only when the removed member is this endpoint and belongs to
                // this incident; the controller stays registered afterwards.
                if (memberRemovedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId())) {
                    if (memberRemovedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                        UiRunner.run(() -> {
                            mMessageWebView.clear();
                        });
                    }
                }

                break;
            default:
                LOGGER.debug("Unsupported event type: " + event.getEventType());
                break;
        }
    }

    /**
     * Builds a new list on each call; the four types match the cases handled in onEvent.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.ActivityLoggerEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.TimeZoneEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        return eventTypes;
    }
}
