package app.model;

/**
 * One saved search, stored as "id|kind|code|extra|detail": id is the search's date
 * ("dd.MM.yyyy"), kind 0 = code, 1 = shipment number, 2 = customer parcel id, 3 = sender
 * reference; extra and detail are the year, customer or reference that some kinds add.
 */
public final class ArchiveEntry {
    /**
     * Every part stays text, even the numeric kind. Nothing here splits or checks the stored
     * string.
     */
    public String id;
    public String kind;
    public String code;
    public String extra;
    public String detail;
}
