/*
 * Shows one collaboration's activity log in a WebView placed inside an FXML VBox. create loads the
 * layout, which runs initialize: it registers on the event bus, builds the MessageWebView and
 * defers creating the WebView. setup then records the collaboration id and marks it as viewed in
 * the event handler. Subscribed time-zone and activity-log events are forwarded to the
 * MessageWebView through FxUtils.runLater. dispose unregisters from the bus, removes the viewed
 * mark and clears the MessageWebView.
 */
package net.dalnovan.iws.ui.element.incident.event;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.TimeZoneChangedEvent;
import net.dalnovan.iws.events.ActivityLogEvent;
import net.dalnovan.iws.ui.components.messages.MessageWebView;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.ExpandBarContentController;
import net.dalnovan.iws.ui.FxUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class ListActivityController implements ExpandBarContentController {
    private static final Logger LOGGER = LogManager.getLogger(ListActivityController.class);

    /**
     * load() runs initialize before setup is called, so mContext already exists when setup uses
     * it. The result pairs the loaded root with its controller.
     */
    public static Pair2<Parent, ListActivityController> create(Collaboration collaboration) throws IOException {
        var resource = "/layout/incident/event_log/list_activity.fxml";
        FXMLLoader fxmlLoader = new FXMLLoader(ListActivityController.class.getResource(resource));
        Parent listActivityContent = fxmlLoader.load();

        ListActivityController controller = fxmlLoader.getController();
        controller.setup(collaboration);

        Pair2<Parent, ListActivityController> pair = new Pair2<>(listActivityContent, controller);
        return pair;
    }

    @FXML
    private VBox listActivityRoot;
    /**
     * Package-private so NewMessageTextListener can push locale changes into it.
     */
    MessageWebView mMessageWebView;
    private ApplicationContext mContext;
    private WebView mWebView;
    private String mCollabUuid;

    @FXML
    private void initialize() {
        // initializing members
        mContext = ApplicationContext.getInstance();
        // Registration happens before setup, so activity events arriving in between do not match
        // the not-yet-set collaboration id and are dropped.
        mContext.register(this);
        mMessageWebView = new MessageWebView(mContext.getWorldUuid2());

        listActivityRoot.widthProperty().addListener(new WidthChangeListener());

        mMessageWebView.setNewMessageText(LocaleManager.formatMessage("label_new_activity"));
        // The new-message text is formatted once now, and later locale changes reach the
        // MessageWebView through the listener.
        LocaleManager.bindMessage("label_new_activity").addListener(new NewMessageTextListener(this));

        // UI-initializes
        FxUtils.runLater(() -> {
            // creating a web view to show activity logs
            mWebView = new WebView();
            // The WebView grows vertically to fill listActivityRoot and uses computed preferred
            // sizes.
            VBox.setVgrow(mWebView, Priority.ALWAYS);
            mWebView.setPrefWidth(Region.USE_COMPUTED_SIZE);
            mWebView.setPrefHeight(Region.USE_COMPUTED_SIZE);
            listActivityRoot.getChildren().add(mWebView);

            // mMessageWebView receives its WebView only when this deferred block runs, not during
            // initialize itself.
            mMessageWebView.setWebView(mWebView);
        });
    }

    /**
     * @param collaboration the collaboration for this activity
     */
    private void setup(Collaboration collaboration) {
        // setting up members
        mCollabUuid = collaboration.getUuid();
        // Marks the id as viewed; dispose removes the same id, so setup must have run before
        // dispose.
        mContext.getEventHandler().addViewedCollaboration(mCollabUuid);
    }

    @Override
    public void dispose() {
        mContext.unregister(this);

        // unregistering collab uuid to indicate that we are no longer viewing an incident
        mContext.getEventHandler().removeViewedCollaboration(mCollabUuid);

        // Clears the web view content after the bus and viewed-id bookkeeping are released.
        mMessageWebView.clear();
    }

    /**
     * event handler to update timezone of displayed log.
     *
     * @param event event that was fired with a new timezone
     */
    @Subscribe
    public void onTimeZoneEvent(TimeZoneChangedEvent event) {
        // The new time zone is applied inside a task deferred through FxUtils.runLater.
        FxUtils.runLater(() -> mMessageWebView.updateTimeZone(event.getTimeZone()));
    }

    /**
     * Disabling has no effect on the activity view.
     */
    @Override
    public void setDisabled(boolean disabled) {

    }

    @Subscribe
    public void onActivityLog(ActivityLogEvent event) {
        // we have activity for current collab uuid
        if (event.getCollaborationUuid().equals(mCollabUuid)) {
            // Appending is deferred through FxUtils.runLater; events for other collaborations
            // never reach the MessageWebView.
            FxUtils.runLater(() -> mMessageWebView.appendActivityLogs(event));
        }
    }

}
