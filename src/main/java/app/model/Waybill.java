/*
 * Parses a waybill tree whose main sections sit under a BOLLA node. It builds the sender,
 * consignee, goods, references and optional shipping data objects, then collects event and note
 * records. The event and note lists are read through fallback lookups, so the code accepts each
 * either as an array or as a single node under several keys.
 */
package app.model;

import java.util.ArrayList;

import app.xml.XmlArray;
import app.xml.XmlNode;

public final class Waybill {
    public final SenderInfo sender;
    public final ConsigneeInfo consignee;
    /**
     * Not final because it is assigned only when DATI_SPEDIZIONE exists; otherwise it stays null.
     */
    public ShippingData shippingData;
    public final GoodsInfo goods;
    public final ReferencesInfo references;
    public final ArrayList<EventRecord> events;
    public final ArrayList<NoteRecord> notes;

    public Waybill(XmlNode tree) {
        // The tree must contain BOLLA: each getNode("BOLLA") result is dereferenced directly, so a
        // missing BOLLA throws NullPointerException here.
        XmlNode insurance = tree.getNode("BOLLA").getNode("ASSICURAZIONE");
        if (insurance != null) {
            String currency = insurance.getString("ASSICURAZIONE_DIVISA");
            double amount = insurance.getInt("ASSICURAZIONE_IMPORTO");
        }

        XmlNode cod = tree.getNode("BOLLA").getNode("CONTRASSEGNO");
        if (cod != null) {
            String currency = cod.getString("CONTRASSEGNO_DIVISA");
            double amount = cod.getInt("CONTRASSEGNO_IMPORTO");
            String collected = cod.getString("CONTRASSEGNO_INCASSO");
            String notes = cod.getString("CONTRASSEGNO_PARTICOLARITA");
        }

        XmlNode delivery = tree.getNode("BOLLA").getNode("DATI_CONSEGNA");
        if (delivery != null) {
            String deliveryDate = delivery.getString("DATA_CONSEGNA_MERCE");
            String requestedDate = delivery.getString("DATA_CONS_RICHIESTA");
            String scheduledDate = delivery.getString("DATA_TEORICA_CONSEGNA");
            String requestDesc = delivery.getString("DESCRIZIONE_CONS_RICHIESTA");
            String signer = delivery.getString("FIRMATARIO_CONSEGNA");
            double deliveryTime = delivery.getInt("ORA_CONSEGNA_MERCE");
            String requestedTime = delivery.getString("ORA_CONS_RICHIESTA");
            String scheduledEnd = delivery.getString("ORA_TEORICA_CONSEGNA_A");
            String scheduledStart = delivery.getString("ORA_TEORICA_CONSEGNA_DA");
            String requestType = delivery.getString("TIPO_CONS_RICHIESTA");
        }

        if (tree.getNode("BOLLA").getNode("DATI_SPEDIZIONE") != null) {
            shippingData = new ShippingData(tree.getNode("BOLLA").getNode("DATI_SPEDIZIONE"));
        }

        // These four sections are built unconditionally, so their constructors receive whatever
        // getNode returns, including null.
        consignee = new ConsigneeInfo(tree.getNode("BOLLA").getNode("DESTINATARIO"));
        goods = new GoodsInfo(tree.getNode("BOLLA").getNode("MERCE"));
        sender = new SenderInfo(tree.getNode("BOLLA").getNode("MITTENTE"));
        references = new ReferencesInfo(tree.getNode("BOLLA").getNode("RIFERIMENTI"));

        int shipmentId = tree.getInt("SPEDIZIONE_ID");
        // Events are looked up in this order: a LISTA_EVENTI array whose items each wrap an EVENTO
        // node; a single LISTA_EVENTI node wrapping one EVENTO; an EVENTI array whose items are
        // the events themselves; a single EVENTI node wrapping one EVENTO. The first match wins,
        // and events stays empty if none is found.
        XmlArray eventArray = tree.getArray("LISTA_EVENTI");
        XmlArray noteArray = tree.getArray("LISTA_NOTE");

        // Both lists exist after construction, even when no events or notes are present.
        events = new ArrayList<>();
        notes = new ArrayList<>();

        if (eventArray != null) {
            for (int i = 0; i < eventArray.length(); i++) {
                // Each item is dereferenced directly, so every array entry must be a node.
                events.add(new EventRecord(eventArray.getNode(i).getNode("EVENTO")));
            }
        } else {
            XmlNode eventNode = tree.getNode("LISTA_EVENTI");
            if (eventNode != null) {
                EventRecord event = new EventRecord(eventNode.getNode("EVENTO"));
                events.add(event);
            } else {
                eventArray = tree.getArray("EVENTI");
                if (eventArray != null) {
                    for (int i = 0; i < eventArray.length(); i++) {
                        events.add(new EventRecord(eventArray.getNode(i)));
                    }
                } else {
                    eventNode = tree.getNode("EVENTI");
                    if (eventNode != null) {
                        EventRecord event = new EventRecord(eventNode.getNode("EVENTO"));
                        events.add(event);
                    }
                }
            }
        }

        // Notes use the same array-then-single-node fallback, but only under LISTA_NOTE, with each
        // entry wrapping a NOTA node.
        if (noteArray != null) {
            for (int i = 0; i < noteArray.length(); i++) {
                notes.add(new NoteRecord(noteArray.getNode(i).getNode("NOTA")));
            }
        } else {
            XmlNode noteNode = tree.getNode("LISTA_NOTE");
            if (noteNode != null) {
                NoteRecord note = new NoteRecord(noteNode.getNode("NOTA"));
                notes.add(note);
            }
        }
    }
}
