/*
 * Translates application events into JavaScript calls on the page's app object, wraps each call in
 * a ScriptCommand and offers it to the shared queue. Endpoint, incident, audio, colour and message
 * data are serialised with org.json and concatenated into the script text. Only requestMapInfo
 * attaches a callback, and that callback stores the returned version in MapVersion. The session
 * context is read only to decide each endpoint's owner flag.
 */
package net.dalnovan.iws.ui.element.map;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

import net.dalnovan.eii.client.QueueRunner;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.AudioMuteChangedEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.ColorStyles;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapBridge
{
    private static final Logger log = LogManager.getLogger(MapBridge.class);
    /**
     * Each public method offers at most one command here; sendTextMessages offers none for an
     * empty list.
     */
    private final QueueRunner<ScriptCommand> queue;
    private final ApplicationContext session;

    MapBridge(QueueRunner<ScriptCommand> queue)
    {
        this.queue = queue;
        this.session = ApplicationContext.getInstance();
    }

    public final void requestMapInfo()
    {
        // If the result is null or has no version property, only a warning is logged and
        // MapVersion keeps its previous value.
        this.queue.offer(ScriptCommand.ofScriptWithCallback("app.getMapInfo()", (result) -> {
            if (result != null && result.property("version").isPresent()) {
                MapVersion.setVersion(result.property("version").get().toString());
            } else {
                log.warn("No map version, possible debug build.");
            }
        }));
    }

    public final void sendMyEndpoint(Identity myID)
    {
        var data = new JSONObject();
        var icon = toEndpointIcon(myID.getAvatar());
        var ep = new JSONObject();
        ep.put("endpointId", myID.getUuid());
        ep.put("agency", myID.getOrganization());
        ep.put("name", myID.getLabel());
        ep.put("iconIndex", icon.getId());
        ep.put("type", icon.getType());
        // Owner is true only when this identity's uuid equals the session's world uuid;
        // StringUtils.equals also returns true when both are null.
        ep.put("owner", StringUtils.equals(myID.getUuid(), this.session.getWorldUuid2()));
        ep.put("isMember", true);
        ep.put("status", "UNKNOWN");
        data.put("endpoint", ep);

        // Only the endpoint object goes into the script; its JSON text is also a valid JavaScript
        // object literal.
        var script = "app.setMyEndpoint(" + ep + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void sendEndpointUpdate(EntityResponse ep, Presence presence, boolean isMember)
    {
        // A presence without a geolocation removes the marker instead of updating it; the uuid is
        // placed inside single quotes.
        final var script = presence.getGeolocation() != null
                ? getMarkerUpdateScript(ep, presence, isMember)
                : "app.removeMarkerById('" + ep.getUuid() + "')";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void addIncident(Collaboration data, List<Media> media, boolean hasRrm, boolean icom) {
        // Members are passed as null, so the incident JSON has no members array.
        final var incident = buildIncidentJson(data, media, null, hasRrm, icom);
        final var script = "app.addIncident(" + incident + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void removeIncident(String incidentId)
    {
        final var script = "app.removeIncident('" + incidentId + "');";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void setIncidents(String selectedCollabId, List<CollaborationDetails> data)
    {
        final var buffer = new StringBuilder();
        // The array is handed to the page as one single-quoted string, not as an array literal.
        buffer.append("app.setIncidents('[");
        var count = 0;
        for (var c : data) {
            // A comma goes before every element except the first; an empty list yields
            // app.setIncidents('[]').
            if (count++ != 0) buffer.append(',');
            // Only the collaboration matching selectedCollabId gets showRadioControl set to true.
            final var hasRrm = c.getCollaboration().getUuid().equals(selectedCollabId);
            // icom is true when any media is an ICOM audio stream; buildIncidentJson stores its
            // negation as isTalkgroup.
            final var icom = c.getMedia().stream().anyMatch(
                    m -> m.getMediaType() == Media.Type.AUDIO_STREAM && m.getSubtype() == Media.Subtype.ICOM);
            // the JSON is embedded in a single-quoted script string literal
            buffer.append(buildIncidentJson(c.getCollaboration(), c.getMedia(), c.getMembers(), hasRrm, icom)
                    .toString().replace("\\", "\\\\").replace("'", "\\'"));
        }
        buffer.append("]')");
        this.queue.offer(ScriptCommand.ofScript(buffer.toString()));
    }

    public final void sendAudioTx(final AudioMuteChangedEvent event, final String incidentUuid, final String audioType)
    {
        var data = new JSONObject();
        // putOpt skips null values, so a null incidentUuid or audioType leaves that key out.
        data.putOpt("incidentNetId", incidentUuid);
        data.putOpt("audioType", audioType);
        data.putOpt("isTransmitting", event.isTransmitting());

        var script = "app.onAudioTx(" + data + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void sendAudioSelected(final String incidentUuid, final String audioType, final boolean isSelected)
    {
        var data = new JSONObject();
        data.put("incidentNetId", incidentUuid);
        data.put("audioType", audioType);
        data.put("isSelected", isSelected);

        var script = "app.audioSelected(" + data + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void sendAudioMute(final String incidentUuid, final String audioType, final boolean isMuted)
    {
        var data = new JSONObject();
        data.put("incidentNetId", incidentUuid);
        data.put("audioType", audioType);
        data.put("isMuted", isMuted);

        var script = "app.audioMute(" + data + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void sendAudioRx(final AudioReceivedEvent event, final String incidentUuid, final String audioType)
    {
        var data = new JSONObject();
        data.put("incidentNetId", incidentUuid);
        data.put("audioType", audioType);
        data.put("isTransmitting", event.isTransmitting());
        data.put("endpointId", event.getEndpointId());

        var script = "app.onAudioRx(" + data + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void sendIncidentColor(final String incidentUuid, final RgbColor incidentColor)
    {
        // Color.rgb throws IllegalArgumentException for components outside 0 to 255.
        var hexIncidentColor = ColorStyles.toHex(Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue()));
        var data = new JSONObject();
        data.putOpt("incidentNetId", incidentUuid);
        data.putOpt("hexIncidentColor", hexIncidentColor);

        var script = "app.incidentColor(" + data + ");";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void sendTextMessages(String incidentNetId, List<MessageRecord> messages)
    {
        // One object per record, all tagged with the same incidentNetId.
        var data = new JSONArray();

        for (var record : messages) {
            var textMessage = new JSONObject();
            textMessage.putOpt("incidentNetId", incidentNetId);
            textMessage.putOpt("message", record.getDatagram().getContent());
            textMessage.putOpt("sourceAgency", record.getIdentity().getOrganization());
            textMessage.putOpt("sourceEndpointId", record.getIdentity().getUuid());
            textMessage.putOpt("sourceEndpointName", record.getIdentity().getLabel());
            textMessage.putOpt("timestamp", new Date(record.getDatagram().getCreateTimestamp()));

            data.put(textMessage);
        }

        // An empty message list sends no script at all.
        if (data.length() > 0) {
            var script = "app.addTextMessages(" + data + ")";
            this.queue.offer(ScriptCommand.ofScript(script));
        }
    }

    public final void zoomToEndpoint(String endpointId, int zoomLevel)
    {
        final var script = "app.zoomToEP('" + endpointId + "', " + 9 + ")";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void requestGeoLocation()
    {
        // No callback is attached; the command only asks the page for a location.
        this.queue.offer(ScriptCommand.ofScript("app.getCurrentGeoLocation();"));
    }

    public final void shareLocation(boolean flag)
    {
        // Concatenating a boolean gives true or false, which are JavaScript literals.
        final var script = "app.shareLocation(" + flag + ")";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void setBigDataUrl(String url)
    {
        final String script = "app.setDalnovanBigDataUrl('" + url + "')";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void setRrmDetails(Map<String, String> details)
    {
        final var  rrmBggInfo = new JSONObject();
        // Each map entry becomes a property of the object; an empty map gives {}.
        for (var d : details.entrySet()) {
            rrmBggInfo.put(d.getKey(), d.getValue());
        }
        final var script = "app.setRrmDetails(" + rrmBggInfo+ ")";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void setAuthToken(String jwt)
    {
        final var script = "app.setAuthToken('" + jwt + "')";
        this.queue.offer(ScriptCommand.ofScript(script));
    }

    public final void reloadMap()
    {
        this.queue.offer(ScriptCommand.ofScript("app.reloadMapDatas()"));
    }

    public final void requestTxIcomVolume(String incidentUuid, double volume)
    {
        // The double is written with Double.toString, so 1 becomes "1.0" and 0.5 becomes "0.5",
        // both valid JavaScript numbers.
        this.queue.offer(ScriptCommand.ofScript("app.getTxIcomVolume('" + incidentUuid + "', " + volume + ")"));
    }

    /**
     * Latitude and longitude are added only when the collaboration has a geolocation, rrmStream
     * only when a media list is given and holds an RRM entry, and members only when a member list
     * is given.
     */
    private static JSONObject buildIncidentJson(Collaboration c, List<Media> media, List<Member> members, boolean hasRrm, boolean icom)
    {
        final var incident = new JSONObject();
        incident.put("incidentNetId", c.getUuid());
        incident.put("creator", c.getCreator());
        incident.put("name", c.getLabel());
        incident.put("isTalkgroup", !icom);
        incident.put("showRadioControl", hasRrm);
        if (c.getGeoLocation() != null) {
            incident.put("latitude", c.getGeoLocation().getLatitude());
            incident.put("longitude", c.getGeoLocation().getLongitude());
        }
        if (media != null) {
            // Only the first MQTT media of subtype RRM is used; any later ones are ignored.
            var rrm = media.stream()
                    .filter(m -> m.getMediaType() == Media.Type.MQTT && m.getSubtype() == Media.Subtype.RRM)
                    .findFirst();
            if (rrm.isPresent()) {
                incident.put("rrmStream", rrm.get().getUri());
            }
        }
        // Each member contributes only its uuid, as an object with a single endpointId key.
        if (members != null) {
            final var endpoints = new JSONArray();
            for (var m : members) {
                final var ep = new JSONObject();
                ep.put("endpointId", m.getUuid());
                endpoints.put(ep);
            }
            incident.put("members", endpoints);
        }
        return incident;
    }

    private static EndpointIcon toEndpointIcon(String avatar)
    {
        var type = "IWS";
        var id = "000";
        if (avatar != null && avatar.startsWith("res://")) {
            final var av = avatar.substring(6);
            if (av.startsWith("rnic")) {
                type = "CHAN";
                id = av.substring(4);
            } else if (av.startsWith("iws")) {
                type = "IWS";
                id = av.substring(3);
            }
        }
        return new EndpointIcon(type, id);
    }

    /**
     * Called only when the presence has a geolocation. It throws IllegalArgumentException when the
     * response carries no identity. The name comes from the entity label rather than from the
     * identity.
     */
    private String getMarkerUpdateScript(EntityResponse ep, Presence presence, boolean isMember)
    {
        var geolocation = presence.getGeolocation();
        var identity = ep.getIdentity()
                .orElseThrow(() -> new IllegalArgumentException("Identity must not be null"));
        var data = new JSONObject();
        var icon = toEndpointIcon(identity.getAvatar());
        var endpoint = new JSONObject();
        endpoint.put("endpointId", ep.getUuid());
        endpoint.put("agency", identity.getOrganization());
        endpoint.put("name", ep.getEntityLabel());
        endpoint.put("iconIndex", icon.getId());
        endpoint.put("type", icon.getType());
        endpoint.put("owner", StringUtils.equals(ep.getUuid(), this.session.getWorldUuid2()));
        endpoint.put("isMember", isMember);
        endpoint.put("status", "UNKNOWN");
        endpoint.put("latitude", geolocation.getLatitude());
        endpoint.put("longitude", geolocation.getLongitude());
        data.put("endpoint", endpoint);

        // Only the endpoint object is serialised into the call.
        return "app.updateEndpointJSON(" + endpoint + ");";
    }
}
