/*
 * Turns session-loss signals from the event bus into a single modal alert followed by logout.
 * Repeated invalidation notices, an unpublish or session-transfer push aimed at the current user,
 * and a logout from the comms layer all lead to showAlert. showAlert acts only while sessionActive
 * is true and clears it, so at most one alert and logout happen per LoginEvent. A LoginEvent
 * re-arms it by setting sessionActive and resetting the invalidation count. ClientStatusEvent
 * tracks whether a user was online, so invalidations before any login are ignored.
 */
package net.dalnovan.iws.ui.events;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.stage.Modality;

import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.event.ClientStatusEvent;
import net.dalnovan.eii.client.event.InvalidatedSessionEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.login.ClientAuthUpdatedEvent;
import net.dalnovan.eii.client.event.login.LogoutEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.core.events.LoggedOutEvent;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionExpiryNotifier {

    private final static Logger log = LoggerFactory.getLogger(SessionExpiryNotifier.class);

    private final ApplicationContext client;
    /**
     * Counts invalidation notices since the last login, successful auth update or alert; each of
     * those resets it to zero.
     */
    private final AtomicInteger invalidatedCount = new AtomicInteger(0);
    /**
     * Gate for showAlert: true from a LoginEvent until the first alert or a LoggedOutEvent, so
     * later triggers in the same session are ignored.
     */
    private volatile boolean sessionActive = false;
    private boolean wasLoggedIn = false;

    public SessionExpiryNotifier(ApplicationContext client) {
        this.client = client;
        // Registration is what makes the @Subscribe methods below receive events; nothing is
        // delivered to them before this runs.
        client.register(this);
    }

    @Subscribe
    public void onSessionInvalidated(InvalidatedSessionEvent event) {
        log.debug(String.format("Called: wasLoggedin %b", wasLoggedIn));
        if (wasLoggedIn) {
            // Example: the first and second notices after login give counts 1 and 2, so the alert
            // fires on the second; a ClientAuthUpdatedEvent between them resets the count to 0 and
            // starts it again.
            int count = invalidatedCount.incrementAndGet();
            // Only alert on the second invalidation notice.
            if (count == 2)
                showAlert("message_session_expired");
        }
    }

    // Remembers whether a user was logged in.
    @Subscribe
    public void onClientStatus(ClientStatusEvent event) {
        if (event.getStatus() == Status.ONLINE)
            wasLoggedIn = true;
        else if (event.getStatus() == Status.LOGGED_OFF)
            wasLoggedIn = false;
    }

    @Subscribe
    public void onSessionValidated(ClientAuthUpdatedEvent event) {
        invalidatedCount.set(0);
    }

    @Subscribe
    public void onPushNotification(PushNotificationEvent event) {
        PushNotification pushNotification = event.getPushNotification();
        // Both branches require the push's entity to be the logged-in user. A transfer also
        // requires a different device UUID, compared with StringUtils.equals so a null on either
        // side does not throw.
        if (pushNotification.getCategory() == PushCategory.IDENTITY && pushNotification.getAction() == PushAction.UNPUBLISH) {
            if (pushNotification.getDetails().getEntityUuid().equals(client.getUserUuid())) {
                log.info("Logged out because UNPUBLISH tickle received.");
                showAlert("message_current_user_unpublished");
            }
        } else if (pushNotification.getCategory() == PushCategory.IDENTITY && pushNotification.getAction() == PushAction.SESSION_TRANSFER) {
            // When a session is transferred to a new device, we need to alert
            // other client to that event. Unless it's the current device that
            // caused the change...
            if (pushNotification.getDetails().getEntityUuid().equals(client.getUserUuid())
                    && !StringUtils.equals(pushNotification.getDetails().getDeviceUuid(), client.getClientSession().getClientAuth().getDeviceUuid())) {
                log.info("Session transferred to a new device.");
                showAlert("message_session_transferred");
            }
        }
    }

    @Subscribe
    public void onLoggedIn(LoginEvent event) {
        invalidatedCount.set(0);
        wasLoggedIn = true;
        sessionActive = true;
    }

    @Subscribe
    public void onLoggedOut(LoggedOutEvent event) {
        sessionActive = false;
    }

    @Subscribe
    public void onLogoutFromComms(LogoutEvent event) {
        log.info("Logged out because token could not be refreshed.");
        showAlert("message_session_expired");
    }

    private void showAlert(String messageKey) {
        if (sessionActive) {
            // Cleared before the dialog is scheduled so a second trigger arriving before the FX
            // thread runs cannot queue another alert.
            sessionActive = false;
            invalidatedCount.set(0);
            FxUtils.runLater(() -> {
                MessageDialog alert = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT,
                        Modality.APPLICATION_MODAL);
                alert.setTitleBinding(LocaleManager.bindMessage("title_dalnovan_alert"));
                alert.setMessageBinding(LocaleManager.bindMessage(messageKey));
                alert.showModal();
                // Logout runs on the FX thread only after showModal returns.
                client.logout();
            });
        }
    }
}
