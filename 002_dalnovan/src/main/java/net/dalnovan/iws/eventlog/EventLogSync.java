/*
 * Turns each viewed collaboration's event datagrams into readable activity lines, posts them as
 * ActivityLogEvent on the event bus and writes timestamped copies to the incident log through
 * MarkerLogger. Tracking starts when addViewedCollaboration creates a CollabState. The state
 * becomes active once its events datagram media is found, either at once or later in onGetMedia,
 * and both maps then point to the same state. Handlers for datagrams, push notifications, entity
 * arrivals and reconnects all lead to writeNewEvents, which resumes after the last datagram
 * already written. Events whose actor or target entity can't be resolved yet hold back output
 * until that entity arrives or a 30-second wait runs out.
 */
package net.dalnovan.iws.eventlog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.util.Pair;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.WebSocketEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.eii.client.ws.StompState;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.ActivityLogEvent;
import net.dalnovan.iws.events.AudioMuteChangedEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.ui.LocaleManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public final class EventLogSync {
    /**
     * Both maps share the same CollabState objects: statesByCollab gets an entry as soon as a
     * collaboration is viewed, statesByMedia only once its events media uuid is known.
     */
    private final Map<String, CollabState> statesByMedia = new ConcurrentHashMap<>();
    private final Map<String, CollabState> statesByCollab = new ConcurrentHashMap<>();
    private final MarkerLogger markerLogger = new MarkerLogger();
    private final ApplicationContext appContext;
    private final EventBus eventBus;
    /**
     * Maps an entity uuid to the time it was first found missing, or to 0 once the 30-second wait
     * has run out; the entry is removed when the entity resolves.
     */
    private final Map<String, Long> entityMissingSince = new ConcurrentHashMap<>();

    public EventLogSync(ApplicationContext appContext, EventBus eventBus) {
        this.appContext = appContext;
        this.eventBus = eventBus;
        this.appContext.register(this);
    }

    /**
     * Starts tracking a collaboration. The state is stored before any check, so onGetMedia can
     * still bind the media later when the session or media isn't ready yet. A repeat call replaces
     * the state, so writing restarts from the first datagram.
     */
    public final void addViewedCollaboration(String collaborationUuid) {
        final CollabState state;

        state = new CollabState(collaborationUuid);
        this.statesByCollab.put(collaborationUuid, state);

        ClientSession session;
        if ((session = this.appContext.getClientSession()) == null || !session.isValid())
            return;

        Media mediaEntry;
        if ((mediaEntry = session.getCollaborationsManager().getEventsDatagramMedia(collaborationUuid)) == null)
            return;

        // Binding the media uuid here also makes onGetMedia ignore this state, because that
        // handler only deals with states still missing a media uuid.
        state.setMediaUuid(mediaEntry.getUuid());
        this.statesByMedia.put(mediaEntry.getUuid(), state);

        // Logging started
        logSessionStart(session, state);

        // Write existing events to log
        writeNewEvents(session, state);
    }

    /**
     * Stops tracking. A stop line is written only for states that had a media uuid bound; unknown
     * uuids are ignored.
     */
    public final void removeViewedCollaboration(String collaborationUuid) {
        CollabState state;
        if ((state = this.statesByCollab.remove(collaborationUuid)) == null ||
            state.getMediaUuid() == null)
            return;

        this.statesByMedia.remove(state.getMediaUuid());
        logSessionStop(state.getCollaborationUuid());
    }

    /**
     * Completes a pending state with the first media of type DATAGRAM and subtype EVENTS, and the
     * break keeps later matching media from rebinding it. Without a session the binding still
     * happens, but no start line or events are written.
     */
    @Subscribe
    public final void onGetMedia(GetCollaborationMediaEvent event) {
        CollabState state;
        if (event.hasError() ||
          (state = this.statesByCollab.get(event.getCollaborationUuid())) == null ||
            state.getMediaUuid() != null)
            return;

        final ClientSession session = this.appContext.getClientSession();

        for (final Media media : event.getMedia()) {
            if (media.getMediaType() == Media.Type.DATAGRAM &&
                media.getSubtype() == Media.Subtype.EVENTS) {
                state.setMediaUuid(media.getUuid());
                this.statesByMedia.put(media.getUuid(), state);
                if (session != null) {
                    logSessionStart(session, state);
                    writeNewEvents(session, state);
                }
                break;
            }
        }
    }

    /**
     * When an entity that resolveEntityLabel marked missing arrives, including one already past
     * the timeout, the mark is cleared and writeNewEvents reruns for every bound state. Output
     * held back by shouldSkipDatagram then resumes where each state stopped.
     */
    @Subscribe
    public final void onEntity(GetEntityEvent event) {
        // A previously unresolved entity has arrived; retry the pending events
        if (!event.hasError() && this.entityMissingSince.containsKey(event.getResponse().getUuid())) {
            this.entityMissingSince.remove(event.getResponse().getUuid());
            ClientSession session;
            if ((session = this.appContext.getClientSession()) == null)
                return;

            for (final CollabState state : this.statesByMedia.values())
                writeNewEvents(session, state);
        }
    }

    /**
     * New events datagrams for a tracked collaboration are written from where its state last
     * stopped; states without a media uuid also pass this check.
     */
    @Subscribe
    public final void onDatagrams(GetDatagramsEvent event) {
        if (event.hasError() ||
            event.getSubtype() != Media.Subtype.EVENTS ||
            !this.statesByCollab.containsKey(event.getCollaborationUuid()))
            return;

        final CollabState state;
        state = this.statesByCollab.get(event.getCollaborationUuid());

        ClientSession session;
        if ((session = this.appContext.getClientSession()) == null)
            return;

        writeNewEvents(session, state);
    }

    /**
     * A media item added to a tracked events media triggers a write. When the user's own identity
     * is unpublished, a stop line goes to every collaboration returned by getMyCollaborations,
     * whether it is tracked here or not.
     */
    @Subscribe
    public final void onPushNotification(PushNotificationEvent event) {
        final PushNotification pushNotification;
        pushNotification = event.getPushNotification();

        ClientSession session;
        if ((session = this.appContext.getClientSession()) == null)
            return;

        if (pushNotification.getCategory() == PushCategory.COLLAB_MEDIA &&
            pushNotification.getAction() == PushAction.ADD &&
            this.statesByMedia.containsKey(pushNotification.getDetails().getMediaUuid())) {
            this.writeNewEvents(session, this.statesByMedia.get(
                pushNotification.getDetails().getMediaUuid()));
        } else if (pushNotification.getCategory() == PushCategory.IDENTITY &&
            pushNotification.getAction() == PushAction.UNPUBLISH &&
            pushNotification.getDetails().getEntityUuid().equals(session.getUserUuid())) {
            // Own identity unpublished
            for (final Collaboration myCollab : session
                .getCollaborationsManager().getMyCollaborations()) {
                this.logSessionStop(myCollab.getUuid());
            }
        }
    }

    /**
     * Acts only when the STOMP connection reaches OPENED, and does its work on a separate thread.
     * If the gap was longer than 90 seconds, each of the user's web-socket collaborations first
     * gets a lapse line; then the event log items of every collaboration are requested again.
     */
    @Subscribe
    public final void onWebSocket(WebSocketEvent event) {
        if (event.getStompEvent().getStompState() != StompState.OPENED)
            return;

        ClientSession session;
        if ((session = this.appContext.getClientSession()) == null)
            return;

        new Thread(() -> {
            final CollaborationsManager collaborationsManager;
            collaborationsManager = session.getCollaborationsManager();

            List<Collaboration> collaborations;
            collaborations = collaborationsManager
                .getMyCollaborations(DeliveryType.WEB_SOCKETS);

            if (event.getDisconnectedSpanSeconds() > 90) {
                for (final Collaboration collab : collaborations) {
                    final String logEntry = LocaleManager.formatMessage(
                        "activity_log_lapse", event.getDisconnectedSpanSeconds());
                    final String collabUuid = collab.getUuid();
                    final ActivityLogEvent logEvent = new ActivityLogEvent(collabUuid);
                    final long timestamp = System.currentTimeMillis();

                    logEvent.addEntry(timestamp, logEntry);
                    this.eventBus.post(logEvent);

                    // Write to the incident log
                    final SimpleDateFormat format = new SimpleDateFormat(
                        "[yyyy-MM-dd HH:mm:ss.SSS] ");
                    // Each pass builds its own SimpleDateFormat, because the class keeps mutable
                    // state and these writes run on background threads.
                    this.markerLogger.logMarked(collabUuid,
                        format.format(timestamp) + logEntry);
                }
            }

            // Refresh the event log of each collaboration
            for (final Collaboration collab : collaborations) {
                collaborationsManager.getEventLogItems(collab.getUuid());
            }
        }, "EventLogReconnectedThread").start();
    }

    /**
     * Logs a received audio start or stop for the sending entity; nothing is written when that
     * entity or its identity is unknown.
     */
    @Subscribe
    public final void onAudioRx(AudioReceivedEvent event) {
        final EntityResponse entity;
        if ((entity = this.appContext.getClientSession()
            .getIdentityManager().getEntity(event.getEntityUuid())) == null)
            return;

        entity.getIdentity().ifPresent(
            identity -> logAudioEvent(identity, event.getMedia(), event.isStarted()));
    }

    /**
     * Logs the user's own transmit start or stop, using the entity found through getWorldUuid2; an
     * unknown entity or identity is skipped.
     */
    @Subscribe
    public final void onAudioTx(AudioMuteChangedEvent event) {
        final EntityResponse entity;
        if ((entity = this.appContext.getClientSession()
            .getIdentityManager().getEntity(this.appContext.getWorldUuid2())) == null)
            return;

        entity.getIdentity().ifPresent(
            identity -> logAudioEvent(identity, event.getMedia(), event.isStarted()));
    }

    /**
     * Writes the datagrams that follow the state's last written one. The scan runs from the end to
     * find that datagram; if it is absent or nothing was written yet, indexAt stays -1 and output
     * starts at the first item. For events [A,B,C,D] with last B, indexAt is 1, so C and D are
     * written.
     */
    private void writeNewEvents(ClientSession session, CollabState state) {
        final List<Datagram> events;
        events = session.getCollaborationsManager().getEventLogItems(state.getCollaborationUuid());
        if (events.isEmpty())
            return;

        int indexAt = -1;
        if (state.getLastDatagram() != null) {
            for (int ii = events.size() - 1; ii >= 0; ii--) {
                if (state.getLastDatagram().getUuid().equals(events.get(ii).getUuid())) {
                    indexAt = ii;
                    break;
                }
            }
        }

        final ActivityLogEvent logEvent;
        logEvent = new ActivityLogEvent(state.getCollaborationUuid());
        for (int ii = (indexAt + 1); ii < events.size(); ii++) {
            final Datagram item;
            item = events.get(ii);

            // Stopping rather than skipping keeps the order: lastDatagram is not advanced past an
            // unresolved event, so a later call resumes there once its entity arrives or times
            // out.
            if (shouldSkipDatagram(session, item))
                break;

            // The state advances item by item, so a stop partway leaves it at the last item
            // actually added.
            state.setLastDatagram(item);
            final String logEntry;
            logEntry = translateLogContent(item.getContent(), state.getCollaborationUuid());
            logEvent.addEntry(item.getCreateTimestamp(), logEntry);
        }

        final List<Pair<Long, String>> logLines;
        // Posting and incident writing run on a new thread, and only when at least one entry was
        // built; the state was already advanced above on the caller's thread.
        if (!((logLines = logEvent.getEntries()).isEmpty())) {
            new Thread(() -> {
                this.eventBus.post(logEvent);

                // Write to the incident log
                final SimpleDateFormat format = new SimpleDateFormat(
                    "[yyyy-MM-dd HH:mm:ss.SSS] ");
                // Each incident line carries its datagram's own create timestamp as a bracketed
                // prefix.
                logLines.forEach(logLine -> this.markerLogger.logMarked(
                    state.getCollaborationUuid(), format.format(logLine.getKey()) + logLine.getValue()));
            }, "EventLogWriteThread").start();
        }
    }

    /**
     * Returns true when the datagram's actor, if present, or its target, when targetType is
     * entity, can't be resolved yet. As a side effect, resolveEntityLabel records the miss, which
     * starts the 30-second wait and lets onEntity retry.
     */
    private boolean shouldSkipDatagram(ClientSession session, Datagram datagram) {
        // Ensure Actor/Target entity UUIDs are Resolvable to Identity UUIDs

        JSONObject json;
        final String actor;
        json = new JSONObject(datagram.getContent());
        if (!(actor = json.optString("actor")).isEmpty() &&
            resolveEntityLabel(session, actor) == null)
            return true;

        final String targetType;
        if ((targetType = json.optString("targetType")).equals("entity"))
            return resolveEntityLabel(session, json.getString("target")) == null;

        return false;
    }

    /**
     * Returns a display label, null while the entity is still awaited, or the raw uuid once the
     * wait is over. Example: the first miss at 1000 ms records 1000 and returns null, a call at
     * 20000 returns null, a call at 31000 stores 0 and returns the uuid, and every later miss
     * returns the uuid at once.
     */
    private String resolveEntityLabel(ClientSession session, String entityUuid) {
        final long now = System.currentTimeMillis();

        EntityResponse entity;
        if ((entity = session.getIdentityManager().getEntity(entityUuid)) == null) {
            if (!this.entityMissingSince.containsKey(entityUuid)) {
                this.entityMissingSince.put(entityUuid, now);
                return null;
            }
            // 0 marks an entity that stayed unresolved past the timeout
            final long missingFor;
            if ((missingFor = this.entityMissingSince.get(entityUuid)) == 0)
                return entityUuid;

            if ((now - missingFor) >= 30000) { // 30sec
                this.entityMissingSince.put(entityUuid, 0L);
                return entityUuid;
            }
            return null;
        } else {
            // A resolved entity clears its mark, so a later miss starts a fresh wait.
            this.entityMissingSince.remove(entityUuid);
        }

        // An identity yields organization:label; without one, the entity's own label is used.
        Identity identity;
        return (identity = entity.getIdentity().orElse(null)) == null ? entity.getEntityLabel() :
            identity.getOrganization() + ":" + identity.getLabel();
    }

    /**
     * Turns the JSON datagram into a localized line by mapping its action to a resource key,
     * filled with the target name and then the actor name. Without a session, or for an action not
     * listed, the raw JSON is returned.
     */
    private String translateLogContent(final String datagram, final String collaborationUuid) {
        ClientSession session;
        if ((session = ApplicationContext.getInstance().getClientSession()) == null)
            return datagram;

        final CollaborationsManager collaborationsManager;
        collaborationsManager = session.getCollaborationsManager();

        JSONObject json;
        json = new JSONObject(datagram);

        final String action = json.getString("action");
        final String target = json.getString("target");
        final String actor = json.optString("actor");
        final String targetType = json.getString("targetType");
        String targetName = json.optString("targetName");

        // Translate Entity UUID to Label
        if (targetType.equals("entity"))
            targetName = resolveEntityLabel(session, target);
        else if (targetName.isEmpty()) {
            // A non-entity target without a targetName uses the media label from this
            // collaboration, or the raw target if no media item is found.
            final Media mediaEntry;
            if ((mediaEntry = collaborationsManager.getMediaItem(collaborationUuid, target)) == null)
                targetName = target;
            else
                targetName = mediaEntry.getLabel();
        }

        // An empty actor stays empty; otherwise it resolves like an entity target and may come
        // back null or as the raw uuid.
        String actorName = actor;
        if (!actor.isEmpty()) {
            actorName = resolveEntityLabel(session, actor);
        }

        // member_removed becomes the member-left message when target equals actor; every other
        // listed action maps to exactly one key.
        String resourceName = null;
        if (action.equals("invite_issued"))
            resourceName = "incident_activity_log_member_invited";
        else if (action.equals("invite_accepted"))
            resourceName = "incident_activity_log_member_accepted";
        else if (action.equals("invite_declined"))
            resourceName = "incident_activity_log_member_declined";
        else if (action.equals("invite_revoked"))
            resourceName = "incident_activity_log_member_revoked";
        else if (action.equals("member_added"))
            resourceName = "incident_activity_log_member_added";
        else if (action.equals("member_removed"))
            resourceName = target.equals(actor) ? "incident_activity_log_member_left" :
                "incident_activity_log_member_removed";
        else if (action.equals("file_shared"))
            resourceName = "incident_activity_log_file_added";
        else if (action.equals("file_unshared"))
            resourceName = "incident_activity_log_file_removed";
        else if (action.equals("video_shared"))
            resourceName = "incident_activity_log_video_shared";
        else if (action.equals("video_unshared"))
            resourceName = "incident_activity_log_video_removed";
        else if (action.equals("text_shared"))
            resourceName = "incident_activity_log_text_message";

        if (resourceName != null) {
            return LocaleManager.formatMessage(resourceName, targetName, actorName);
        }

        return datagram;
    }

    /**
     * Only ICOM and RADIO subtypes are logged, labelled ICOM and TX. The line goes to the incident
     * log with no bracketed time prefix and is posted with the current time.
     */
    private void logAudioEvent(final Identity identity,
                               final Media audioMedia,
                               final boolean start) {
        String mediaType = null;
        if (Media.Subtype.ICOM == audioMedia.getSubtype())
            mediaType = "ICOM";
        else if (Media.Subtype.RADIO == audioMedia.getSubtype())
            mediaType = "TX";

        // Skip other media types
        if (mediaType == null)
            return;

        final String resKey;
        resKey = start ? "incident_activity_log_start_audio" : "incident_activity_log_stop_audio";
        final String text = LocaleManager.formatMessage(resKey, mediaType,
            identity.getOrganization(), identity.getLabel());

        // Write to the incident log
        this.markerLogger.logMarked(audioMedia.getCollaborationUuid(), text);

        // Notify subscribers
        final ActivityLogEvent logEvent;
        logEvent = new ActivityLogEvent(audioMedia.getCollaborationUuid());
        logEvent.addEntry(System.currentTimeMillis(), text);
        this.eventBus.post(logEvent);
    }

    /**
     * Writes the start line for the state's collaboration, naming the user's organization and
     * label and the collaboration label. TALKGROUP collaborations use the talkgroup wording and
     * all others the incident one. Nothing is written if the user's entity or identity is
     * unavailable.
     */
    private void logSessionStart(ClientSession session, CollabState state) {
        Collaboration collaboration;
        collaboration = session.getCollaborationsManager()
            .getCollaboration(state.getCollaborationUuid());

        final EntityResponse entityResponse;
        if ((entityResponse = session.getIdentityManager()
            .getEntity(session.getUserUuid())) == null)
            return;

        final Optional<Identity> identitySearch;
        if ((identitySearch = entityResponse.getIdentity()).isEmpty())
            return;
        final Identity identity = identitySearch.get();

        final String resKey;
        resKey = collaboration.getTemplateKey() == CollaborationTemplate.TALKGROUP ?
            "activity_log_start_talkgroup" : "activity_log_start_incident";

        final String text;
        final long timestamp;
        timestamp = System.currentTimeMillis();
        text = LocaleManager.formatMessage(resKey, identity.getOrganization(),
            identity.getLabel(), collaboration.getLabel());

        final SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ");
        this.markerLogger.logMarked(collaboration.getUuid(), format.format(timestamp) + text);
    }

    /**
     * Writes a fixed stop line with a time prefix; the session is checked only to require that one
     * exists.
     */
    private void logSessionStop(String collaborationUuid) {
        ClientSession session;
        if ((session = this.appContext.getClientSession()) == null)
            return;

        final String text;
        final long timestamp;
        timestamp = System.currentTimeMillis();
        text = LocaleManager.formatMessage("activity_log_stop");

        final SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ");
        this.markerLogger.logMarked(collaborationUuid, format.format(timestamp) + text);
    }
}
