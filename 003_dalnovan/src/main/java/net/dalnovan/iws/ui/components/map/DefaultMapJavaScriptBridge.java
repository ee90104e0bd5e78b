/*
 * Drives the map page from Java by building JavaScript call strings on the page's `app` object and
 * posting them through a `DefaultMapRunner`. Endpoints, incident members, incidents, audio events,
 * colors and text messages are serialized to JSON with `org.json` and written directly into the
 * script text. Plain strings are wrapped with `JSONObject.quote`, so they arrive as JavaScript
 * string literals. A single `parseLocation` helper turns "lat,lng" strings into `BigDecimal`
 * pairs, with 0,0 as the fallback. The optional incident context decides the `isMember` flag;
 * without one, every endpoint is shown as a member.
 */
package net.dalnovan.iws.ui.components.map;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultMapJavaScriptBridge {
  private static final Logger LOGGER = LogManager.getLogger(DefaultMapJavaScriptBridge.class);

  private final DefaultMapRunner mMapRunner;
  private final EdgeContext mEdgeContext;
  /**
   * May be null, for a map not tied to one incident; see `isMember`.
   */
  private final IncidentContext mIncidentContext;

  DefaultMapJavaScriptBridge(
      DefaultMapRunner runner,
      EdgeContext edgeContext,
      IncidentContext incidentContext) {
    mMapRunner = runner;
    mEdgeContext = edgeContext;
    mIncidentContext = incidentContext;
  }

  /**
   * Asks the page for its info and stores the returned `version` property in `MapVersion`. If the
   * property is absent, nothing is stored.
   */
  public void getMapInfo() {
    String exec = "app.getMapInfo()";
    mMapRunner.postAndReturnValue(exec,
            value -> value
                          .property("version")
                          .ifPresent(prop -> MapVersion.setVersion(prop.toString())));
  }

  /**
   * Endpoints without a valid location are left out. An empty or fully filtered list still posts
   * the call with an empty array `[]`.
   */
  public void initializeEndpoints(List<Endpoint> endpoints) {
    JSONArray endpointArray = new JSONArray();
    for (Endpoint endpoint : endpoints) {
      if (endpoint.isLocationValid()) {
        endpointArray.put(endpointToJson(endpoint, isMember(endpoint.getEndpointId())));
      }
    }
    String exec = "app.getInitialEndPoints(" + endpointArray.toString() + ")";
    mMapRunner.post(exec);
  }

  /**
   * Unlike `addEndpoint`, this does not check location validity, so an endpoint with an unparsable
   * location is sent at 0,0.
   */
  public void setMyEndpoint(Endpoint endpoint) {
    String exec = "app.setMyEndpoint(" + endpointToJson(endpoint, isMember(endpoint.getEndpointId())).toString() + ");";
    mMapRunner.post(exec);
  }

  public void addEndpoint(Endpoint endpoint) {
    if (endpoint.isLocationValid()) {
      String exec =
          "app.addEndpointJSON(" + endpointToJson(endpoint, isMember(endpoint.getEndpointId())).toString() + ");";
      mMapRunner.post(exec);
    }
  }

  /**
   * An endpoint whose location is no longer valid has its marker removed instead of being updated.
   */
  public void updateEndpoint(Endpoint endpoint) {
    String exec;
    if (endpoint.isLocationValid()) {
      exec = "app.updateEndpointJSON(" + endpointToJson(endpoint, isMember(endpoint.getEndpointId())) + ");";
    } else {
      exec = "app.removeMarkerById(" + JSONObject.quote(endpoint.getEndpointId()) + ")";
    }
    mMapRunner.post(exec);
  }

  /**
   * `JSONObject.quote` escapes the id, so quotes or backslashes in it cannot break the generated
   * script.
   */
  public void removeEndpoint(String endpointId) {
    StringBuffer sb = new StringBuffer("app.removeMarkerById(");
    sb.append(JSONObject.quote(endpointId)).append(");");
    mMapRunner.post(sb.toString());
  }

  /**
   * Posts the removal before the add, so the member's marker is rebuilt from scratch with
   * `isMember` true. A member without a valid location is removed and not added back.
   */
  public void updateMember(IncidentMember member) {
    removeEndpoint(member.getEndpointId());
    if(member.isLocationValid()){
      String exec =
              "app.addEndpointJSON(" + endpointToJson(member, true).toString() + ");";
      mMapRunner.post(exec);
    }
  }

  /**
   * A member with a valid location stays on the map with `isMember` false; otherwise its marker is
   * removed.
   */
  public void removeMember(IncidentMember incidentMember) {
    String exec;
    if (incidentMember.isLocationValid()) {
      exec =
              "app.updateEndpointJSON(" + endpointToJson(incidentMember, false) + ");";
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

  public void notifyAudioTx(AudioTransmitEvent audioTransmitEvent) {

    JSONObject object = audioTxObject(audioTransmitEvent);
    String exec = "app.onAudioTx(" + object.toString() + ");";

    mMapRunner.post(exec);
  }

  public void notifyAudioRx(AudioReceivedEvent audioReceivedEvent) {

    JSONObject object = audioRxObject(audioReceivedEvent);
    String exec = "app.onAudioRx(" + object.toString() + ");";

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

  public void sendIncidentColor(String incidentNetId, IncidentColor incidentColor) {
    JSONObject color =
        incidentColors(
            incidentNetId,
            hexColor(
                incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue()));
    String exec = "app.incidentColor(" + color.toString() + ");";

    mMapRunner.post(exec);
  }

  public void sendTextMessages(List<TextMessage> textMessages) {
    JSONArray jsonMessages = new JSONArray();
    for (TextMessage textMessage : textMessages) {
      jsonMessages.put(textMessageToJson(textMessage));
    }

    // An empty list, or one that yields no messages, posts nothing.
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

  public void zoomToEP(String id, int zoomLevel) {
    mMapRunner.post("app.zoomToEP(" + JSONObject.quote(id) + ", " + zoomLevel + ")");
  }

  /**
   * All three values are passed as quoted strings, so the page receives strings, not numbers.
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
   * The boolean is written as the bare literal `true` or `false`.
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
   * Copies each map entry into one JSON object; an empty map sends `{}`.
   */
  public void setRrmDetails(Map<String, String> metadata) {
    JSONObject object = new JSONObject();
    for (Map.Entry<String, String> entry : metadata.entrySet()) {
      object.put(entry.getKey(), entry.getValue());
    }
    String exec = "app.setRrmDetails(" + object + ")";
    mMapRunner.post(exec);
  }



  /**
   * Uses `putOpt`, so a null net id is left out of the object instead of being written. The audio
   * type is sent as its enum constant name.
   */
  private JSONObject audioTxObject(AudioTransmitEvent audioTransmitEvent) {

    JSONObject data = new JSONObject();

    data.putOpt("incidentNetId", audioTransmitEvent.getIncidentNetId());
    data.putOpt("audioType", audioTransmitEvent.getType().name());
    data.putOpt("isTransmitting", audioTransmitEvent.isTransmitting());

    return data;
  }

  /**
   * Unlike the transmit object, this uses `put`; the endpoint id comes from the event's endpoint.
   */
  private JSONObject audioRxObject(AudioReceivedEvent audioReceivedEvent) {

    JSONObject data = new JSONObject();

    data.put("incidentNetId", audioReceivedEvent.getIncidentNetId());
    data.put("audioType", audioReceivedEvent.getAudioType());
    data.put("isTransmitting", audioReceivedEvent.isTransmitting());
    data.put("endpointId", audioReceivedEvent.getEndpoint().getEndpointId());

    return data;
  }

  private JSONObject audioMuteObject(AudioMuteEvent audioMuteEvent) {

    JSONObject data = new JSONObject();

    data.put("incidentNetId", audioMuteEvent.getIncident().getIncidentNetId());
    data.put("audioType", audioMuteEvent.getAudioType());
    data.put("isMuted", audioMuteEvent.isMuted());

    return data;
  }

  private JSONObject audioSelectedObject(AudioSelectedEvent audioSelectedEvent) {

    JSONObject data = new JSONObject();

    data.put("incidentNetId", audioSelectedEvent.getIncidentNetId());
    data.put("audioType", audioSelectedEvent.getAudioType());
    data.put("isSelected", audioSelectedEvent.isSelected());

    return data;
  }


  /**
   * `putOpt` omits either key when its value is null.
   */
  private JSONObject incidentColors(String incidentNetId, String hexBarValue) {
    JSONObject color = new JSONObject();
    color.putOpt("incidentNetId", incidentNetId);
    color.putOpt("hexIncidentColor", hexBarValue);
    return color;
  }

  /**
   * Every field uses `putOpt`, so null fields such as a missing agency are absent from the message
   * object rather than present as null.
   */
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

  private JSONObject incidentToJson(Incident incident, boolean displayRadioControls) {
    JSONObject data = new JSONObject();

    data.put("incidentNetId", incident.getIncidentNetId());
    // The incident's "lat,lng" location string is parsed below; an unparsable one places the
    // incident at 0,0.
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
   * Builds the flat endpoint object sent to the page. Status is always `UNKNOWN` here because a
   * plain endpoint carries no membership status. `owner` is true when the id matches the local
   * edge's endpoint id, compared with null-safe `StringUtils.equals`.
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
    data.put(
        "owner", StringUtils.equals(endpoint.getEndpointId(), mEdgeContext.getEndpointId()));
    data.put("isMember", isMember);
    data.put("status", IncidentMember.Status.UNKNOWN);

    LatLng latLng = parseLocation(endpoint.getLocation());
    data.put("latitude", latLng.getLat());
    data.put("longitude", latLng.getLng());

    root.put("endpoint", data);

    return data;
  }

  /**
   * Same shape as the endpoint version, but uses the member's own status and delegates to the
   * field-by-field builder below.
   */
  private JSONObject endpointToJson(IncidentMember member, boolean isMember) {

    LatLng latLng = parseLocation(member.getLocation());

    return endpointToJson(
            member.getEndpointId(),
        member.getAgency(),
        member.getName(),
        member.getIconIndex(),
        member.isSecured(),
        member.getControllable(),
        member.getType(),
        member.getCapability(),
        member.isDoNotDisturb(),
        StringUtils.equals(member.getEndpointId(), mEdgeContext.getEndpointId()),
            isMember,
        member.getStatus(),
        latLng);
  }

  private JSONObject endpointToJson(
      String endpointId,
      String agency,
      String name,
      String iconIndex,
      boolean secured,
      String controllable,
      Endpoint.Type endpointType,
      String capability,
      boolean dnd,
          boolean ownerEndpoint,
      boolean isMember,
          IncidentMember.Status memberStatus,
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
   * Right-aligns in a width of 3 and turns the padding spaces into zeros. For example, "7" becomes
   * "  7" and then "007", and "12" becomes "012". Strings of three or more characters are
   * unchanged, and null formats as "null".
   */
  private String padLeft(String string) {
    return String.format("%3s", string).replace(' ', '0');
  }

  /**
   * JavaFX `Color.rgb` throws for components outside 0–255.
   */
  private String hexColor(int red, int green, int blue) {
    return ColorUtil.colorToHex(Color.rgb(red, green, blue));
  }

  /**
   * Without an incident context, every endpoint counts as a member.
   */
  private boolean isMember(String endpointId){
    boolean isMember = true;
    if (mIncidentContext != null) {
      isMember = mIncidentContext.isMember(endpointId);
    }
    return isMember;
  }

  /**
   * Expects "lat,lng". For example, "52.52,13.40" gives 52.52 and 13.40, and any parts after the
   * second are ignored. With fewer than two parts, both values stay empty and `new BigDecimal("")`
   * throws.
   */
  private LatLng parseLocation(String location) {
    String latitude = "";
    String longitude = "";

    if (location != null) {
      String[] _latLong = location.split(",");
      if (_latLong.length > 1) {
        latitude = _latLong[0];
        longitude = _latLong[1];
      }
    }

    BigDecimal lat;
    BigDecimal lng;
    // Any parse failure resets both values to zero, even if the latitude was valid. For example,
    // "52.52, 13.40" gives 0,0 because `BigDecimal` rejects the leading space in " 13.40".
    try {
      lat = new BigDecimal(latitude);
      lng = new BigDecimal(longitude);
    } catch (Exception e) {
      lat = new BigDecimal("0");
      lng = new BigDecimal("0");
    }

    return new LatLng(lat, lng);
  }

  /**
   * Immutable latitude and longitude pair produced by `parseLocation`.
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
