package app.xml;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns a SOAP (XML) reply into the JSON tree that the callers walk: each element becomes a key
 * with its prefix ("soap:Envelope"), an element with children becomes a node, one with only text
 * becomes that text, and repeated elements become an array.
 */
public final class XmlParser {
    private XmlParser() {}

    public static XmlNode parse(String xml) {
        if (xml == null) {
            throw new JsonException(new NullPointerException("no text to parse"));
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, the prefix stays in the name, so keys read "soap:Envelope"
            // rather than "Envelope".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            JSONObject root = new JSONObject();
            // Skips the prolog up to the first element. A text with no element at all gives an
            // empty node.
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    return new XmlNode(root);
                }
            }
            // Only the root element is read; the parse stops at its end tag.
            add(root, parser.getName(), element(parser));
            return new XmlNode(root);
        } catch (XmlPullParserException | IOException | JSONException e) {
            throw new JsonException(e);
        }
    }

    /** The value of the element the parser is at, leaving the parser at its end tag. */
    private static Object element(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject children = new JSONObject();
        StringBuilder text = new StringBuilder();
        // Each recursive call returns at its child's end tag, so this loop only ever stops at this
        // element's own end.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                add(children, parser.getName(), element(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // A leaf gives its trimmed text, and whitespace-only text gives "".
        if (children.length() == 0) {
            return text.toString().trim();
        }
        // With mixed content, the text is kept under "content" beside the children.
        if (!text.toString().trim().isEmpty()) {
            children.put("content", text.toString().trim());
        }
        return children;
    }

    private static void add(JSONObject parent, String name, Object value) throws JSONException {
        // A second element with the same name turns the value into a two-item array; a third is
        // appended to that array.
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            parent.put(name, new JSONArray().put(existing).put(value));
        }
    }
}
