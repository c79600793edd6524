/*
 * Parses pickup availability into an optional branch detail and a list of per-day schedules, each
 * keeping its hour strings in array order.
 */
package app.model;

import java.util.ArrayList;

import app.xml.XmlArray;
import app.xml.XmlNode;

public final class PickupSlots {
    public BranchDetail branch;
    public ArrayList<DaySchedule> slots = null;

    public PickupSlots(XmlNode tree) {
        XmlNode branchNode = tree.getNode("filiale");

        if (branchNode != null) {
            branch = new BranchDetail(branchNode);
        }

        // slots is always a list after construction, empty when fasceOrarie is absent.
        slots = new ArrayList<>();

        XmlArray slotArray = tree.getArray("fasceOrarie");

        if (slotArray != null) {
            for (int i = 0; i < slotArray.length(); i++) {
                XmlNode slotNode = slotArray.getNode(i);
                // Null array entries are skipped, so slots may hold fewer items than the array
                // length.
                if (slotNode != null) {
                    slots.add(new DaySchedule(slotNode));
                }
            }
        }
    }

    public final class DaySchedule {
        public final String date;
        public final ArrayList<String> hours;

        public DaySchedule(XmlNode tree) {
            String date = tree.getString("data");
            this.date = date;
            hours = new ArrayList<>();

            XmlArray hoursArray = tree.getArray("orari");
            if (hoursArray != null) {
                for (int i = 0; i < hoursArray.length(); i++) {
                    Object h = hoursArray.get(i);
                    // A null hour becomes an empty string instead of being dropped, so hours keeps
                    // the same length and positions as orari.
                    String value = h != null ? h.toString() : "";
                    hours.add(value);
                }
            }
        }
    }
}
