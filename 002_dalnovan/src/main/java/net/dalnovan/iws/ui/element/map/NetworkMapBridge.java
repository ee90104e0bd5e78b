/*
 * Exposes calls from the map page's JavaScript, through JxBrowser, to the application:
 * invitations, help, location sharing, alerts, and transmit and intercom audio control. When the
 * page finishes loading, it hands this bridge to its host and requests presence for the visible
 * area. After that, each viewport change stores new bounds and asks the scheduler to refresh
 * presence, so a burst of map movement triggers one round of requests. The bounds field is written
 * by page calls and read on the scheduler's worker thread. Dialogs, help and volume changes go
 * through FxUtils.runLater rather than running on the calling thread.
 */
package net.dalnovan.iws.ui.element.map;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.stage.Stage;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.eventlog.MapLog;
import net.dalnovan.iws.eventlog.MapLogger;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.dialogs.CollaborationKind;
import net.dalnovan.iws.ui.dialogs.InviteEndpointsDialog;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkMapBridge {

    /**
     * Package visible so the scheduler can log through it.
     */
    static final Logger LOG = LogManager.getLogger(NetworkMapBridge.class);
    private static final MapLog service = MapLogger.getInstance();
    private final MapHost host;
    private final ApplicationContext appServices;
    private final MapBoundScheduler scheduler = new MapBoundScheduler(500);
    private final String collaborationId;
    /**
     * Volatile because page calls write it while the scheduler's worker thread reads it. Each
     * change replaces it with a fresh instance rather than mutating it.
     */
    private volatile ViewportBounds viewBounds;

    /**
     * The map element is kept as the host. collaborationId may be null, in which case no
     * collaboration presence context matches and volume requests are ignored.
     */
    public NetworkMapBridge(MapElement mapElement, String collaborationId) {
        this.host = mapElement;
        this.appServices = ApplicationContext.getInstance();
        viewBounds = new ViewportBounds();
        this.collaborationId = collaborationId;
    }

    @JsAccessible
    public void log(String message) {
        service.log(message);
    }

    @JsAccessible
    public boolean canCreateIncidents() {
        // Without a session the answer is false; otherwise it depends on the incident-creator
        // role.
        var session = ApplicationContext.getInstance().getClientSession();
        var canCreate = false;
        if (session != null) {
            canCreate = session.hasUserRole(TokenId.UserRole.ROLE_INCIDENT_CREATOR);
        }
        return canCreate;
    }

    @JsAccessible
    public void inviteToIncident(String a_collaborationId, JsObject obj) {
        // A blank id or the literal text "null" from the page is treated as no incident, so the
        // endpoints go to a new-incident dialog instead.
        if (!StringUtils.isBlank(a_collaborationId) && !a_collaborationId.equals("null")) {
            final List<String> endpoints = readEndpoints(obj);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Javascript - inviteToIncident() is called: " + a_collaborationId + " - " + endpoints);
            }

            final Stage stage = AppController.getInstance().getMainStage();

            InviteEndpointsDialog dialog = new InviteEndpointsDialog(stage, endpoints, a_collaborationId);
            FxUtils.runLater(dialog::show);
        } else {
            inviteToNewIncident(obj);
        }
    }

    @JsAccessible
    public void inviteToNewIncident(JsObject obj) {
        final List<String> endpoints = readEndpoints(obj);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Javascript - inviteToNewIncident() is called: " + endpoints);
        }

        Stage stage = AppController.getInstance().getMainStage();

        // Endpoints are passed as an array, in the order the page listed them.
        NewIncidentDialog newIncidentDialog = new NewIncidentDialog(stage, CollaborationKind.COLLABORATION, endpoints.toArray(new String[0]));
        FxUtils.runLater(newIncidentDialog::show);
    }

    /**
     * Reads an array-like page object by its index keys "0", "1" and so on, and stops at the first
     * missing key. For ["a", "b"] it returns [a, b]; an empty array gives an empty list. A key
     * that is present but has no value is skipped without ending the scan.
     */
    private static List<String> readEndpoints(final JsObject obj) {
        final List<String> endpoints = new ArrayList<>();
        var index = 0;
        while (obj.hasProperty(Integer.toString(index))) {
            obj.property(Integer.toString(index)).ifPresent(val -> endpoints.add(val.toString()));
            index++;
        }
        return endpoints;
    }

    @JsAccessible
    public void showHelp() {
        LOG.debug("Show help called on network map");
        FxUtils.runLater(() -> HelpOpener.open(HelpPage.NETWORK_MAP));
    }

    @JsAccessible
    public void onFinishedLoading(String msg) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading finished with message: " + msg);
        }
        // The host gets the bridge first; then presence is requested once for the initial view,
        // without waiting for the scheduler.
        host.onMapLoaded(this);
        refreshPresence();
    }

    @JsAccessible
    public void notifyViewBounds(double west, double south, double east, double north) {
        // Bounds are stored at once, so a later refresh reads the newest ones. The refresh itself
        // is debounced, so only the last of several quick moves produces requests.
        viewBounds = new ViewportBounds(west, south, east, north);
        scheduler.schedule(this::refreshPresence);
    }

    public void refreshPresence() {
        ClientSession session = appServices.getClientSession();
        // Does nothing without a valid session, or while the host reports itself inactive.
        if (session != null && session.isValid() && host.isActive()) {
            ViewportBounds bounds = viewBounds;
            // A view with zero width or zero height sends no request.
            if (bounds.getEast() - bounds.getWest() == 0 || bounds.getNorth() - bounds.getSouth() == 0) {
                return;
            }
            // Skip system contexts and collaborations other than this map's own
            List<PresenceContext> presenceContexts = session.getClientAuth().getPresenceGetContextResponse().getPresenceContexts().stream()
                    .filter(context -> {
                        // Context types other than collaboration and system are kept. With a null
                        // collaborationId, no collaboration context is kept, because equals(null)
                        // is false.
                        if (context.getType() == PresenceContext.Type.collaboration) {
                            return context.getUuid().equals(collaborationId);
                        } else if (context.getType() == PresenceContext.Type.system) {
                            return false;
                        }
                        return true;
                    }).collect(Collectors.toList());
            // One viewport presence request is sent per kept context, with the edges in west,
            // south, east, north order.
            presenceContexts.forEach(context -> {
                session.getIdentityManager().getViewportPresence(viewBounds.getWest(), viewBounds.getSouth(),
                        viewBounds.getEast(), viewBounds.getNorth(), context);
            });

        }
    }

    @JsAccessible
    public void sendTextMessage(String id, String message) {
        ClientSession clientSession = appServices.getClientSession();
        clientSession.getCollaborationsManager().postTextMessage(id, message);
    }

    /**
     * In the On and Off pairs, On unmutes and Off mutes the transmit or intercom media for the
     * given id. An id with no such media is ignored.
     */
    @JsAccessible
    public void txOn(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getTxMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setMuted(media.getUri(), false);
        }
    }

    @JsAccessible
    public void txOff(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getTxMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setMuted(media.getUri(), true);
        }
    }

    @JsAccessible
    public void icomOff(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getIcomMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setMuted(media.getUri(), true);
        }
    }

    @JsAccessible
    public void icomOn(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getIcomMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setMuted(media.getUri(), false);
        }
    }

    /**
     * In the mute pairs, On clears hold and Off puts the media on hold, through setOnHold rather
     * than setMuted.
     */
    @JsAccessible
    public void muteIcomOn(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getIcomMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setOnHold(media.getUri(), false);
        }
    }

    @JsAccessible
    public void muteIcomOff(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getIcomMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setOnHold(media.getUri(), true);
        }
    }

    @JsAccessible
    public void muteTxOn(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getTxMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setOnHold(media.getUri(), false);
        }
    }

    @JsAccessible
    public void muteTxOff(String id) {
        Media media = appServices.getClientSession()
                .getCollaborationsManager().getTxMedia(id);
        if (media != null) {
            ((CallController) appServices.getAppServices()).setOnHold(media.getUri(), true);
        }
    }

    /**
     * Wraps the possibly null session, so the select methods quietly do nothing when no session
     * exists.
     */
    private Optional<ClientSession> currentSession() {
        return Optional.ofNullable(appServices.getClientSession());
    }

    /**
     * The select pairs mark the media active or inactive in the call controller, passing the media
     * object itself rather than its URI.
     */
    @JsAccessible
    public void selectTxOn(String id) {
        currentSession().ifPresent(session -> {
            Media media = session.getCollaborationsManager().getTxMedia(id);
            if (media != null) {
                ((CallController) appServices.getAppServices()).setMediaActive(media, true);
            }
        });
    }

    @JsAccessible
    public void selectTxOff(String id) {
        currentSession().ifPresent(session -> {
            Media media = session.getCollaborationsManager().getTxMedia(id);
            if (media != null) {
                ((CallController) appServices.getAppServices()).setMediaActive(media, false);
            }
        });
    }

    @JsAccessible
    public void selectIcomOn(String id) {
        currentSession().ifPresent(session -> {
            Media media = session.getCollaborationsManager().getIcomMedia(id);
            if (media != null) {
                ((CallController) appServices.getAppServices()).setMediaActive(media, true);
            }
        });
    }

    @JsAccessible
    public void selectIcomOff(String id) {
        currentSession().ifPresent(session -> {
            Media media = session.getCollaborationsManager().getIcomMedia(id);
            if (media != null) {
                ((CallController) appServices.getAppServices()).setMediaActive(media, false);
            }
        });
    }

    @JsAccessible
    public void setShareLocation(boolean shareLocation) {
        // Only a change from the current state is logged and applied; repeating the same request
        // does nothing.
        if (appServices.isLocationEnabled() != shareLocation) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Map requested share location: " + shareLocation);
            }
            appServices.setLocationSharing(shareLocation);
        }
    }

    /*
     * Expects an object whose "coordinates" member holds "latitude" and "longitude".
     */
    @JsAccessible
    public void sendCurrentGeoLocation(JsObject obj) {
        // Ignored while location sharing is off. Inside the try, a missing property, a coordinates
        // value that is not an object, or a coordinate that is not a Double throws. The error is
        // logged with the whole object, and no update is sent.
        if (appServices.isLocationEnabled()) {
            try {
                final double latitude;
                final double longitude;
                {
                    final JsObject coords = (JsObject) obj.property("coordinates").get();
                    latitude = (double) coords.property("latitude").get();
                    longitude = (double) coords.property("longitude").get();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Map notifies new Geo Location - " + latitude + "," + longitude);
                }

                // Only latitude and longitude come from the page; the first two arguments are
                // fixed at zero.
                Geolocation geolocation = new Geolocation(0, 0, latitude, longitude);

                appServices.updateGeolocation(geolocation);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Unable to update geo location: " + obj.toString(), e);
                }
            }
        }
    }

    @JsAccessible
    public void requestUserAttention(String actionType) {
        appServices.getCallManager().playSound(actionType);
    }

    @JsAccessible
    public void showMessage(String title, String msg, String msgs) {
        appServices.getCallManager().showMessage(title, msg, msgs);
    }

    @JsAccessible
    public void notifyMapChanges() {
        // Lets the call manager refresh after the page reports map changes.
        appServices.getCallManager().refresh();
    }

    @JsAccessible
    public void setTxIcomVolume(String txIcom, double volume) {
        // Needs this map's own collaboration, since the page names only the stream, not the
        // collaboration.
        if (collaborationId == null)
            return;

        Media media = null;
        // Stream names match case-insensitively, so "tx" and "TX" both pick transmit. Any other
        // name leaves media null, and the call returns.
        if ("ICOM".equalsIgnoreCase(txIcom)) {
            media = appServices.getClientSession().getCollaborationsManager().getIcomMedia(collaborationId);
        } else if ("TX".equalsIgnoreCase(txIcom)) {
            media = appServices.getClientSession().getCollaborationsManager().getTxMedia(collaborationId);
        }
        if (media == null)
            return;

        // A final copy is needed because media is reassigned above, and the lambda can only
        // capture an effectively final variable. The volume is narrowed to float, so 0.5 becomes
        // 0.5f.
        Media _media = media;
        FxUtils.runLater(() -> {
            ((CallController) ApplicationContext.getInstance().getAppServices())
                    .setVolume(_media.getUri(), (float) volume);
        });
    }
}
