/*
 * Bridges Java code to a chat page loaded into a WebView: public methods turn messages, activity
 * log entries, time zone changes and clears into JavaScript call strings and pass them through
 * safeRun. Until the page has loaded, those strings are queued; initialLoad then replays them in
 * order, retrying on failure, and sets the loaded flag so later calls run at once. A right-click
 * menu copies the selected text or writes the page's extracted log lines to a file the user picks.
 */
package net.dalnovan.iws.ui.components.messages;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.util.Pair;

import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.ActivityLogEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class MessageWebView {

    private static final Logger LOGGER = LogManager.getLogger(MessageWebView.class);
    private static final int ENTITY_WAIT = 30000;
    private final String mOurIdentityUuid;
    private ConcurrentMap<String, Long> mEntityAvailability = new ConcurrentHashMap<>();
    private WebView mWebView;
    /**
     * Set only after every queued script has run without error; it decides whether safeRun queues
     * or executes.
     */
    private boolean mIsLoaded;
    /**
     * Script strings queued by safeRun before the page loads, replayed in insertion order by
     * initialLoad.
     */
    private List<String> mInitialMethodHolder = new ArrayList<>();
    /**
     * Counts load attempts, starting at 1 for the first; initialLoad stops retrying once it
     * reaches 30.
     */
    private int mInitialRetry = 1;
    /**
     * The menu shown by the last right-click, kept so the next click can hide it before any new
     * one opens.
     */
    private ContextMenu mPreviousContextMenu;

    public MessageWebView(String ourIdentityUuid) {
        mOurIdentityUuid = ourIdentityUuid;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
        setContextMenu();
        mWebView.getEngine().setJavaScriptEnabled(true);
        // The listener is registered before load is called so the SUCCEEDED transition is not
        // missed; the mIsLoaded check keeps a later successful load from replaying the queue
        // again.
        mWebView.getEngine().getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue == Worker.State.SUCCEEDED) {
                if(!mIsLoaded) {
                    initialLoad();
                }
            }
        });
        mWebView.getEngine().load(getClass().getResource("/webview/textmessage.html").toExternalForm());
    }

    public void setNewMessageText(String newMessageText) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters, so any message text becomes one JavaScript string argument.
        safeRun("setNewMessageText(" + JSONObject.quote(newMessageText) + ")");
    }

    public void appendTextMessage(Datagram eiiMessage) {
        safeRun(createJavaScriptMethod(eiiMessage));
    }

    public void appendActivityLogs(ActivityLogEvent activityLogEvent) {
        List<Pair<Long, String>> logs = activityLogEvent.getEntries();
        for(Pair<Long, String> pair : logs) {
            // Each entry becomes its own appendActivityLog call; an event with no entries sends
            // nothing.
            safeRun("appendActivityLog(" + activityLogToJson(pair.getKey(), pair.getValue()) + ")");
        }
    }

    public void updateTimeZone(TimeZone timeZone) {
        // The zone ID goes between single quotes as it is, e.g. updateTimeZone('Europe/Paris').
        safeRun("updateTimeZone('" + timeZone.getID() + "')");
    }

    public void clear() {
        safeRun("clear();");
    }

    /**
     * Before load the script is queued and null is returned, so callers that need a result, such
     * as onSaveLog, must handle null; after load it runs synchronously and returns the engine's
     * conversion of the script result.
     */
    private Object safeRun(String methodRun) {
        if(!mIsLoaded) {
            mInitialMethodHolder.add(methodRun);
            return null;
        }

        return mWebView.getEngine().executeScript(methodRun);
    }

    private JSONObject activityLogToJson(long timestamp, String log) {
        // org.json's append stores each value inside an array, so every key holds a one-element
        // array, e.g. "message": ["text"]; the log format carries the full date, unlike chat
        // messages.
        JSONObject jsonObject = new JSONObject();
        jsonObject.append("dateTimestamp", timestamp);
        jsonObject.append("timezone", ApplicationContext.getInstance().getTimeZone().getID());
        jsonObject.append("message", log);
        jsonObject.append("timeFormat", "YYYY.MM.DD HH:mm:ss");
        return jsonObject;
    }

    private String createJavaScriptMethod(Datagram eiiMessage) {
        String method;

        // StringUtils.equals is null-safe: a datagram with a null creator UUID counts as sent only
        // when our own UUID is also null.
        if(StringUtils.equals(eiiMessage.getCreatorUuid(), mOurIdentityUuid))
            method = "appendSentMessage(" + messageToJson(eiiMessage) + ")";
        else
            method = "appendReceivedMessage(" + messageToJson(eiiMessage) + ")";
        return method;
    }

    private String messageToJson(Datagram eiiMessage) {
        // Built the same way as activityLogToJson, each value wrapped in an array by append, but
        // with a time-of-day format and returned as JSON text.
        JSONObject jsonObject = new JSONObject();
        jsonObject.append("endpointName", eiiMessage.getCreatorLabel());
        jsonObject.append("dateTimestamp", eiiMessage.getCreateTimestamp());
        jsonObject.append("timezone", ApplicationContext.getInstance().getTimeZone().getID());
        jsonObject.append("message", eiiMessage.getContent());
        jsonObject.append("timeFormat", "HH:mm A");
        return jsonObject.toString();
    }

    /**
     * Called in UI thread
     */
    private void initialLoad() {
        try {
            // Replays queued scripts in order; any exception leaves mIsLoaded false so safeRun
            // keeps queueing, and the next attempt starts again from the first queued script.
            for(String methodRun : mInitialMethodHolder) {
                mWebView.getEngine().executeScript(methodRun);
            }
            mIsLoaded = true;
            if(LOGGER.isTraceEnabled()) {
                LOGGER.trace("Initial message web view load success on: " + mInitialRetry);
            }
        } catch(Exception e) {
            if(LOGGER.isErrorEnabled()) {
                LOGGER.error("Initial message web view load failed... trying again: " + mInitialRetry);
            }
            mInitialRetry++;
            // With the counter starting at 1, this allows 29 attempts in all, each retry 500 ms
            // after the previous failure, about 14 seconds of retrying.
            if(mInitialRetry < 30) {
                FxUtils.runDelayed(this::initialLoad, 500);
            } else {
                LOGGER.error("[Critical]: was unable to load message state after 15 secs");
            }
        }
    }

    /**
     * Creates a context menu on mouse right click for "Copy" and "Save to file"
     */
    private void setContextMenu() {
        // Turns off the built-in WebView menu so only this custom one appears.
        mWebView.setContextMenuEnabled(false);
        mWebView.setOnMouseClicked(event -> {
            // Any click, left or right, first closes the menu left open by the previous
            // right-click.
            if (this.mPreviousContextMenu != null) {
                this.mPreviousContextMenu.hide();
            }
            if (event.getButton() == MouseButton.SECONDARY) {
                // A fresh menu is built on each right-click so the Copy item's visibility reflects
                // the selection at that moment.
                mPreviousContextMenu = new ContextMenu();
                MenuItem copyButton = new MenuItem();
                copyButton.textProperty().bind(LocaleManager.bindMessage("menu_copy"));
                copyButton.setOnAction(event1 -> {
                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    ClipboardContent content = new ClipboardContent();
                    // The selection is read again when Copy is chosen, not reused from when the
                    // menu opened.
                    content.putString(getSelection());
                    clipboard.setContent(content);
                });
                copyButton.setVisible(!StringUtils.isEmpty(getSelection()));
                mPreviousContextMenu.getItems().add(copyButton);

                MenuItem item = new MenuItem();
                item.textProperty().bind(LocaleManager.bindMessage("menu_save_to_file"));
                item.setOnAction(this::onSaveLog);
                mPreviousContextMenu.getItems().add(item);
                mPreviousContextMenu.show(mWebView, event.getScreenX(), event.getScreenY());
            }
        });
    }

    private void onSaveLog(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        chooser.getExtensionFilters().addAll(
                new ExtensionFilter("Log Files", "*.log"),
                new ExtensionFilter("Text Files", "*.txt"),
                new ExtensionFilter("All Files", "*.*"));
        File file = chooser.showSaveDialog(new Stage());
        if(file != null) {
            try {
                // Goes through safeRun, so before the page has loaded the result is null and
                // nothing is written to the chosen file.
                JSObject jsObject = (JSObject) safeRun("extractActivityLog()");
                if(jsObject == null)
                    return;
                PrintWriter writer = new PrintWriter(new FileWriter(file));
                // Reads at most 500 slots; JavaFX reports a missing array slot as the string
                // "undefined", which ends the loop early, e.g. a 3-line log writes 3 lines.
                for(int i = 0; i < 500; i++) {
                    String data = (String) jsObject.getSlot(i);
                    if("undefined".equals(data))
                        break;
                    writer.println(data);
                }
                writer.close();
            } catch (Exception e) {
                // Failures from the script call or from opening or writing the file are logged and
                // shown in an alert owned by the main stage.
                LOGGER.error("Error saving Collaboration Events.", e);
                MessageDialog dialog = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
                dialog.setTitleBinding(LocaleManager.bindMessage("title_activity_log_save_error"));
                dialog.setMessageBinding(LocaleManager.bindMessage("message_activity_log_save_Error", e.getMessage()));
                dialog.show();
            }
        }
    }

    private String getSelection() {
        // Runs directly on the engine rather than through safeRun, so it relies on the page
        // already being loaded.
        return (String) mWebView.getEngine().executeScript("window.getSelection().toString()");
    }
}
