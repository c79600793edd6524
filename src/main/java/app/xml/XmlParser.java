package app.xml;

import org.json.JSONException;
import org.json.XML;
import org.json.XMLParserConfiguration;

/**
 * Turns a SOAP (XML) reply into the JSON tree that the callers walk: elements become keys with
 * their prefixes ("soap:Envelope"), repeated elements become arrays, and text stays text.
 */
public final class XmlParser {
    private XmlParser() {}

    public static XmlNode parse(String xml) {
        if (xml == null) {
            throw new JsonException(new NullPointerException("no text to parse"));
        }
        try {
            return new XmlNode(XML.toJSONObject(xml, XMLParserConfiguration.KEEP_STRINGS));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
