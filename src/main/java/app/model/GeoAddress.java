package app.model;

import java.io.Serializable;

import app.xml.XmlNode;

/**
 * A place with its coordinates (0 when unknown), its address and a name. Its text is the address.
 */
public final class GeoAddress implements Serializable {
    public final double latitude;
    public final double longitude;
    public final String address;
    public final String name;

    public GeoAddress(XmlNode tree) {
        latitude = tree.getDouble("latitude");
        longitude = tree.getDouble("longitude");
        address = tree.getString("address");
        name = tree.getString("name");
    }

    @Override
    public String toString() {
        return address;
    }
}
