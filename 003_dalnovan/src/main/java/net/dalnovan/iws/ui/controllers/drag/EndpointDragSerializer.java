/*
 * Turns endpoint id lists into clipboard text for a drag, and turns that text back into a drop
 * action. The text is a JSON object holding, under the MARKER key, a type of invite or move and an
 * endpoints array. deserialize rebuilds a ContentInvite or ContentMove from it and returns null
 * for anything else. isDeserializable lets callers check cheaply that the text carries the marker
 * before deserializing.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EndpointDragSerializer
{
    /**
     * This top-level key tags text as produced here; both deserialize and isDeserializable look it
     * up.
     */
    private static final String MARKER = "EndpointDragSerializer";

    private static final String KEY_TYPE = "type";
    private static final String TYPE_INVITE = "invite";
    private static final String TYPE_MOVE = "move";

    private static final String KEY_ENDPOINTS = "endpoints";

    private static final Logger LOGGER = LogManager.getLogger(EndpointDragSerializer.class);    

    private EndpointDragSerializer() {} //private constructor

    public static ClipboardContent createInviteEndpoint(String... endpointId)
    {
        return makeClipboardContent(TYPE_INVITE, endpointId);
    }

    public static ClipboardContent createMoveMember(String... endpointId)
    {
        return makeClipboardContent(TYPE_MOVE, endpointId);
    }

    /**
     * For type move and ids a and b, the content string holds an object keyed by MARKER,
     * containing "type":"move" and "endpoints":["a","b"]. With no ids, the endpoints array is
     * empty.
     */
    private static ClipboardContent makeClipboardContent(String type, String... endpointId)
    {
        ClipboardContent content = new ClipboardContent();

        JSONObject root = new JSONObject();
        JSONObject object = new JSONObject();
        root.put(MARKER, object);

        object.put(KEY_TYPE, type);

        JSONArray array = new JSONArray();
        for (int i = 0; i < endpointId.length; i++)
        {
            array.put(endpointId[i]);
        }
        object.put(KEY_ENDPOINTS, array);

        String result = root.toString();
        content.putString(result);
        return content;
    }

    /**
     * Copies the JSON array into a String array of the same length, keeping the order.
     */
    private static String[] createEndpointArray(JSONArray array)
    {
        String[] endpoints = new String[array.length()];
        for (int i = 0; i < array.length(); i++)
        {
            endpoints[i] = array.getString(i);
        }
        return endpoints;
    }

    /**
     * Returns null in several cases: the text is not JSON, it lacks the marker object, it has any
     * other type, or the endpoints array is missing. JSON failures are logged at debug and
     * swallowed, so callers must check for null.
     */
    public static EndpointDragContent deserialize(IncidentContext incidentContext, String content)
    {
        EndpointDragContent dragContent = null;

        try
        {
            JSONObject root = new JSONObject(content);
            JSONObject object = root.getJSONObject(MARKER);
            // optString does not throw when type is missing. Such text matches neither branch, and
            // the method returns null.
            String type = object.optString(KEY_TYPE);
            if (TYPE_INVITE.equals(type))
            {                
                dragContent = new ContentInvite(incidentContext, createEndpointArray(object.getJSONArray(KEY_ENDPOINTS)));
            }
            else if (TYPE_MOVE.equals(type))
            {
                dragContent = new ContentMove(incidentContext, createEndpointArray(object.getJSONArray(KEY_ENDPOINTS)));
            }            
        }
        catch (JSONException e)
        {
            LOGGER.debug("Unable to deserialize drag - try calling isDeserializable first", e);
        }
        return dragContent;
    }
    
    /**
     * Checks only that the text parses as a JSON object with an object under the marker key. A
     * true result does not promise a non-null deserialize, because type and endpoints are not
     * checked here.
     */
    public static boolean isDeserializable(String content) 
    {
    	boolean flag = true;
        try
        {            
            JSONObject root = new JSONObject(content);            
            root.getJSONObject(MARKER); //if we cant get this it may not be ours                        
        }
        catch (JSONException e)
        {            
        	flag = false;
        }
        return flag;
    }
}
