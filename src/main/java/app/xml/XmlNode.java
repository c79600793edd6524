package app.xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object (org.json), as parsed from a JSON reply or converted from a SOAP reply by
 * {@link XmlParser}. Lookups of absent keys give null, false or 0 instead of throwing.
 */
public class XmlNode {
    public final JSONObject object;

    public XmlNode(JSONObject object) {
        this.object = object;
    }

    public XmlNode(String json) {
        // Null text becomes a JsonException, like malformed text, so callers catch only one type.
        if (json == null) {
            throw new JsonException(new NullPointerException("no text to parse"));
        }
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /** The child object under key, or null when there is none. */
    public XmlNode getNode(String key) {
        // A value that is present but is not an object also gives null.
        JSONObject child = object.optJSONObject(key);
        return child == null ? null : new XmlNode(child);
    }

    /**
     * getChild, optNode and getObject are all the same lookup as getNode.
     */
    public XmlNode getChild(String key) {
        return getNode(key);
    }

    public XmlNode optNode(String key) {
        return getNode(key);
    }

    public XmlNode getObject(String key) {
        return getNode(key);
    }

    /** The array under key, or null when the value is not an array. */
    public XmlArray getArray(String key) {
        JSONArray array = object.optJSONArray(key);
        return array == null ? null : new XmlArray(array);
    }

    /** The raw value under key, or null. */
    public Object getValue(String key) {
        // isNull is true for an absent key and for JSON null, so both give null.
        return object.isNull(key) ? null : object.opt(key);
    }

    /** The value under key as text, or null when absent. */
    public String getString(String key) {
        Object value = getValue(key);
        // Numbers and booleans come back as their text, e.g. 42 as "42".
        return value == null ? null : value.toString();
    }

    /** The value under key as text, or "" when absent. */
    public String optString(String key) {
        return object.optString(key);
    }

    /**
     * These are lenient: a missing or unconvertible value gives false or 0, while text such as
     * "12" still converts.
     */
    public boolean getBoolean(String key) {
        return object.optBoolean(key);
    }

    public int getInt(String key) {
        return object.optInt(key);
    }

    public long getLong(String key) {
        return object.optLong(key);
    }

    public double getDouble(String key) {
        // The fallback 0 is passed explicitly because optDouble's own default is NaN.
        return object.optDouble(key, 0);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
