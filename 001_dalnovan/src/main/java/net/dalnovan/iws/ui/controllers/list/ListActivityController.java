/*
 * Shows an incident's activity log in a WebView through a MessageWebView. It first replays the
 * logs the incident context already holds, then appends new ones as events arrive. FXML initialize
 * builds the MessageWebView and hands it a WebView created through UiRunner; setIncidentContext
 * must follow to register with the workspace event bus and fill in the history. onEvent checks
 * each incident-scoped event against the incident's net id and passes view changes to UiRunner.
 * Time zone changes reach every view, and removal of this endpoint from the incident clears the
 * shown log.
 */
package net.dalnovan.iws.ui.controllers.list;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.Priority;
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

    @FXML
    private VBox listActivityRoot;

    /**
     * Set by setIncidentContext; mIncident is the context's incident, and onEvent compares its net
     * id against every incident-scoped event.
     */
    private IncidentContext mIncidentContext;
    private Incident mIncident;
    private WebView mWebView;
    private EdgeContext mEdgeContext;
    private MessageWebView mMessageWebView;

    @FXML
    private void initialize(){
        // Read once here so MemberRemovedEvent handling can tell whether the removed member is
        // this endpoint.
        mEdgeContext = ApplicationContext.get(EdgeContext.class);

        //create webview with text box
        mMessageWebView = new MessageWebView();

        listActivityRoot.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
            }
        });

        // Sets the current localized label now, and the listener below pushes each later change of
        // that string into the MessageWebView.
        mMessageWebView.setNewMessageText(I18N.get("label_new_activity"));
        I18N.createStringBinding("label_new_activity").addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                mMessageWebView.setNewMessageText(newValue);
            }
        });

        UiRunner.run(()-> {
            mWebView = new WebView();
            VBox.setVgrow(mWebView, Priority.ALWAYS);
            listActivityRoot.getChildren().add(mWebView);
            // Max size is bound to the root and preferred size set to Double.MAX_VALUE, so the
            // view grows to fill the root's width and, with Vgrow ALWAYS, its height, but never
            // past them.
            mWebView.maxWidthProperty().bind(listActivityRoot.widthProperty());
            mWebView.setPrefWidth(Double.MAX_VALUE);
            mWebView.maxHeightProperty().bind(listActivityRoot.heightProperty());
            mWebView.setPrefHeight(Double.MAX_VALUE);
            mMessageWebView.setWebView(mWebView);
        });

    }

    public void setIncidentContext(IncidentContext incidentContext){
        mIncidentContext = incidentContext;
        if(mIncidentContext != null) {
            // Registers first so ActivityLoggerEvents raised from now on reach onEvent; the loop
            // then appends each existing log in list order.
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);
            mIncident = incidentContext.getIncident();
            List<ActivityLog> activityLogs = mIncidentContext.getActivityLogs();
            for (ActivityLog activityLog : activityLogs) {
                mMessageWebView.appendActivityLog(activityLog);
            }
        } else {
            LOGGER.warn("IncidentContext is null on creating activity logger");
        }
    }


    private void addLog(ActivityLog activityLog){
        mMessageWebView.appendActivityLog(activityLog);
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()){
        case IncidentRemovedEvent:
            IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
            // Only removal of this controller's own incident unsubscribes it; removals of other
            // incidents are ignored.
            if(removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())){
                //Meaning this is for my incident
                mIncidentContext.getWorkspaceContext().removeEventListener(this);
            }
            break;
        case ActivityLoggerEvent:
            ActivityLoggerEvent activityLoggerEvent = (ActivityLoggerEvent) event;
            // mIncident stays null if setIncidentContext was given null, and then activity events
            // are dropped instead of compared.
            if(mIncident != null && activityLoggerEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())){
                //Meaning this is for my incident
                UiRunner.run(()-> addLog(activityLoggerEvent.getActivityLog()));
            }
            break;
        case TimeZoneEvent:
            TimeZoneEvent timeZoneEvent = (TimeZoneEvent) event;
            // Time zone events carry no incident id, so every activity view passes the new zone to
            // its MessageWebView.
            UiRunner.run(() -> mMessageWebView.updateTimeZone(timeZoneEvent.getTimeZone()));
            break;
        case MemberRemovedEvent:
            MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
            // Clears the view only when both hold: the removed member is this endpoint according
            // to EdgeContext, and it belongs to this incident; another member leaving keeps the
            // log.
            if(memberRemovedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId())
                    && memberRemovedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())){
                //CLEAR activity data
                UiRunner.run(()-> mMessageWebView.clear());
            }

            break;
        default:
            LOGGER.debug("Unsupported event type: " + event.getEventType());
            break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // A fresh list of the four types onEvent has cases for; any other type that reaches
        // onEvent is only logged at debug level.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.ActivityLoggerEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.TimeZoneEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        return eventTypes;
    }
}
