/*
 * Shows the text messages of one incident in a WebView-backed message view and sends new ones from
 * a text field. initialize builds the view and its focus and language bindings. setIncidentContext
 * then renders the current messages, registers for workspace events and wires sending, so it must
 * follow initialize. Incoming TextMessageEvents for this incident are appended on the UI thread. A
 * snapshot of the initial messages prevents showing a message twice that was both loaded and
 * delivered as an event. Whenever any of the input controls has focus, the incident's unseen
 * messages are cleared.
 */
package net.dalnovan.iws.ui.controllers.incident.text;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.components.messages.MessageWebView;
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

public class ListTextMessageScrollController implements EventListener, DisposableController {

  private static final Logger LOGGER = LogManager.getLogger(ListTextMessageScrollController.class);
  private IncidentContext mIncidentContext;
  private MessageManager mMessageManager;
  private Incident mIncident;
  private WebView mWebView;
  private MessageWebView mMessageWebView;
  private EdgeContext mEdgeContext;
  /**
   * Holds the messages rendered at load time. It is set to null once an event brings a message not
   * in it.
   */
  private List<TextMessage> mInitialMessages;

  @FXML
  private AnchorPane webView;

  @FXML
  private VBox root;

  @FXML
  private Button sendButton;

  @FXML
  private TextField textField;

  @FXML
  public void initialize() {
    mEdgeContext = ApplicationContext.get(EdgeContext.class);
    mMessageWebView = new MessageWebView();
    textField.promptTextProperty().bind(I18N.createStringBinding("label_new_message_prompt"));
    textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
      checkFocus();
    });
    sendButton.focusedProperty().addListener((observable, oldValue, newValue) -> {
      checkFocus();
    });
    mMessageWebView.setNewMessageText(I18N.get("label_new_message"));
    // Keeps the new-message label in the view current when the language binding changes.
    I18N.createStringBinding("label_new_message").addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        mMessageWebView.setNewMessageText(newValue);
      }
    });

    // create and add web view to webView anchor pane container
    UiRunner.run( () -> {
        mWebView = new WebView();
        AnchorPane.setTopAnchor(mWebView, 0.0);
        AnchorPane.setRightAnchor(mWebView, 0.0);
        AnchorPane.setBottomAnchor(mWebView, 0.0);
        AnchorPane.setLeftAnchor(mWebView, 0.0);
        mWebView.setPrefHeight(Control.USE_COMPUTED_SIZE);
        mWebView.setPrefWidth(Control.USE_COMPUTED_SIZE);
        webView.getChildren().add(mWebView);
        mMessageWebView.setWebView(mWebView);
        mWebView.focusedProperty().addListener((observable, oldValue, newValue) -> {
          checkFocus();
        });
    });
  }

  /**
   * mMessageManager is set only by setIncidentContext, so this relies on that call having been
   * made.
   */
  private void checkFocus() {
    if (hasFocus())
      mMessageManager.clearUnseenMessages();
  }

  private boolean hasFocus() {
    return textField.isFocused() || sendButton.isFocused() || (mWebView != null && mWebView.isFocused());
  }

  public void setIncidentContext(IncidentContext incidentContext) {
    mMessageManager = incidentContext.getMessageManager();
    mIncidentContext = incidentContext;
    mIncidentContext.getWorkspaceContext().addEventLisntener(this);
    mIncident = mIncidentContext.getIncident();
    // The same list is rendered here and kept for the duplicate check in appendMessage.
    mInitialMessages = mIncidentContext.getMessageManager().getTextMessages();
    for (TextMessage textMessage: mInitialMessages) {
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

  /**
   * Blank or whitespace-only text is not sent, but the field is cleared either way.
   */
  private void sendTextMessage() {
    String message = textField.getText();
    if (!StringUtils.isBlank(message))
      mIncidentContext.getMessageManager().sendTextMessage(message);
    textField.setText("");
  }

  /**
   * Messages that were already rendered at load are skipped. The first event message not in the
   * snapshot drops it, and after that every message is appended without the check. For example,
   * with a snapshot of m1 and m2, an event for m2 is skipped, while an event for m3 clears the
   * snapshot and m3 is shown. The check uses the list's contains, so it depends on TextMessage
   * equality.
   */
  private void appendMessage(TextMessage textMessage) {
    if (mInitialMessages != null) {
      if (mInitialMessages.contains(textMessage))
        return;
      else
        mInitialMessages = null;
    }
    mMessageWebView.appendTextMessage(textMessage);
    // A message that arrives while the user is in the conversation is marked as seen at once.
    checkFocus();
  }

  @Override
  public void dispose() {
    mIncidentContext.getWorkspaceContext().removeEventListener(this);
    mMessageWebView.clear();
  }

  @Override
  public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
    switch (event.getEventType()) {
      case TextMessageEvent:
        TextMessageEvent messageEvent = (TextMessageEvent) event;
        // Messages are shared across the workspace, so only those whose incident net id matches
        // this incident are shown.
        if (mIncidentContext != null && messageEvent.getTextMessage().getIncidentNetId().equals(
            mIncidentContext.getIncident().getIncidentNetId())) {
          LOGGER.debug("Adding Text Message to " +
              messageEvent.getTextMessage().getIncidentNetId());
          UiRunner.run(() -> appendMessage(messageEvent.getTextMessage()));
        }
        break;
      case IncidentRemovedEvent:
        IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
        if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          mIncidentContext.getWorkspaceContext().removeEventListener(this);
        }
        break;
      case TimeZoneEvent:
        TimeZoneEvent timeZoneEvent = (TimeZoneEvent) event;
        UiRunner.run( () -> mMessageWebView.updateTimeZone(timeZoneEvent.getTimeZone()));
        break;
      case MemberRemovedEvent:
        MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
        // The view is cleared only when the removed member is this endpoint and in this incident.
        // Removing other members leaves the messages in place.
        if (memberRemovedEvent.getIncidentMember().getEndpointId().equals(mEdgeContext.getEndpointId()) &&
            memberRemovedEvent.getIncidentMember().getIncidentNetId().equals(
                mIncident.getIncidentNetId())) {
          UiRunner.run( () -> mMessageWebView.clear());
        }
        break;
      default:
        break;
    }
  }

  /**
   * These types match the cases in onEvent that act; any other type falls into the default case
   * and is ignored.
   */
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.TextMessageEvent);
    eventTypes.add(EventType.IncidentRemovedEvent);
    eventTypes.add(EventType.TimeZoneEvent);
    eventTypes.add(EventType.MemberRemovedEvent);
    return eventTypes;
  }
}
