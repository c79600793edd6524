package app.model;

import app.xml.XmlNode;

/**
 * The shipment section of a waybill (DATI_SPEDIZIONE): its number, the arrival depot and the
 * expected delivery panel.
 */
public final class ShippingData {
    /** The arrival depot's id. */
    public final String id;
    public final String number;
    public final String title;
    public final String subtitle;
    public final String line1;
    public final String line2;
    public final String branchName;

    /**
     * getString gives null for an absent or JSON-null key, so, unlike SenderInfo, any field here
     * can be null.
     */
    public ShippingData(XmlNode tree) {
        id = tree.getString("FILIALE_ARRIVO");
        number = tree.getString("SPEDIZIONE_ID");
        title = tree.getString("DESCRIZIONE_STATO_SPED_PARTE1");
        subtitle = tree.getString("DESCRIZIONE_STATO_SPED_PARTE2");
        line1 = tree.getString("DESCRIZIONE_CONSEGNA_PARTE1");
        line2 = tree.getString("DESCRIZIONE_CONSEGNA_PARTE2");
        branchName = tree.getString("FILIALE_ARRIVO_DESCRIZIONE");
    }
}
