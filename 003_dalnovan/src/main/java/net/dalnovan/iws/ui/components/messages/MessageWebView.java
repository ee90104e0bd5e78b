/*
 * Renders messages and activity logs in a JavaScript page inside a WebView by turning each update
 * into a script string. safeRun queues scripts until the page's first successful load, when
 * initialLoad replays them in call order and sets the loaded flag; after that, scripts run at
 * once. setWebView installs the load listener and the copy menu before it starts the page load.
 */
package net.dalnovan.iws.ui.components.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class MessageWebView {
    private static final Logger LOGGER = LogManager.getLogger(MessageWebView.class);
    /**
     * Supplies the local endpoint id that separates sent messages from received ones.
     */
    private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
    private WebView mWebView;
    /**
     * Set only once the queued scripts replay without an exception, and never cleared.
     */
    private boolean mIsLoaded;
    /**
     * Scripts submitted before loading finishes, kept in call order; the list is not emptied after
     * the replay.
     */
    private List<String> mInitialMethodHolder = new ArrayList<>();
    private int mInitialRetry = 1;
    /**
     * Hidden on the next click so that only one custom menu is open at a time.
     */
    private ContextMenu mPreviousContextMenu;

    public void setWebView(WebView webView) {
        mWebView = webView;

        setContextMenu();
        mWebView.getEngine().setJavaScriptEnabled(true);
        // Only a SUCCEEDED state while the page is not yet loaded starts the replay; later reloads
        // are ignored.
        mWebView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    if (!mIsLoaded) {
                        initialLoad();
                    }
                }
            }
        });

        mWebView.getEngine().load(getClass().getResource("/webview/textmessage.html").toExternalForm());
    }

    public void setNewMessageText(String message) {
        // JSONObject.quote yields a quoted, escaped JavaScript string literal, so quotes or
        // newlines in the text stay inside one argument.
        safeRun("setNewMessageText(" + JSONObject.quote(message) + ")");
    }

    public void appendTextMessage(TextMessage textMessage) {
        safeRun(createJavaScriptMethod(textMessage));
    }

    public void appendActivityLog(ActivityLog activityLog) {
        // This overload returns only the JSON object, so the call wrapper is added here, unlike
        // the TextMessage path.
        safeRun("appendActivityLog(" + createJavaScriptMethod(activityLog) + ")");
    }

    public void updateTimeZone(TimeZone timeZone) {
        safeRun("updateTimeZone('" + timeZone.getID() + "')");
    }

    public void clear() {
        safeRun("clear();");
    }

    // Scripts are queued until the page has finished loading, then replayed by initialLoad().
    private void safeRun(String method) {
        if (!mIsLoaded) {
            mInitialMethodHolder.add(method);
        } else {
            mWebView.getEngine().executeScript(method);
        }
    }

    /**
     * org.json append stores each value in a JSONArray under its key, so the page gets e.g.
     * {"message":["text"]}, with every field a one-element array.
     */
    private String createJavaScriptMethod(ActivityLog activityLog) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.append("dateTimestamp", activityLog.getDate().getTime())
                .append("timezone", ApplicationContext.get(EdgeContext.class).getTimeZone().getID())
                .append("message", activityLog.getLog())
                .append("timeFormat", "HH:mm:ss A");

        return jsonObject.toString();
    }

    private String createJavaScriptMethod(TextMessage textMessage) {
        String method;

        // A message from this desktop's own endpoint is rendered as sent, and any other as
        // received.
        if (textMessage.getSourceEndpointId().equals(mEdgeContext.getEndpointId())) {
            method = "appendSentMessage(" + messageToJson(textMessage) + ")";
        } else {
            method = "appendReceivedMessage(" + messageToJson(textMessage) + ")";
        }

        return method;
    }

    private String messageToJson(TextMessage textMessage) {
        JSONObject jsonObject = new JSONObject();

        // endpointName joins agency and name as "agency: name"; each field is again a one-element
        // array.
        jsonObject.append("endpointName", textMessage.getSourceAgency() + ": " + textMessage.getSourceEndpointName())
                .append("dateTimestamp", textMessage.getTimestamp().getTime())
                .append("timezone",  ApplicationContext.get(EdgeContext.class).getTimeZone().getID())
                .append("message", textMessage.getMessage())
                .append("timeFormat", "HH:mm A");

       return jsonObject.toString();
    }

    /**
     * On any exception it logs, increments mInitialRetry and reschedules itself, replaying the
     * whole queue from the start. Retries go on while the counter is below 30, so there are at
     * most 29 attempts; scripts queued in the meantime join the replay.
     */
    private void initialLoad() {
        try {
            for(String method: mInitialMethodHolder) {
                mWebView.getEngine().executeScript(method);
            }

            mIsLoaded = true;
            LOGGER.debug("Initial message web view load success on: " + mInitialRetry);
        } catch (Exception e) {
            LOGGER.error("Initial message web view load failed... trying again: " + mInitialRetry);
            mInitialRetry++;

            if (mInitialRetry < 30) {
                UiRunner.runLater(this::initialLoad, 500);
            } else {
                LOGGER.error("[Critical]: was unable to load message state after 15 secs");
            }
        }
    }

    private void setContextMenu() {
        // The built-in menu is replaced with a single Copy item.
        mWebView.setContextMenuEnabled(false);

        mWebView.setOnMouseClicked((MouseEvent event) -> {
            if (mPreviousContextMenu != null) {
                mPreviousContextMenu.hide();
            }

            if (event.getButton() == MouseButton.SECONDARY) {
                mPreviousContextMenu = new ContextMenu();

                MenuItem copyItem = new MenuItem();
                // The label follows the current language through the menu_copy binding.
                copyItem.textProperty().bind(I18N.createStringBinding("menu_copy"));
                copyItem.setOnAction(action -> {
                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    ClipboardContent content = new ClipboardContent();
                    // The selection is read when Copy is chosen, not when the menu opens.
                    content.putString(getSelection());
                    clipboard.setContent(content);
                });

                mPreviousContextMenu.getItems().add(copyItem);
                mPreviousContextMenu.show(mWebView, event.getScreenX(), event.getScreenY());
            }
        });
    }

    private String getSelection() {
        return (String) mWebView.getEngine().executeScript("window.getSelection().toString()");
    }
}
