/*
 * Reads the sender's reference type, numeric reference and alphabetic reference from their
 * RIFERIMENTO_MITTENTE keys via optString.
 */
package app.model;

import app.xml.XmlNode;

/**
 * The sender's references of a waybill (RIFERIMENTI).
 */
public final class ReferencesInfo {
    public final String referenceType;
    public final String referenceNumber;
    public final String referenceNote;

    public ReferencesInfo(XmlNode tree) {
        referenceType = tree.optString("RIFERIMENTO_MITTENTE_TIPO");
        // referenceNumber holds the numeric reference, and referenceNote holds the alphabetic one.
        referenceNumber = tree.optString("RIFERIMENTO_MITTENTE_NUMERICO");
        referenceNote = tree.optString("RIFERIMENTO_MITTENTE_ALFABETICO");
    }
}
