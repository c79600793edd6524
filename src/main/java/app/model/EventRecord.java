package app.model;

import java.util.ArrayList;

import app.xml.XmlNode;

/**
 * One tracking event (EVENTO): date "dd.MM.yyyy", time "HH.mm" ("00.00" when none), the branch
 * where it happened as title, and its description. Events order by date and time.
 */
public final class EventRecord implements Comparable<EventRecord> {
    public final String date;
    public final String time;
    public final String title;
    public final String description;
    /** The event's recorded parts (its id); an event without them is not listed. */
    public final ArrayList<String> details = new ArrayList<>();

    public EventRecord(XmlNode tree) {
        date = tree.optString("DATA");
        String time = tree.optString("ORA");
        // An empty time becomes "00.00", so such events sort first within their day.
        this.time = time.isEmpty() ? "00.00" : time;
        title = tree.optString("FILIALE");
        description = tree.optString("DESCRIZIONE");
        String id = tree.optString("ID");
        if (!id.isEmpty()) {
            details.add(id);
        }
    }

    @Override
    public int compareTo(EventRecord other) {
        return sortKey().compareTo(other.sortKey());
    }

    private String sortKey() {
        String[] d = date.split("\\.");
        // dd.MM.yyyy at HH.mm becomes "yyyyMMddHH.mm", so text order is time order. A date that is
        // not three parts sorts by time alone.
        return d.length == 3 ? d[2] + d[1] + d[0] + time : time;
    }
}
