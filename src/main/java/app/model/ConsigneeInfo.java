/*
 * Copies the consignee's fields out of an XmlNode, using optString for the text values and getInt
 * for the house number.
 */
package app.model;

import app.xml.XmlNode;

/**
 * The consignee section of a waybill (DESTINATARIO). Absent values read as "".
 */
public final class ConsigneeInfo {
    public final String title;
    public final String companyName;
    public final String contactName;
    public final String street;
    public final String city;
    public final int number;

    public ConsigneeInfo(XmlNode tree) {
        title = tree.optString("TITOLO");
        companyName = tree.optString("RAGIONE_SOCIALE");
        contactName = tree.optString("REFERENTE");
        street = tree.optString("INDIRIZZO");
        // The house number, under NUMERO_CIVICO, is the only value read with getInt rather than
        // optString.
        number = tree.getInt("NUMERO_CIVICO");
        city = tree.optString("LOCALITA");
    }
}
