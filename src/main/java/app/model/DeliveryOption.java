package app.model;

import app.xml.XmlNode;

/**
 * An in-flight option (new date, new address): whether it is offered, and the delivery date
 * ("yyyy-MM-dd", value) and time ("HH.mm", label) that it starts from.
 */
public final class DeliveryOption {
    public final boolean available;
    public final String value;
    public final String label;

    public DeliveryOption(XmlNode tree) {
        available = tree.getBoolean("available");
        value = tree.getString("dateRequired");
        label = tree.getString("timeRequired");
    }
}
