package net.dalnovan.iws.ui.controllers.list;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.messages.MessageWebView;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.TimeZoneEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.MessageManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shows one incident's text messages in a WebView and sends typed messages. It tells a
 * NewItemListener when messages arrive unseen or have all been seen.
 */
public class ListTextMessageScrollController implements EventListener {
    private static final Logger LOGGER = LogManager.getLogger(ListTextMessageScrollController.class);
    private IncidentContext mIncidentContext;
    private MessageManager mMessageManager;
    private Incident mIncident;
    private NewItemListener mNewItemListener;
    @FXML
    private VBox webView;
    @FXML
    private VBox root;
    @FXML
    private Button sendButton;
    @FXML
    private TextField textField;
    private WebView mWebView;
    private MessageWebView mMessageWebView;
    private EdgeContext mEdgeContext;

    @FXML
    public void initialize() {
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mMessageWebView = new MessageWebView();

        // Focus on the text field, the send button or the web view counts as reading the
        // conversation. Each focus change rechecks it and may clear the unseen messages.
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> checkFocus());
        sendButton.focusedProperty().addListener((observable, oldValue, newValue) -> checkFocus());

        mMessageWebView.setNewMessageText(I18N.get("label_new_message"));
        // Keeps the new-message label inside the web view in step with language changes.
        I18N
                .createStringBinding("label_new_message")
                .addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        mMessageWebView.setNewMessageText(newValue);
                    }
                });

        // The WebView is only created once this runs, so mWebView can still be null before then.
        // hasFocus allows for that.
        UiRunner.run(() -> {
            mWebView = new WebView();

            VBox.setVgrow(mWebView, Priority.ALWAYS);
            webView.getChildren().add(mWebView);

            // Max size is bound to the container and pref size is Double.MAX_VALUE, so the WebView
            // fills the VBox in both directions.
            mWebView.maxWidthProperty().bind(webView.widthProperty());
            mWebView.setPrefWidth(Double.MAX_VALUE);

            mWebView.maxHeightProperty().bind(webView.heightProperty());
            mWebView.setPrefHeight(Double.MAX_VALUE);

            mMessageWebView.setWebView(mWebView);

            mWebView.focusedProperty().addListener((observable, oldValue, newValue) -> checkFocus());
        });
    }

    /**
     * Clears the unseen list and notifies the listener only while this view has focus.
     */
    private void checkFocus() {
        if (hasFocus()) {
            mMessageManager.getUnseenMessages().clear();
            mNewItemListener.onAllItemsSeen();
        }
    }

    private boolean hasFocus() {
        return textField.isFocused() || sendButton.isFocused() || mWebView != null && mWebView.isFocused();
    }

    /**
     * Call after initialize, since the replay appends to mMessageWebView. Registers for workspace
     * events and replays the messages already held for this incident.
     */
    public void setIncidentContext(IncidentContext incidentContext, NewItemListener newItemListener) {
        mNewItemListener = newItemListener;
        mMessageManager = incidentContext.getMessageManager();
        mIncidentContext = incidentContext;
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);
        mIncident = mIncidentContext.getIncident();
        List<TextMessage> textMessages = mIncidentContext.getMessageManager().getTextMessages();
        for (TextMessage textMessage : textMessages) {
            mMessageWebView.appendTextMessage(textMessage);
        }

        sendButton.textProperty().bind(I18N.createStringBinding("button_send_text"));

        sendButton.setOnAction(event -> {
            LOGGER.debug("Text message send button is pressed");
            sendTextMessage();
        });
        textField.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (KeyCode.ENTER.equals(event.getCode())) {
                LOGGER.debug("enter is pressed, sending text message");
                sendTextMessage();
            }
        });
    }

    private void sendTextMessage() {
        String message = textField.getText();
        // Blank or whitespace-only input is not sent, but the field is cleared either way.
        if (!StringUtils.isBlank(message)) {
            mIncidentContext.getMessageManager().sendTextMessage(message);
        }
        textField.setText("");
    }


    /**
     * Changes to the message view are handed to UiRunner rather than done on the event's thread.
     */
    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case TextMessageEvent:
                TextMessageEvent messageEvent = (TextMessageEvent) event;

                // Messages arriving before setIncidentContext are dropped. Only messages of this
                // incident are appended.
                if (mIncidentContext != null) {
                    if (messageEvent.getTextMessage().getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId())) {
                        LOGGER.debug("Adding Text Message to " + messageEvent.getTextMessage().getIncidentNetId());
                        UiRunner.run(() -> {
                            mMessageWebView.appendTextMessage(messageEvent.getTextMessage());

                            // If the user is already looking at the view, the new message counts
                            // as seen at once. Otherwise the listener is told there are new items.
                            if (!hasFocus()) {
                                mNewItemListener.onNewItems();
                            } else {
                                checkFocus();
                            }
                        });

                    }
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;

                // Stops listening once this incident is removed.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
            case TimeZoneEvent:
                TimeZoneEvent timeZoneEvent = (TimeZoneEvent) event;
                UiRunner.run(() -> {
                    mMessageWebView.updateTimeZone(timeZoneEvent.getTimeZone());
                });
                break;
            case MemberRemovedEvent:
                MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
                // Clears the view only when this endpoint itself left this incident. Removal of
                // other members keeps the history.
                if (memberRemovedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId()) &&
                        memberRemovedEvent.getIncidentMember().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> {
                        mMessageWebView.clear();
                    });

                }
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.TextMessageEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.TimeZoneEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        return eventTypes;
    }
}
