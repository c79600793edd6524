package app.model;

import app.xml.XmlNode;

/**
 * The consignee section of a waybill (DESTINATARIO). Absent values read as "".
 */
public final class ServiceInfo {
    public final String title;
    public final String name;
    public final String company;
    public final String companyName;
    public final String contactName;
    public final String street;
    public final String address;
    public final String city;
    public final String surname;
    public final String detail;
    public final int number;

    public ServiceInfo(XmlNode tree) {
        title = tree.optString("TITOLO");
        companyName = tree.optString("RAGIONE_SOCIALE");
        company = companyName;
        contactName = tree.optString("REFERENTE");
        name = contactName;
        street = tree.optString("INDIRIZZO");
        address = street;
        number = tree.getInt("NUMERO_CIVICO");
        city = tree.optString("LOCALITA");
        surname = city;
        detail = street;
    }
}
