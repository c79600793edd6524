package app.model;

import java.io.Serializable;

import app.xml.XmlNode;

/**
 * One day of a pickup point's week: its name, opening hours, a note, and whether it is closed or
 * a holiday.
 */
public final class DayStatus implements Serializable {
    public final String day;
    public final String hours;
    public final String note;
    public final boolean closed;
    public final boolean holiday;

    /**
     * closed and holiday are read independently. A day may carry either, both or neither.
     */
    public DayStatus(XmlNode tree) {
        day = tree.getString("day");
        hours = tree.getString("hours");
        note = tree.getString("note");
        closed = tree.getBoolean("closed");
        holiday = tree.getBoolean("holiday");
    }

    public String getDayName() {
        return day;
    }

    public String getHours() {
        return hours;
    }
}
