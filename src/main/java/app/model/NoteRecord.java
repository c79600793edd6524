package app.model;

import app.xml.XmlNode;

/** One note of a waybill (NOTA). */
public final class NoteRecord {
    public final String text;

    public NoteRecord(XmlNode tree) {
        // Only the description is kept. No other part of the note is read.
        text = tree.optString("DESCRIZIONE");
    }
}
