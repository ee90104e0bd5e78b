/*
 * Serves the map views: it picks the map page URL, counts attention requests per collaboration,
 * and turns map actions into EventBus events for the UI. Attention counting and the sound timer
 * share the instance lock, so playSound, getAttentionCount and clearAttention see a consistent
 * map. The remaining methods only post events and keep no state.
 */
package net.dalnovan.iws.app;

import java.util.HashMap;
import java.util.Map;

import net.dalnovan.client.audio.SoundPlayer;
import net.dalnovan.client.audio.SoundPlayerFactory;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.core.events.MapUserMessageEvent;
import net.dalnovan.iws.core.events.RefreshMapDataEvent;
import net.dalnovan.iws.events.MapAttentionEvent;
import net.dalnovan.iws.events.RequestMapTabEvent;
import net.dalnovan.iws.events.ZoomToEndpointEvent;
import net.dalnovan.iws.preferences.PreferenceStore;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * Requests coming from the maps: the map URL to load, attention requests per collaboration map,
 * user messages, and showing a collaboration map or an endpoint.
 */
public final class PresenceManager {
    private static final Logger LOGGER = LogManager.getLogger(PresenceManager.class);

    /** Used when neither the settings nor the organization name a map page. */
    private static final String DEFAULT_MAP_URL = "https://maphost.example/map/gmaplayer.html";

    /** Attention requests within this window of the last one do not sound again. */
    private static final long NOTIFY_SOUND_WINDOW_MS = 3000;

    private final ApplicationContext session;
    private final PreferenceStore preferences;
    private final EventBus eventBus;
    /**
     * Attention requests not yet cleared, by collaboration uuid; a missing key means zero.
     */
    private final Map<String, Integer> unseenAttention = new HashMap<>();
    /**
     * Time of the last alert in epoch milliseconds; it starts at 0, so the first request always
     * sounds.
     */
    private long lastSound;

    public PresenceManager(ApplicationContext session, PreferenceStore preferences, EventBus eventBus) {
        this.session = session;
        this.preferences = preferences;
        this.eventBus = eventBus;
    }

    /**
     * The map page: the configured map.web.url if set, else the organization's map URL, else the
     * default page.
     */
    public String getMapUrl() {
        // A non-blank stored path wins; a blank or null value falls through to the organization
        // lookup.
        String url = preferences.getDataPath();
        if (!StringUtils.isBlank(url)) {
            return url;
        }
        ClientSession clientSession = session.getActiveClientSession();
        if (clientSession != null) {
            // Only an active session is asked, and the organization must exist and carry a map
            // URL.
            Organization org = clientSession.getOrganizationManager().getMine(DeliveryType.WEB_SOCKETS);
            if (org != null && org.getMapUrl().isPresent()) {
                return org.getMapUrl().get();
            }
        }
        return DEFAULT_MAP_URL;
    }

    /**
     * A map asks for the user's attention for the given collaboration: counts it, sounds the alert
     * (at most once per window) and lets the map buttons and tabs blink.
     */
    public synchronized void playSound(String collaborationUuid) {
        // merge starts a new key at 1 and adds 1 otherwise, so three calls give a count of 3.
        unseenAttention.merge(collaborationUuid, 1, Integer::sum);

        long now = System.currentTimeMillis();
        // With the 3000 ms window, a request 2000 ms after the last alert stays silent, while one
        // 3500 ms after plays, since lastSound < now - 3000.
        if (lastSound < now - NOTIFY_SOUND_WINDOW_MS) {
            // A new player is created for each alert.
            SoundPlayer player = SoundPlayerFactory.create();
            player.startPlaying(SoundEffect.AUDIO_MOTO_SOUND.getUrl(), false);
            lastSound = now;
        }
        // The attention event is posted on every request, even when the sound was skipped.
        eventBus.post(new MapAttentionEvent(collaborationUuid, true));
    }

    public synchronized int getAttentionCount(String collaborationUuid) {
        return unseenAttention.getOrDefault(collaborationUuid, 0);
    }

    /**
     * The user has seen the map of the collaboration; its attention requests are cleared.
     */
    public synchronized void clearAttention(String collaborationUuid) {
        // The whole count is dropped, so getAttentionCount reads 0 afterwards; the event carries
        // false to end the attention state.
        unseenAttention.remove(collaborationUuid);
        eventBus.post(new MapAttentionEvent(collaborationUuid, false));
    }

    public void showMessage(String sender, String title, String message) {
        // The guard avoids building the string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Map user message from: " + sender);
        }
        // The event takes its arguments in the order title, message, sender, unlike this method's
        // parameters.
        eventBus.post(new MapUserMessageEvent(title, message, sender));
    }

    public void refresh() {
        eventBus.post(new RefreshMapDataEvent());
    }

    public void showMap(Collaboration collaboration) {
        eventBus.post(new RequestMapTabEvent(collaboration));
    }

    public void zoomToEndpoint(String endpointId) {
        eventBus.post(new ZoomToEndpointEvent(endpointId));
    }
}
