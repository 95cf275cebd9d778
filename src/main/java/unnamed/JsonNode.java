package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON object of a server answer (wraps org.json); a missing or mistyped value throws
 * ProtocolException.
 */
final class JsonNode {

    private final JSONObject object;

    JsonNode(String json) throws ProtocolException {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    private JsonNode(JSONObject object) {
        this.object = object;
    }

    JsonNode getObject(String key) throws ProtocolException {
        try {
            return new JsonNode(object.getJSONObject(key));
        } catch (JSONException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    int getInt(String key) throws ProtocolException {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    /**
     * The objects of an array value, in order.
     */
    JsonNode[] getArray(String key) throws ProtocolException {
        try {
            JSONArray array = object.getJSONArray(key);
            JsonNode[] nodes = new JsonNode[array.length()];
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = new JsonNode(array.getJSONObject(i));
            }
            return nodes;
        } catch (JSONException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    /**
     * Numbers come back as their text; a JSON null gives null.
     */
    String getString(String key) throws ProtocolException {
        try {
            Object value = object.get(key);
            if (value == JSONObject.NULL) {
                return null;
            }
            return value.toString();
        } catch (JSONException e) {
            throw new ProtocolException(e.getMessage());
        }
    }
}
