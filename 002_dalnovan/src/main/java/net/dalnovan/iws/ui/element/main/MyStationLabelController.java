/*
 * Shows this endpoint's own identity as "organization: label" beside a localized "my station"
 * caption. On initialize it registers for events, caches its own uuid and fills the label if the
 * identity manager already returns an entity. After that, identity and entity events for that uuid
 * refresh the label. An identity PUBLISH push for the same uuid triggers a new fetch. Logout or
 * app quit unregisters it.
 */
package net.dalnovan.iws.ui.element.main;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.GetIdentityEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.AppQuittingEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;

import org.greenrobot.eventbus.Subscribe;

public class MyStationLabelController {

    @FXML private Label myStationLabel;
    @FXML private Label endpointLabel;

    private ApplicationContext mContext;
    private String             mMyUuid;

    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        mContext.register(this);
        myStationLabel.textProperty().bind(LocaleManager.bindMessage("label_my_station"));
        // Cached once. Every handler compares incoming uuids against this value.
        mMyUuid = mContext.getMyUuid();
        EntityResponse entity;
        // A null entity leaves the endpoint label unset until a matching event arrives.
        if ((entity = mContext.getClientSession().getIdentityManager().getEntity(mMyUuid)) != null) {
            entity.getIdentity().ifPresent(this::updateIdentityLabel);
        }
    }

    private void updateIdentityLabel(Identity identity) {
        // Queued through FxUtils.runLater because callers include event handlers as well as
        // initialize.
        FxUtils.runLater(() -> {
            StringBuilder builder = new StringBuilder();
            // Without an organization only the label shows, e.g. "Desk 3". With an organization of
            // "Ops" it reads "Ops: Desk 3".
            if (identity.getOrganization() != null) {
                builder.append(identity.getOrganization()).append(": ");
            }
            builder.append(identity.getLabel());
            endpointLabel.setText(builder.toString());
        });
    }

    @Subscribe
    public void onGetIdentity(GetIdentityEvent event) {
        if (!event.hasError() && event.getIdentity().getUuid().equals(mMyUuid)) {
            updateIdentityLabel(event.getIdentity());
        }
    }

    /** The getEntity calls below finish with this event, not with GetIdentityEvent. */
    @Subscribe
    public void onGetEntity(GetEntityEvent event) {
        // Responses that carry an error, are null or belong to another uuid are ignored.
        if (!event.hasError() && event.getResponse() != null && mMyUuid.equals(event.getResponse().getUuid())) {
            event.getResponse().getIdentity().ifPresent(this::updateIdentityLabel);
        }
    }

    @Subscribe
    public void onPushNotification(PushNotificationEvent event) {
        PushNotification pushNotification;
        // Notifications of any other category are ignored.
        if ((pushNotification = event.getPushNotification()).getCategory() == PushCategory.IDENTITY) {
            // Only PUBLISH for this endpoint's own uuid counts. The identity is then fetched again
            // through the identity manager, not taken from the notification; onGetEntity shows it
            // (the cached one is the old identity and could overwrite the fresh one).
            if (pushNotification.getAction() == PushAction.PUBLISH && mMyUuid.equals(pushNotification.getDetails().getEntityUuid())) {
                // The return value is not used here. The refreshed identity reaches the label
                // through the event handlers.
                mContext.getClientSession().getIdentityManager().getEntity(mMyUuid);
            }
        }
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        mContext.unregister(this);
    }

    @Subscribe
    public void onShutdown(AppQuittingEvent event) {
        mContext.unregister(this);
    }

}
