/*
 * Collects a ticket's fields and serializes them with DataOutputStream into the byte layout of a
 * ticket card file.
 */
package com.obrevik.client.common.itwallet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Content of a ticket card file: event id and venue id as 4-byte big-endian ints, then barcode,
 * row, seat, auditorium and sector as modified-UTF-8 strings with a 2-byte length (null as "").
 */
public class TicketData {

    private String barcode;
    private int eventID;
    private int venueID;
    private String rowName;
    private String seat;
    private String auditName;
    private String sectorName;

    public TicketData() {
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public void setVenueID(int venueID) {
        this.venueID = venueID;
    }

    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    /**
     * Example: eventID 1, venueID 2 and all strings null give 18 bytes: 00 00 00 01, then 00 00 00
     * 02, then five 00 00 length prefixes. A string that encodes to more than 65535 bytes makes
     * writeUTF throw UTFDataFormatException. The write order is the file layout, so reordering the
     * writes changes the format.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(eventID);
        out.writeInt(venueID);
        out.writeUTF(barcode != null ? barcode : "");
        out.writeUTF(rowName != null ? rowName : "");
        out.writeUTF(seat != null ? seat : "");
        out.writeUTF(auditName != null ? auditName : "");
        out.writeUTF(sectorName != null ? sectorName : "");
        out.flush();
        return bytes.toByteArray();
    }
}
