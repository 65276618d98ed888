/*
 * One purchased ticket as Jackson reads it from capitalised keys: transaction, product, program,
 * event, venue, audit and seat location ids with matching names, price figures, a barcode, an
 * e-ticket flag and a ticket file URL. TicketEvents and Programs both hold lists of it, so the
 * same type serves the per-event and per-program views. All fields are package-private and are
 * exposed only through getters.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Tickets {

    @JsonProperty("Transaction_Id")
    int transactionId;

    /**
     * Event and transaction dates stay as text; nothing in this class parses them.
     */
    @JsonProperty("EventDate")
    String eventDate;

    @JsonProperty("TransactionDate")
    String transactionDate;

    @JsonProperty("Product_Id")
    int productId;

    @JsonProperty("Image")
    String image;

    @JsonProperty("ProgramName")
    String programName;

    @JsonProperty("VenueName")
    String venueName;

    @JsonProperty("AuditName")
    String auditName;

    @JsonProperty("BarCode")
    String barCode;

    @JsonProperty("Program_Id")
    int programId;

    @JsonProperty("Event_Id")
    int eventId;

    @JsonProperty("Venue_Id")
    int venueId;

    @JsonProperty("Audit_Id")
    int auditId;

    /**
     * Seat location ids are ints here, while the sector and row ids in BasketTicket are strings.
     */
    @JsonProperty("Sector_Id")
    int sectorId;

    @JsonProperty("Row_Id")
    int rowId;

    @JsonProperty("Seat_Id")
    int seatId;

    @JsonProperty("ItemName")
    String itemName;

    @JsonProperty("SectorName")
    String sectorName;

    @JsonProperty("RowName")
    String rowName;

    @JsonProperty("SeatName")
    String seatName;

    /**
     * The four amounts are floats stored as received; this class does not derive PriceTotal from
     * the others.
     */
    @JsonProperty("Price")
    float price;

    @JsonProperty("CalcPrice")
    float calcPrice;

    @JsonProperty("SysChargeValue")
    float sysChargeValue;

    @JsonProperty("PriceTotal")
    float priceTotal;

    /**
     * The getter isETicket shares the field's name, and the annotation fixes the JSON key as
     * IsETicket.
     */
    @JsonProperty("IsETicket")
    boolean isETicket;

    @JsonProperty("TicketFileUrl")
    String ticketFileUrl;

    public int getTransactionId() {
        return transactionId;
    }

    public int getProductId() {
        return productId;
    }

    public int getProgramId() {
        return programId;
    }

    public int getEventId() {
        return eventId;
    }

    public int getVenueId() {
        return venueId;
    }

    public int getAuditId() {
        return auditId;
    }

    public int getSectorId() {
        return sectorId;
    }

    public int getRowId() {
        return rowId;
    }

    public int getSeatId() {
        return seatId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getAuditName() {
        return auditName;
    }

    public String getSectorName() {
        return sectorName;
    }

    public String getRowName() {
        return rowName;
    }

    public String getSeatName() {
        return seatName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public float getPrice() {
        return price;
    }

    public float getCalcPrice() {
        return calcPrice;
    }

    public float getSysChargeValue() {
        return sysChargeValue;
    }

    public float getPriceTotal() {
        return priceTotal;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getTicketFileUrl() {
        return ticketFileUrl;
    }

    public String getImage() {
        return image;
    }

    public boolean isETicket() {
        return isETicket;
    }
}
