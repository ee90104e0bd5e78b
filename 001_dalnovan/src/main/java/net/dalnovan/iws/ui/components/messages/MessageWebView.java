/*
 * Drives an HTML message page inside a JavaFX WebView by turning Java calls into JavaScript
 * function calls on that page. setWebView must run first: it loads the bundled page and waits for
 * the load to succeed. Until then, each call goes through safeRun into a pending list, and
 * initialLoad replays that list in order once the page is ready, retrying on failure. Text
 * messages are sorted into sent or received by comparing their source endpoint with the local
 * endpoint, then passed to the page as JSON. A custom right-click menu copies the page's current
 * text selection.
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

    private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);

    private WebView mWebView;
    /**
     * Set only by initialLoad after every pending script ran without an exception; while false,
     * safeRun queues scripts instead of executing them.
     */
    private boolean mIsLoaded;
    /**
     * Scripts waiting for the page, kept in call order. The list is never cleared, but nothing
     * more is added once mIsLoaded is true.
     */
    private List<String> mInitialMethodHolder = new ArrayList<>();
    /**
     * Attempt counter for initialLoad, starting at 1 and raised after each failed attempt.
     */
    private int mInitialRetry = 1;
    /**
     * Menu from the last right-click, kept so the next click can hide it before anything else
     * happens.
     */
    private ContextMenu mPreviousContextMenu;

    public void setWebView(WebView webView) {
        mWebView = webView;
        setContextMenu();
        mWebView.getEngine().setJavaScriptEnabled(true);
        // Only a SUCCEEDED state that arrives before a full replay triggers initialLoad, so a
        // later reload does not replay the pending list again.
        mWebView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldValue, Worker.State newValue) {
                if (newValue==Worker.State.SUCCEEDED&&!mIsLoaded) {
                    initialLoad();
                }
            }
        });
        // Loading starts only after the listener is attached, so the SUCCEEDED state cannot be
        // missed.
        mWebView.getEngine().load(getClass().getResource("/webview/textmessage.html").toExternalForm());
    }

    public void setNewMessageText(String text) {
        // Quote as a JS string literal so quotes in the text cannot break the script
        safeRun("setNewMessageText(" + JSONObject.quote(text) + ")");
    }

    public void appendTextMessage(TextMessage textMessage) {
        safeRun(createJavaScriptMethod(textMessage));
    }

    public void appendActivityLog(ActivityLog activityLog) {
        safeRun("appendActivityLog(" + createJavaScriptMethod(activityLog) + ")");
    }

    public void updateTimeZone(TimeZone timeZone) {
        // The zone ID is placed between single quotes as a JS string, e.g. Europe/Paris gives
        // updateTimeZone('Europe/Paris').
        safeRun("updateTimeZone('" + timeZone.getID() + "')");
    }

    public void clear() {
        safeRun("clear();");
    }

    /**
     * Runs the script at once if the page is ready, otherwise appends it to the pending list so
     * call order is kept across the load.
     */
    private void safeRun(final String method) {
        if (!mIsLoaded) {
            mInitialMethodHolder.add(method);
        } else {
            mWebView.getEngine().executeScript(method);
        }
    }

    /**
     * Builds the JSON argument for the page's appendActivityLog; the time goes as epoch
     * milliseconds and the zone ID is read from the EdgeContext on each call.
     */
    private String createJavaScriptMethod(ActivityLog activityLog) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.append("dateTimestamp", activityLog.getDate().getTime());
        jsonObject.append("timezone", ApplicationContext.get(EdgeContext.class).getTimeZone().getID());
        jsonObject.append("message", activityLog.getLog());
        jsonObject.append("timeFormat", "HH:mm:ss A");
        return jsonObject.toString();
    }

    private String createJavaScriptMethod(TextMessage textMessage) {
        String method;
        // A message whose source endpoint equals the local endpoint ID is shown as sent, any other
        // as received; getSourceEndpointId must be non-null or equals throws.
        if (textMessage.getSourceEndpointId().equals(mEdgeContext.getEndpointId())) {
            method = "appendSentMessage(" + messageToJson(textMessage) + ")";
        } else {
            method = "appendReceivedMessage(" + messageToJson(textMessage) + ")";
        }
        return method;
    }

    private String messageToJson(TextMessage textMessage) {
        JSONObject jsonObject = new JSONObject();
        // The display name joins agency and endpoint name, e.g. agency A and endpoint B give "A:
        // B".
        jsonObject.append("endpointName", textMessage.getSourceAgency() + ": " + textMessage.getSourceEndpointName());
        jsonObject.append("dateTimestamp", textMessage.getTimestamp().getTime());
        jsonObject.append("timezone", ApplicationContext.get(EdgeContext.class).getTimeZone().getID());
        jsonObject.append("message", textMessage.getMessage());
        jsonObject.append("timeFormat", "HH:mm A");
        return jsonObject.toString();
    }

    /**
     * Runs every pending script in order. If one throws, mIsLoaded stays false and the whole list,
     * including scripts queued in the meantime, runs again from the start on the next try.
     * Attempts 1 to 29 can run; after the 29th failure the counter reaches 30 and only the
     * critical error is logged.
     */
    private void initialLoad() {
        try {
            for (String method : mInitialMethodHolder) {
                mWebView.getEngine().executeScript(method);
            }
            mIsLoaded = true;
            LOGGER.debug("Initial message web view load success on: " + mInitialRetry);
        } catch (Exception ex) {
            LOGGER.error("Initial message web view load failed... trying again: " + mInitialRetry);
            mInitialRetry++;
            if (mInitialRetry < 30) {
                // Each retry is a fresh call scheduled through UiRunner.runLater with a delay
                // argument of 500.
                UiRunner.runLater(this::initialLoad, 500);
            } else {
                LOGGER.error("[Critical]: was unable to load message state after 15 secs");
            }
        }
    }

    private void setContextMenu() {
        // The WebView's own menu is turned off so only the menu built below appears.
        mWebView.setContextMenuEnabled(false);
        mWebView.setOnMouseClicked(mouseEvent -> {
            // A click with any button first hides a menu that is still open.
            if (mPreviousContextMenu != null) {
                mPreviousContextMenu.hide();
            }
            if (mouseEvent.getButton() == MouseButton.SECONDARY) {
                // A new menu is built on each right-click and replaces the stored one.
                mPreviousContextMenu = new ContextMenu();
                MenuItem copyItem = new MenuItem();
                copyItem.textProperty().bind(I18N.createStringBinding("menu_copy"));
                copyItem.setOnAction(action -> {
                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    ClipboardContent content = new ClipboardContent();
                    // The text is read from the page when Copy is chosen, not when the menu
                    // opened.
                    content.putString(getSelection());
                    clipboard.setContent(content);
                });
                mPreviousContextMenu.getItems().add(copyItem);
                mPreviousContextMenu.show(mWebView, mouseEvent.getScreenX(), mouseEvent.getScreenY());
            }
        });
    }

    private String getSelection() {
        // executeScript hands a JS string back as a Java String, which this cast relies on.
        return (String) mWebView.getEngine().executeScript("window.getSelection().toString()");
    }
}
