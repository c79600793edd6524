/*
 * Parses a shipment status node into contact, delivery date and message fields, plus up to four
 * optional delivery alternatives. Scalar keys fill the final fields. The pudo, appointment,
 * otherAddress and holdAtDepot children each build their object only when that child is present.
 */
package app.model;

import app.xml.XmlNode;

public final class ShipmentInfo {
    public final boolean inflightOptionsAvailable;
    public final String consigneeMail;
    public final String consigneeMobile;
    public final String dateDelivery;
    public final String timeDelivery;
    public final String message;
    public final String brtCode;
    /**
     * pudo uses Flag's node constructor, so its key is a Destination built from pudoPoints, or
     * null when that child is missing.
     */
    public Flag pudo;
    public DeliveryOption appointment;
    public DeliveryOption otherAddress;
    public Route holdAtDepot;

    public ShipmentInfo(XmlNode tree) {
        String timestamp = tree.getString("timestamp");
        brtCode = tree.getString("brtCode");
        String requestId = tree.getString("requestId");
        inflightOptionsAvailable = tree.getBoolean("inflightOptionsAvailable");
        consigneeMail = tree.getString("consigneeMail");
        consigneeMobile = tree.getString("consigneeMobile");
        dateDelivery = tree.getString("dateDelivery");
        timeDelivery = tree.getString("timeDelivery");
        message = tree.getString("message");

        XmlNode pudoNode = tree.getNode("pudo");
        XmlNode appIntNode = tree.getNode("appointment");
        XmlNode otherAddrNode = tree.getNode("otherAddress");
        XmlNode holdNode = tree.getNode("holdAtDepot");

        // Each optional field stays null when its node is missing, so callers must check before
        // reading it.
        if (pudoNode != null) { pudo = new Flag(pudoNode); }
        if (appIntNode != null) { appointment = new DeliveryOption(appIntNode); }
        if (otherAddrNode != null) { otherAddress = new DeliveryOption(otherAddrNode); }
        if (holdNode != null) { holdAtDepot = new Route(holdNode); }
    }
}
