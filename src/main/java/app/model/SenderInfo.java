package app.model;

import app.xml.XmlNode;

/**
 * The sender section of a waybill (MITTENTE). Absent values read as "".
 */
public final class SenderInfo {
    public final String label;
    public final String name;
    public final String city;

    /**
     * optString gives "" for an absent key, so none of these fields is null when the key is
     * missing.
     */
    public SenderInfo(XmlNode tree) {
        label = tree.optString("RAGIONE_SOCIALE");
        name = tree.optString("REFERENTE");
        city = tree.optString("LOCALITA");
    }
}
