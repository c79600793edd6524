/*
 * Parses a booking response tree into an optional Booking. The constructor descends through data
 * and then prenotazione, and builds the inner Booking only when both nodes exist; stripSeconds is
 * a standalone helper for trimming time strings.
 */
package app.model;

import app.xml.XmlNode;

public final class BookingResponse {
    /**
     * Stays null whenever the response lacks a data node or its prenotazione child, so callers
     * must check it before use.
     */
    public Booking booking = null;

    public BookingResponse(XmlNode tree) {
        String status = tree.getString("status");
        String message = tree.getString("status_message");

        XmlNode dataNode = tree.getNode("data");

        if (dataNode != null) {
            XmlNode prenotazioneNode = dataNode.getNode("prenotazione");

            if (prenotazioneNode != null) {
                booking = new Booking(prenotazioneNode);
            }
        }
    }

    /**
     * Drops a trailing seconds part: "09:30:00" splits into three parts and returns "09:30", while
     * "09:30" (two parts), or any string that does not split into exactly three parts, comes back
     * unchanged; time must be non-null.
     */
    public static String stripSeconds(String time) {
        String[] parts = time.split(":");
        if (parts.length == 3) {
            return parts[0] + ":" + parts[1];
        } else {
            return time;
        }
    }

    /**
     * A non-static inner class, so each Booking holds a reference to the BookingResponse that
     * created it.
     */
    public final class Booking {
        public final String firstName;
        public final String lastName;
        public final String email;
        public final String bookingDate;
        public final String slotStart;
        public final String slotEnd;
        public final String confirmationCode;

        /**
         * Seven of the keys read here are copied to fields; the slot bounds come from FasciaLB and
         * FasciaUB as raw strings.
         */
        public Booking(XmlNode tree) {
            String idBooking = tree.getString("IDPrenotazione");
            String opCode = tree.getString("CodiceFiliale");
            String opName = tree.getString("OP");
            String codName = tree.getString("CD");
            String firstName = tree.getString("Nome");
            String lastName = tree.getString("Cognome");
            String email = tree.getString("Email");
            boolean privacyConsent = tree.getBoolean("CheckConsensoGDPR");
            boolean codCheck = tree.getBoolean("CheckPresaVisioneAnnullo");
            String bookingDate = tree.getString("DataPrenotazione");
            String slotStart = tree.getString("FasciaLB");
            String slotEnd = tree.getString("FasciaUB");
            String confirmationCode = tree.getString("CodiceConferma");
            String createDate = tree.getString("DTCrea");
            String updateDate = tree.getString("DTUM");
            String cancelled = tree.getString("Cancellato");
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.bookingDate = bookingDate;
            this.slotStart = slotStart;
            this.slotEnd = slotEnd;
            this.confirmationCode = confirmationCode;
        }
    }
}
