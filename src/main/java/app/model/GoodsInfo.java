/*
 * Copies the package count, weight in kilograms, volume in cubic metres and goods description from
 * the XmlNode as strings via optString, without parsing any numbers.
 */
package app.model;

import app.xml.XmlNode;

/**
 * The goods section of a waybill (MERCE).
 */
public final class GoodsInfo {
    public final String packageCount;
    public final String weight;
    public final String volume;
    public final String description;

    public GoodsInfo(XmlNode tree) {
        packageCount = tree.optString("COLLI");
        weight = tree.optString("PESO_KG");
        volume = tree.optString("VOLUME_M3");
        description = tree.optString("NATURA");
    }
}
