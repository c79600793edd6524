/*
 * Reads one branch entry from an XmlNode into fourteen string fields, each taken from an
 * Italian-named key such as nome, indirizzo or cap. Being Serializable lets a BranchDetail travel
 * in an Intent or a Bundle.
 */
package app.model;

import java.io.Serializable;

import app.xml.XmlNode;

/**
 * A branch (depot) of the carrier, as the branch list and the booking replies give it.
 */
public final class BranchDetail implements Serializable {
    public final String branchId;
    public final String name;
    public final String address;
    public final String zipCode;
    public final String city;
    public final String province;
    public final String phone;
    public final String fax;
    public final String email;
    public final String hours;
    public final String clientHours;
    public final String group;
    /**
     * The coordinates stay as text, as the reply gives them.
     */
    public final String latitude;
    public final String longitude;

    public BranchDetail(XmlNode tree) {
        branchId = tree.getString("id");
        name = tree.getString("nome");
        address = tree.getString("indirizzo");
        zipCode = tree.getString("cap");
        city = tree.getString("localita");
        province = tree.getString("provincia");
        phone = tree.getString("telefono");
        fax = tree.getString("fax");
        email = tree.getString("email");
        // hours and clientHours come from separate keys, orari and orariClienti. group reads the
        // regione key.
        hours = tree.getString("orari");
        clientHours = tree.getString("orariClienti");
        group = tree.getString("regione");
        latitude = tree.getString("latitudine");
        longitude = tree.getString("longitudine");
    }
}
