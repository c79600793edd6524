package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.xml.XmlArray;
import app.xml.XmlNode;

/**
 * Two kinds of reply, told apart by kind: 1 = pickup points near a destination (the points in
 * items, the destination as location and address), 2 = the app's pages (the services pages in
 * pageInfo, the company pages in pages, and the HTML header and footer that wrap each page).
 */
public final class Destination implements Serializable {
    public final ArrayList<PudoLocation> items = new ArrayList<>();
    public Object location;
    public Object address;
    public final List<PageInfo> pageInfo = new ArrayList<>();
    public final List<PageInfo> pages = new ArrayList<>();
    public String htmlHeader;
    public String htmlFooter;

    public Destination(XmlNode tree, int kind) {
        // Every kind other than 1 is read with the pages layout. Fields of the other layout stay
        // empty lists or null.
        if (kind == 1) {
            XmlArray points = tree.getArray("pudo");
            // A missing array is treated as empty.
            for (int i = 0; points != null && i < points.length(); i++) {
                items.add(new PudoLocation(points.getNode(i)));
            }
            XmlNode destination = tree.getNode("destination");
            if (destination != null) {
                location = new GeoAddress(destination);
                // location and address are the same GeoAddress. Both stay null when destination is
                // absent.
                address = location;
            }
        } else {
            XmlArray services = tree.getArray("servizi");
            for (int i = 0; services != null && i < services.length(); i++) {
                pageInfo.add(new PageInfo(services.getNode(i)));
            }
            XmlArray company = tree.getArray("azienda");
            for (int i = 0; company != null && i < company.length(); i++) {
                pages.add(new PageInfo(company.getNode(i)));
            }
            htmlHeader = tree.getString("header");
            htmlFooter = tree.getString("footer");
        }
    }
}
