/*
 * Turns map-related data into JavaScript calls on a page-side `app` object and queues them for
 * execution. It covers endpoints, incident members, incidents, audio and mute events, incident
 * colours, text messages and map moves. Arguments are serialized with org.json, and string ids are
 * quoted with `JSONObject.quote`. Each public method builds one script string, or two in
 * `updateMember`, and posts it to the shared `DefaultMapRunner`, which executes scripts in posting
 * order on its own thread. Membership comes from the optional `IncidentContext`, ownership from
 * comparing ids with the `EdgeContext`, and positions from "lat,lng" strings parsed into
 * `BigDecimal` pairs.
 */
package net.dalnovan.iws.ui.components.map;

import java.math.BigDecimal;
import java.util.List;

import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;
import net.dalnovan.iws_desktop_context.context.extra.Talker;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultMapJavaScriptBridge {

    private static final Logger LOGGER = LogManager.getLogger(DefaultMapJavaScriptBridge.class);

    /**
     * Every public method ends by posting here, so the call returns before the script runs in the
     * browser.
     */
    private final DefaultMapRunner mMapRunner;
    private final EdgeContext mEdgeContext;
    /**
     * May be null; `isMember` then reports every endpoint as a member.
     */
    private final IncidentContext mIncidentContext;

    DefaultMapJavaScriptBridge(DefaultMapRunner runner, EdgeContext edgeContext, IncidentContext incidentContext) {
        mMapRunner = runner;
        mEdgeContext = edgeContext;
        mIncidentContext = incidentContext;
    }

    /**
     * Endpoints without a valid location are skipped, so the page only gets markers it can place.
     * An empty list still posts `app.getInitialEndPoints([])`.
     */
    public void initializeEndpoints(List<Endpoint> endpoints) {
        JSONArray endpointArray = new JSONArray();
        for (final Endpoint endpoint : endpoints) {
            if (endpoint.isLocationValid()) {
                endpointArray.put(endpointToJson(endpoint, isMember(endpoint.getEndpointId())));
            }
        }
        String exec = "app.getInitialEndPoints(" + endpointArray.toString() + ")";
        mMapRunner.post(exec);
    }

    /**
     * Unlike `addEndpoint`, this sends the endpoint even when its location is invalid, in which
     * case `parseLocation` yields 0,0.
     */
    public void setMyEndpoint(Endpoint endpoint) {
        String exec = "app.setMyEndpoint(" + endpointToJson(endpoint, isMember(endpoint.getEndpointId())).toString() + ");";
        mMapRunner.post(exec);
    }

    public void addEndpoint(Endpoint endpoint) {
        if (endpoint.isLocationValid()) {
            String exec = "app.addEndpointJSON(" + endpointToJson(endpoint, isMember(endpoint.getEndpointId())).toString() + ");";
            mMapRunner.post(exec);
        }
    }

    /**
     * An endpoint that loses a valid location has its marker removed by id rather than being moved
     * to 0,0.
     */
    public void updateEndpoint(Endpoint endpoint) {
        String exec;

        if (endpoint.isLocationValid()) {
            exec = "app.updateEndpointJSON(" + endpointToJson(endpoint, isMember(endpoint.getEndpointId())) + ");";
        } else {
            // `JSONObject.quote` wraps the id in double quotes and escapes it, making it a
            // JavaScript string literal; for example, ab"c becomes "ab\"c".
            exec = "app.removeMarkerById(" + JSONObject.quote(endpoint.getEndpointId()) + ")";
        }

        mMapRunner.post(exec);
    }

    public void removeEndpoint(String endpointId) {
        StringBuffer sb = new StringBuffer("app.removeMarkerById(");
        sb.append(JSONObject.quote(endpointId)).append(");");
        mMapRunner.post(sb.toString());
    }

    /**
     * Both scripts go into the same FIFO queue, so the removal always runs before the re-add. A
     * member without a valid location is therefore left with no marker.
     */
    public void updateMember(IncidentMember member) {
        removeEndpoint(member.getEndpointId());
        if (member.isLocationValid()) {
            String exec = "app.addEndpointJSON(" + endpointToJson(member, true).toString() + ");";
            mMapRunner.post(exec);
        }
    }

    /**
     * A member with a valid location keeps its marker but is re-sent with isMember false;
     * otherwise the marker is removed.
     */
    public void removeMember(IncidentMember incidentMember) {
        String exec;

        if (incidentMember.isLocationValid()) {
            exec = "app.updateEndpointJSON(" + endpointToJson(incidentMember, false) + ");";
        } else {
            exec = "app.removeMarkerById(" + JSONObject.quote(incidentMember.getEndpointId()) + ")";
        }

        mMapRunner.post(exec);
    }

    public void addIncident(Incident incident, boolean displayRadioControls) {
        String exec = "app.addIncident(" + incidentToJson(incident, displayRadioControls).toString() + ");";
        mMapRunner.post(exec);
    }

    public void removeIncident(Incident incident) {
        String exec = "app.removeIncident(" + JSONObject.quote(incident.getIncidentNetId()) + ");";
        mMapRunner.post(exec);
    }

    public void sendAudioTransmission(Talker talker) {
        JSONObject audio = audioTransmissionObject(talker);
        String exec = "app.audioTransmission(" + audio.toString() + ");";
        mMapRunner.post(exec);
    }

    public void sendAudioSelectedEvent(AudioSelectedEvent audioSelectedEvent) {
        JSONObject object = audioSelectedObject(audioSelectedEvent);
        String exec = "app.audioSelected(" + object.toString() + ");";
        mMapRunner.post(exec);
    }

    public void sendAudioMuteEvent(AudioMuteEvent audioMuteEvent) {
        JSONObject object = audioMuteObject(audioMuteEvent);
        String exec = "app.audioMute(" + object.toString() + ");";
        mMapRunner.post(exec);
    }

    public void sendAudioReceivedEvent(AudioReceivedEvent audioReceivedEvent) {
        JSONObject object = audioReceivedObject(audioReceivedEvent);
        String exec = "app.audioReceived(" + object.toString() + ");";
        mMapRunner.post(exec);
    }

    /**
     * `Color.rgb` throws `IllegalArgumentException` for a component outside 0–255, before anything
     * is posted.
     */
    public void sendIncidentColor(String incidentNetId, IncidentColor incidentColor) {
        JSONObject color = incidentColors(incidentNetId, hexColor(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue()));
        String exec = "app.incidentColor(" + color.toString() + ");";
        mMapRunner.post(exec);
    }

    /**
     * Nothing is posted for an empty list, so the page never sees an empty `addTextMessages` call.
     */
    public void sendTextMessages(List<TextMessage> textMessages) {
        JSONArray jsonMessages = new JSONArray();

        for (TextMessage textMessage : textMessages) {
            jsonMessages.put(textMessageToJson(textMessage));
        }

        if (jsonMessages.length() > 0) {
            String exec = "app.addTextMessages(" + jsonMessages.toString() + ")";
            mMapRunner.post(exec);
        }
    }

    public void sendTextMessage(TextMessageEvent textMessageEvent) {
        JSONObject textMessage = textMessageToJson(textMessageEvent.getTextMessage());
        String exec = "app.addTextMessage(" + textMessage.toString() + ")";
        mMapRunner.post(exec);
    }

    /**
     * The zoom level is appended as a bare number; for example, `zoomToEP("e1", 15)` posts
     * `app.zoomToEP("e1", 15)`.
     */
    public void zoomToEP(String id, int zoomLevel) {
        mMapRunner.post("app.zoomToEP(" + JSONObject.quote(id) + ", " + zoomLevel + ")");
    }

    /**
     * All three values are quoted, so the page receives strings, not numbers.
     */
    public void moveMap(String latitude, String longitude, String zoomLevel) {
        String exec = "app.moveMap(" + JSONObject.quote(latitude) + "," + JSONObject.quote(longitude) + ","
                + JSONObject.quote(zoomLevel) + ");";
        mMapRunner.post(exec);
    }

    public void getCurrentGeoLocation() {
        String exec = "app.getCurrentGeoLocation();";
        mMapRunner.post(exec);
    }

    /**
     * The boolean concatenates as the literal true or false.
     */
    public void setShareLocation(boolean shareLocation) {
        String exec = "app.shareLocation(" + shareLocation + ")";
        mMapRunner.post(exec);
    }

    public void setDalnovanBigDataUrl(String url) {
        String exec = "app.setDalnovanBigDataUrl(" + JSONObject.quote(url) + ")";
        mMapRunner.post(exec);
    }

    /**
     * Uses `put`, so a null field value drops that key. `getEndpoint()` must not be null.
     */
    private JSONObject audioReceivedObject(AudioReceivedEvent event) {
        JSONObject object = new JSONObject();
        object.put("incidentNetId", event.getIncidentNetId());
        object.put("audioType", event.getAudioType());
        object.put("isTransmitting", event.isTransmitting());
        object.put("endpointId", event.getEndpoint().getEndpointId());
        return object;
    }

    /**
     * The incident net id is read through `getIncident()`, which must not be null.
     */
    private JSONObject audioMuteObject(AudioMuteEvent event) {
        JSONObject object = new JSONObject();
        object.put("incidentNetId", event.getIncident().getIncidentNetId());
        object.put("audioType", event.getAudioType());
        object.put("isMuted", event.isMuted());
        return object;
    }

    private JSONObject audioSelectedObject(AudioSelectedEvent event) {
        JSONObject object = new JSONObject();
        object.put("incidentNetId", event.getIncidentNetId());
        object.put("audioType", event.getAudioType());
        object.put("isSelected", event.isSelected());
        return object;
    }

    /**
     * `putOpt` skips null values, so a null id or colour leaves that key out of the object instead
     * of failing.
     */
    private JSONObject incidentColors(String incidentNetId, String hexBarValue) {
        JSONObject color = new JSONObject();
        color.putOpt("incidentNetId", incidentNetId);
        color.putOpt("hexIncidentColor", hexBarValue);
        return color;
    }

    /**
     * `getAudioType().name()` is evaluated before `putOpt`, so a null audio type throws even
     * though null ids are tolerated.
     */
    private JSONObject audioTransmissionObject(Talker talker) {

        JSONObject data = new JSONObject();
        data.putOpt("incidentNetId", talker.getIncidentNetId());
        data.putOpt("type", talker.getAudioType().name());
        data.putOpt("endpointId", talker.getEndpointId());
        return data;
    }

    private JSONObject textMessageToJson(TextMessage textMessage) {
        JSONObject data = new JSONObject();
        data.putOpt("incidentNetId", textMessage.getIncidentNetId());
        data.putOpt("message", textMessage.getMessage());
        data.putOpt("sourceAgency", textMessage.getSourceAgency());
        data.putOpt("sourceEndpointId", textMessage.getSourceEndpointId());
        data.putOpt("sourceEndpointName", textMessage.getSourceEndpointName());
        data.putOpt("timestamp", textMessage.getTimestamp());
        return data;
    }

    /**
     * The incident location goes through `parseLocation`, so a missing or malformed location is
     * sent as 0,0. `displayRadioControls` is passed through as showRadioControl.
     */
    private JSONObject incidentToJson(Incident incident, boolean displayRadioControls) {

        JSONObject data = new JSONObject();
        data.put("incidentNetId", incident.getIncidentNetId());
        data.put("agency", incident.getAgency());
        data.put("creator", incident.getCreator());
        data.put("name", incident.getIncidentNetName());
        data.put("isTalkgroup", incident.isTalkgroup());
        data.put("isSecure", incident.isSecure());
        data.put("type", incident.getType());
        data.put("showRadioControl", displayRadioControls);

        LatLng latLng = parseLocation(incident.getLocation());
        data.put("latitude", latLng.getLat());
        data.put("longitude", latLng.getLng());
        return data;
    }

    /**
     * Builds the same key set as the parameter-list overload from a plain `Endpoint`, so the page
     * handles endpoints and members alike.
     */
    private JSONObject endpointToJson(Endpoint endpoint, boolean isMember) {
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("endpointId", endpoint.getEndpointId());
        data.put("agency", endpoint.getAgency());
        data.put("name", endpoint.getName());
        data.put("iconIndex", padLeft(endpoint.getIconIndex()));
        data.put("secured", endpoint.isSecured());
        data.put("controllable", endpoint.isControllable());
        data.put("type", endpoint.getType());
        data.put("capability", endpoint.getCapability());
        data.put("doNotDisturb", endpoint.isDoNotDisturb());
        // `StringUtils.equals` is null-safe and treats two nulls as equal. owner is true only when
        // this endpoint id matches the local edge endpoint id.
        data.put("owner", StringUtils.equals(endpoint.getEndpointId(), mEdgeContext.getEndpointId()));
        data.put("isMember", isMember);
        // A plain `Endpoint` carries no membership status, so it is always reported as UNKNOWN.
        data.put("status", IncidentMember.Status.UNKNOWN);
        LatLng latLng = parseLocation(endpoint.getLocation());
        data.put("latitude", latLng.getLat());
        data.put("longitude", latLng.getLng());
        root.put("endpoint", data);
        return data;
    }

    /**
     * Unpacks the member into the parameter-list builder. Unlike the `Endpoint` overload, the
     * caller chooses isMember and the real member status is sent.
     */
    private JSONObject endpointToJson(IncidentMember member, boolean isMember) {

        LatLng latLng = parseLocation(member.getLocation());

        // Ownership is computed exactly as in the `Endpoint` overload, against the edge context's
        // endpoint id.
        return endpointToJson(member.getEndpointId(), member.getAgency(), member.getName(), member.getIconIndex(),
                member.isSecured(), member.getControllable(), member.getType(), member.getCapability(),
                member.isDoNotDisturb(), StringUtils.equals(member.getEndpointId(), mEdgeContext.getEndpointId()),
                isMember, member.getStatus(), latLng);

    }

    /**
     * Field order and keys match the `Endpoint` overload, so either path produces an identical
     * JSON shape for the page.
     */
    private JSONObject endpointToJson(String endpointId, String agency, String name, String iconIndex, boolean secured,
                                      String controllable, Endpoint.Type endpointType, String capability, boolean dnd,
                                      boolean ownerEndpoint, boolean isMember, IncidentMember.Status memberStatus,
                                      LatLng latLng) {

        JSONObject data = new JSONObject();
        data.put("endpointId", endpointId);
        data.put("agency", agency);
        data.put("name", name);
        data.put("iconIndex", padLeft(iconIndex));
        data.put("secured", secured);
        data.put("controllable", controllable);
        data.put("type", endpointType);
        data.put("capability", capability);
        data.put("doNotDisturb", dnd);
        data.put("owner", ownerEndpoint);
        data.put("isMember", isMember);
        data.put("status", memberStatus);
        data.put("latitude", latLng.getLat());
        data.put("longitude", latLng.getLng());

        return data;
    }

    /**
     * Left-pads to three characters with zeros; for example, "7" becomes "  7" and then "007".
     * Values of three or more characters are unchanged apart from any inner spaces, which also
     * become zeros.
     */
    private String padLeft(String string) {
        return String.format("%3s", string).replace(' ', '0');
    }

    /**
     * `ColorUtil` converts the JavaFX colour built from the three 0–255 components.
     */
    private String hexColor(int red, int green, int blue) {
        return ColorUtil.colorToHex(Color.rgb(red, green, blue));
    }

    /**
     * Defaults to true when there is no incident context, so without one every endpoint is flagged
     * as a member.
     */
    private boolean isMember(String endpointId) {
        boolean isMember = true;
        if (mIncidentContext != null) {
            isMember = mIncidentContext.isMember(endpointId);
        }
        return isMember;
    }

    /**
     * Expects "lat,lng". Only the first two comma-separated parts are used, so "47.6,-122.3" gives
     * 47.6 and -122.3. Null or comma-free input leaves both strings empty.
     */
    private LatLng parseLocation(String location) {

        String latitude = "";
        String longitude = "";

        if (location != null) {
            String [] _latLong = location.split(",");
            if (_latLong.length > 1) {
                latitude = _latLong[0];
                longitude = _latLong[1];
            }
        }

        BigDecimal lat;
        BigDecimal lng;

        // A missing or malformed location falls back to 0,0
        try {
            // `BigDecimal` accepts no whitespace, so "47.6, -122.3" fails on the second part and
            // both coordinates fall back together, never just one.
            lat = new BigDecimal(latitude);
            lng = new BigDecimal(longitude);
        } catch (Exception e) {
            lat = new BigDecimal("0");
            lng = new BigDecimal("0");
        }

        return new LatLng(lat, lng);
    }

    /**
     * Immutable coordinate pair handed from `parseLocation` to the JSON builders.
     */
    static class LatLng {

        private final BigDecimal mLat;
        private final BigDecimal mLng;

        LatLng(BigDecimal lat, BigDecimal lng) {
            mLat = lat;
            mLng = lng;
        }

        public BigDecimal getLat() {
            return mLat;
        }

        public BigDecimal getLng() {
            return mLng;
        }
    }
}
