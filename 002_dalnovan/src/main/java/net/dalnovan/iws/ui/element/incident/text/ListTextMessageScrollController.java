/*
 * Shows a collaboration's text messages in a web view, with a field and button for sending new
 * ones. create loads the layout; FXML's initialize registers for events and defers building the
 * WebView, then setup binds the send actions and draws the messages already held. The handlers for
 * datagram, entity and push events each schedule updateMessages, which appends only messages newer
 * than the last one displayed and plays a sound for unread messages from others. Focus on the
 * field, the button or the web view marks the latest displayed message read, and dispose
 * unregisters and clears the view.
 */
package net.dalnovan.iws.ui.element.incident.text;

import java.io.IOException;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.TimeZoneChangedEvent;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.components.messages.MessageWebView;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.ExpandBarContentController;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class ListTextMessageScrollController implements ExpandBarContentController {
    private static final Logger LOGGER = LogManager.getLogger(ListTextMessageScrollController.class);
    /**
     * Preferred height applied to the WebView when initialize builds it.
     */
    private static final double DEFAULT_PANE_PREF_HEIGHT = 150.0;

    @FXML
    private TextField textField;

    @FXML
    private Button sendButton;

    @FXML
    private VBox root;

    @FXML
    private AnchorPane webView;

    private ApplicationContext mContext;
    private Collaboration mCollaboration;
    private WebView mWebView;
    private MessageWebView mMessageWebView;
    /**
     * Last message appended to the view. updateMessages uses its uuid to find where new messages
     * start, and checkFocus marks messages read up to its timestamp; it stays null until a message
     * has been shown.
     */
    private Datagram mLastDisplayedMessage;

    /**
     * Loads the layout, takes the controller that FXMLLoader created and calls setup on it; an
     * IOException from loading is rethrown unchecked.
     */
    public static Pair2<Parent, ListTextMessageScrollController> create(Collaboration collaboration) {
        @SuppressWarnings("SpellCheckingInspection")
        FXMLLoader loader = new FXMLLoader(ListTextMessageScrollController.class.getResource("/layout/incident/text/list_text_message_scroll.fxml"));

        Parent root;

        try {
            root = loader.load();
            ListTextMessageScrollController c = loader.getController();
            // setup must run after load, because it uses the injected textField and sendButton and
            // the mContext that initialize set.
            c.setup(collaboration);

            return new Pair2<>(root, c);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @FXML
    public void initialize() {
        mContext = ApplicationContext.getInstance();
        // Registering lets the @Subscribe methods receive events; dispose unregisters to stop
        // them.
        mContext.register(this);

        mMessageWebView = new MessageWebView(mContext.getWorldUuid());
        // Each focus change on the field, the button or the web view re-runs checkFocus, so
        // messages are marked read while the user works in this pane.
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> checkFocus());

        sendButton.focusedProperty().addListener((observable, oldValue, newValue) -> checkFocus());
        mMessageWebView.setNewMessageText(LocaleManager.formatMessage("label_new_message"));
        // Keeps the new-message label in step with later locale changes, after setting the initial
        // text above.
        LocaleManager.bindMessage("label_new_message").addListener((observable, oldValue, newValue) -> mMessageWebView.setNewMessageText(newValue));

        // Build the message web view and anchor it inside the placeholder pane
        FxUtils.runLater(() -> {
            // The WebView is created in a deferred task, so mWebView stays null until the task
            // runs; hasFocus guards against that.
            mWebView = new WebView();

            AnchorPane.setTopAnchor(mWebView, 0d);
            AnchorPane.setRightAnchor(mWebView, 0d);
            AnchorPane.setBottomAnchor(mWebView, 0d);
            AnchorPane.setLeftAnchor(mWebView, 0d);
            mWebView.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
            // -1 is Region.USE_COMPUTED_SIZE, so the four zero anchors decide the width.
            mWebView.setPrefWidth(-1);

            webView.getChildren().add(mWebView);
            mMessageWebView.setWebView(mWebView);

            mWebView.focusedProperty().addListener((observable, oldValue, newValue) -> checkFocus());
        });
    }

    public void setup(Collaboration collaboration) {
        this.mCollaboration = collaboration;

        sendButton.textProperty().bind(LocaleManager.bindMessage("button_send_text"));
        sendButton.setOnAction(actionEvent -> {
            LOGGER.debug("Text message send button is pressed");
            sendTextMessage();
        });

        textField.addEventHandler(KeyEvent.KEY_PRESSED, keyEvent -> {
            if (KeyCode.ENTER.equals(keyEvent.getCode())) {
                LOGGER.debug("enter is pressed, sending text message");
                sendTextMessage();
            }
        });

        // Draws the messages the session already holds; it needs mCollaboration, which is set just
        // above.
        updateMessages();
    }

    @Override
    public void dispose() {
        mContext.unregister(this);
        mMessageWebView.clear();
    }

    @Override
    public void setDisabled(boolean b) {
        // Nothing to do
    }

    @Subscribe
    public void onTimeZoneEvent(TimeZoneChangedEvent event) {
        FxUtils.runLater(() -> mMessageWebView.updateTimeZone(event.getTimeZone()));
    }

    @Subscribe
    public void onGetMessages(GetDatagramsEvent event) {
        // Ignores failed fetches, other media subtypes and other collaborations; the null check
        // also covers events that arrive before setup.
        if (event.hasError()) {
            return;
        }
        if (event.getSubtype() != Media.Subtype.TXTMSG) {
            return;
        }
        if (mCollaboration == null) {
            return;
        }
        if (!mCollaboration.getUuid().equals(event.getCollaborationUuid())) {
            return;
        }

        FxUtils.runLater(this::updateMessages);
    }

    @Subscribe
    public void onEntityEvent(GetEntityEvent event) {
        // Any successful entity fetch triggers a refresh, whatever entity it concerns;
        // updateMessages returns early when nothing is new.
        if (event.hasError()) {
            return;
        }
        FxUtils.runLater(this::updateMessages);
    }

    @Subscribe
    public void onPushNotification(PushNotificationEvent event) {
        PushNotification notification = event.getPushNotification();
        if (notification.getCategory() != PushCategory.COLLAB_MEDIA) {
            return;
        }
        if (notification.getAction() != PushAction.ADD) {
            return;
        }
        // A blank collaboration uuid in the notification counts as ours; see isOurCollaboration.
        if (!isOurCollaboration(notification.getDetails().getCollaborationUuid())) {
            return;
        }
        if (!isOurMedia(notification.getDetails().getMediaUuid())) {
            return;
        }

        FxUtils.runLater(this::updateMessages);
    }

    private void updateMessages() {
        ClientSession clientSession = mContext.getClientSession();
        List<Datagram> messages = mContext.getClientSession().getCollaborationsManager().getTextMessages(mCollaboration.getUuid());
        if (messages == null || messages.size() <= 0) {
            return;
        }

        // Index of the first message to append; it stays 0 when nothing has been shown yet, so the
        // whole list is drawn.
        int mostRecentIndexSeen = 0;
        if (mLastDisplayedMessage != null) {
            if (mLastDisplayedMessage.getUuid().equals(messages.get(messages.size() - 1).getUuid())) {
                return; // We've seen all the messages
            } else {

                // Have we seen some of these already??
                for (int i = messages.size(); i > 0; i--) {
                    if (mLastDisplayedMessage.getUuid().equals(messages.get(i - 1).getUuid())) {
                        mostRecentIndexSeen = i;
                        break;
                    }
                }
            }
        }

        boolean sound = false;
        for (int i = mostRecentIndexSeen; i < messages.size(); i++) {
            Datagram message = messages.get(i);
            mMessageWebView.appendTextMessage(messages.get(i));
            mLastDisplayedMessage = messages.get(i);
            LOGGER.debug("Added message from {}", mLastDisplayedMessage.getCreateTimestamp());

            // At most one sound plays per batch, and only if an appended message is unread by its
            // create timestamp and has a creator uuid different from this world uuid.
            if (!mContext.getMeetingManager().isRead(mCollaboration.getUuid(), mLastDisplayedMessage.getCreateTimestamp())) {
                if (!StringUtils.equals(message.getCreatorUuid(), mContext.getWorldUuid())) {
                    sound = true;
                }
            }
        }
        if (sound) {
            ApplicationContext.playSound("sounds/newmsg.wav");
        }
    }

    private void checkFocus() {
        if (hasFocus()) {
            if (mLastDisplayedMessage != null) {
                // Marks messages read up to the newest displayed timestamp, only while one of this
                // pane's controls holds focus and a message has been shown.
                mContext.getMeetingManager().markRead(mCollaboration.getUuid(), mLastDisplayedMessage.getCreateTimestamp());
            }
        }
    }

    private boolean hasFocus() {
        return textField.isFocused() || sendButton.isFocused() || (mWebView != null && mWebView.isFocused());
    }

    private void sendTextMessage() {
        String message = textField.getText();

        // Blank input is not posted, but the field is cleared either way.
        if (!StringUtils.isBlank(message)) {
            mContext.getClientSession().getCollaborationsManager().postTextMessage(mCollaboration.getUuid(), message);
        }
        textField.setText("");
    }

    private boolean isOurCollaboration(String collaborationUuid) {

        // A blank uuid is treated as a match, so such notifications pass whenever a collaboration
        // is set.
        if (mCollaboration != null && (StringUtils.isBlank(collaborationUuid) || collaborationUuid.equals(mCollaboration.getUuid()))) {
            return true;
        }
        return false;
    }

    private boolean isOurMedia(String mediaUuid) {

        ClientSession clientSession = mContext.getClientSession();
        if (clientSession != null) {
            // Compares against this collaboration's text datagram media; returns false when the
            // session or the media is missing.
            Media media = clientSession.getCollaborationsManager().getTextDatagramMedia(mCollaboration.getUuid());
            if (media != null) {
                return media.getUuid().equals(mediaUuid);
            }
        }
        return false;
    }
}
