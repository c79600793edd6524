/*
 * Parses a pickup/drop-off point from an XML node, keeping its address, coordinates, name, id and
 * daily status list in final fields. Because the type is Serializable, serializing an instance
 * also serializes its DayStatus list, so DayStatus must be serializable as well.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.xml.XmlArray;
import app.xml.XmlNode;

public final class PudoLocation implements Serializable {
    public final ArrayList<DayStatus> dayStatus;
    public final String address;
    public final String latitude;
    public final String longitude;
    public final String pointName;
    public final String pudoId;

    public PudoLocation(XmlNode tree) {
        String address = tree.getString("address");
        this.address = address;
        String complementaryInfo = tree.getString("complementaryInfo");
        String complementaryServiceInfo = tree.getString("complementaryServiceInfo");
        XmlArray dayStatusArray = tree.getArray("dayStatus");
        // dayStatus is always a list, empty when the array is missing or has no entries.
        ArrayList<DayStatus> dayStatus = new ArrayList<>();
        this.dayStatus = dayStatus;
        if (dayStatusArray != null && dayStatusArray.length() > 0) {
            for (int i = 0; i < dayStatusArray.length(); i++) {
                // Each entry, null or not, goes to a DayStatus, so the list length equals the
                // array length.
                XmlNode dsNode = dayStatusArray.getNode(i);
                dayStatus.add(new DayStatus(dsNode));
            }
        }
        boolean disableAccess = tree.getBoolean("disableAccess");
        double distanceFromPoint = tree.getDouble("distanceFromPoint");
        // Coordinates stay as the strings read from the node; callers convert them if they need
        // numbers.
        String latitude = tree.getString("latitude");
        this.latitude = latitude;
        String longitude = tree.getString("longitude");
        this.longitude = longitude;
        int maxParcel = tree.getInt("maxParcel");
        double maxWeight = tree.getDouble("maxWeight");
        boolean parking = tree.getBoolean("parking");
        String pointName = tree.getString("pointName");
        this.pointName = pointName;
        String pudoId = tree.getString("pudoId");
        this.pudoId = pudoId;
        boolean selectable = tree.getBoolean("selectable");
        String service = tree.getString("service");
        int type = tree.getInt("type");
    }
}
