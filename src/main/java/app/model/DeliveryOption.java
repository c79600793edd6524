package app.model;

import app.xml.XmlNode;

/**
 * An in-flight option (new date, new address): whether it is offered, and the delivery date
 * ("yyyy-MM-dd") and time ("HH.mm") that it starts from.
 */
public final class DeliveryOption {
    public final boolean available;
    public final String dateRequired;
    public final String timeRequired;

    /**
     * Date and time stay text in their own formats. Nothing here parses or checks them.
     */
    public DeliveryOption(XmlNode tree) {
        available = tree.getBoolean("available");
        dateRequired = tree.getString("dateRequired");
        timeRequired = tree.getString("timeRequired");
    }
}
