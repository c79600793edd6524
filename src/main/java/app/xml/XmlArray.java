package app.xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON array (org.json) whose object items are read as {@link XmlNode}s.
 */
public class XmlArray {
    public final JSONArray array;

    public XmlArray(JSONArray array) {
        this.array = array;
    }

    public XmlArray(JSONTokener tokener) {
        try {
            array = new JSONArray(tokener);
        } catch (JSONException | NullPointerException e) {
            throw new JsonException(e);
        }
    }

    public int length() {
        return array.length();
    }

    /** The object item at index, or null when that item is not an object. */
    public XmlNode getNode(int index) {
        // A nested array, a primitive item and an index out of range all give null as well.
        JSONObject item = array.optJSONObject(index);
        return item == null ? null : new XmlNode(item);
    }

    /** The item at index, or null for a JSON null. */
    public Object get(int index) {
        // isNull is true both for JSON null and for an index out of range, so both give null.
        return array.isNull(index) ? null : array.opt(index);
    }
}
