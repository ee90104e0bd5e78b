/*
 * Encodes endpoint ids as a JSON string for drag-and-drop clipboard content, and decodes such a
 * string back into a DragAction bound to a target collaboration.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.scene.input.ClipboardContent;

import net.dalnovan.eii.client.data.Collaboration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convenience class responsible for 1. Creating the content for dragging various EndPoint
 * collections 2. For building the drop operation for the various endpoint content
 * <p/>
 * {"EndpointDragSerializer":{"type":"invite","endpoints":["22","33"]}}
 */
public final class EndpointDragSerializer {

  private static final Logger logger = LogManager.getLogger(EndpointDragSerializer.class);

  private EndpointDragSerializer() {
  }

  public static ClipboardContent createInviteContent(String... endpoints) {
    return buildContent("invite", endpoints);
  }

  public static ClipboardContent createMoveContent(String... endpoints) {
    return buildContent("move", endpoints);
  }

  /**
   * Every payload nests a type tag and an endpoints array under one root key. Endpoints keep their
   * argument order, and passing no endpoints yields an empty array.
   */
  private static ClipboardContent buildContent(String type, String... endpoints) {
    final ClipboardContent content = new ClipboardContent();
    final JSONObject root = new JSONObject();
    final JSONObject payload = new JSONObject();
    root.put("EndpointDragSerializer", payload);
    payload.put("type", type);
    final JSONArray array = new JSONArray();
    for (int index = 0; index < endpoints.length; index++) {
      array.put(endpoints[index]);
    }
    payload.put("endpoints", array);
    content.putString(root.toString());
    return content;
  }

  /**
   * A JSONException from reading an element is not caught here; it propagates to the catch in
   * deserialize.
   */
  private static String[] toStringArray(JSONArray jsonArray) {
    String[] strings = new String[jsonArray.length()];
    for (int index = 0; index < jsonArray.length(); index++) {
      strings[index] = jsonArray.getString(index);
    }
    return strings;
  }

  public static DragAction deserialize(Collaboration collaboration, String content) {
    // Null is returned for malformed JSON, a missing root key, a missing or unknown type, or a bad
    // endpoints array, so callers must handle it.
    DragAction dragAction = null;
    try {
      final JSONObject root = new JSONObject(content);
      final JSONObject payload = root.getJSONObject("EndpointDragSerializer");
      // optString gives an empty string when type is absent, and an empty string matches neither
      // branch below.
      final String type = payload.optString("type");
      if ("invite".equals(type)) {
        dragAction = new InviteDragAction(collaboration,
            toStringArray(payload.getJSONArray("endpoints")));
      } else if ("move".equals(type)) {
        // The endpoints are parsed for validation only
        toStringArray(payload.getJSONArray("endpoints"));
        dragAction = new NoOpDragAction();
      }
    } catch (JSONException jex) {
      logger.debug("Unable to deserialize drag - try calling isDeserializable first", jex);
    }

    return dragAction;
  }

  public static boolean isDeserializable(String content) {
    // Only the JSON syntax and the root key are checked, so a true result does not guarantee that
    // deserialize returns a non-null action.
    boolean result = true;
    try {
      final JSONObject root = new JSONObject(content);
      root.getJSONObject("EndpointDragSerializer");
    } catch (JSONException jex) {
      result = false;
    }
    return result;
  }
}
