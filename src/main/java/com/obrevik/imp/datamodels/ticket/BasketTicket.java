/*
 * One basket line as Jackson reads it from a response: event and program ids, title, rate choices,
 * prices in numeric and text form, seat location ids and names, and product flags. Rates arrive
 * both as a list and as a keyed map, so callers can iterate them or look one up by key. Apart from
 * setBasketItemId the class offers only getters, which return the stored list and map themselves,
 * so callers share those objects.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.purchase.RateModel;

import java.util.List;
import java.util.Map;

public class BasketTicket {

    /**
     * List form of the rate choices, filled from the rate key independently of the rates map.
     */
    @JsonProperty("rate")
    List<RateModel> rate;


    /**
     * Keyed form of the rates from the rates object; keys stay strings even when the JSON keys are
     * numeric.
     */
    @JsonProperty("rates")
    Map<String,RateModel> rates;

    @JsonProperty("netevent_id")
    int netEventId;

    @JsonProperty("title")
    String title;

    @JsonProperty("productname")
    String productName;

    /**
     * The only mutator in the class, declared ahead of its field; it lets callers overwrite the
     * basket item id after deserialization.
     */
    public void setBasketItemId(int basketItemId) {
        this.basketItemId = basketItemId;
    }

    @JsonProperty("basket_item_id")
    int basketItemId;

    @JsonProperty("rate_id")
    int rateId;

    @JsonProperty("date")
    String date;

    /**
     * Numeric counterpart of the price string below; this one is a float while the total and
     * charge numbers are ints.
     */
    @JsonProperty("price_num")
    float priceNum;

    @JsonProperty("price")
    String price;

    /**
     * Numeric total stored as an int beside the priceTotal text.
     */
    @JsonProperty("price_total_num")
    int priceTotalNum;

    @JsonProperty("price_total")
    String priceTotal;

    @JsonProperty("eventdate")
    String eventDate;

    /**
     * Service charge as text; service_charge_num below holds it as an int.
     */
    @JsonProperty("service_charge")
    String serviceCharge;

    @JsonProperty("service_charge_num")
    int serviceChargeNum;

    @JsonProperty("itemstext")
    String itemsText;

    @JsonProperty("venue_id")
    String venueId;

    /**
     * Kept as an int alongside the eventdate text; nothing here converts one into the other.
     */
    @JsonProperty("eventdatets")
    int eventDateTs;

    /**
     * A real boolean, unlike the print and mail flags below, which arrive as strings.
     */
    @JsonProperty("rates_disabled")
    boolean ratesDisabled;

    @JsonProperty("original_price_num")
    int originalPriceNum;

    /**
     * These flags are strings rather than booleans, so callers must compare their text values.
     */
    @JsonProperty("netticketprintenabled")
    String netTicketPrintEnabled;

    @JsonProperty("canmailout")
    String canMailOut;

    @JsonProperty("pdfprintenabled")
    String pdfPrintEnabled;

    @JsonProperty("itemtypeid")
    String itemTypeId;

    @JsonProperty("auditid")
    String auditId;

    /**
     * Seat location is given by sector, row and seat ids; sector and row ids are strings while
     * seat_id is an int.
     */
    @JsonProperty("sector_id")
    String sectorId;

    @JsonProperty("rowid")
    String rowId;

    @JsonProperty("direction")
    String direction;



    @JsonProperty("seat_id")
    int seatId;

    /**
     * Display names matching the venue, audit, sector, row and seat ids above.
     */
    @JsonProperty("venuename")
    String venueName;

    @JsonProperty("auditname")
    String auditName;

    @JsonProperty("sectorname")
    String sectorName;

    @JsonProperty("rowname")
    String rowName;

    @JsonProperty("seatname")
    String seatName;

    @JsonProperty("productvat")
    String productVat;

    @JsonProperty("onlycashondelivery")
    String onlyCashonDelivery;

    @JsonProperty("ownerid")
    String ownerId;

    @JsonProperty("productid")
    String productId;

    /**
     * Venue and audit names of the event, held separately from venuename and auditname.
     */
    @JsonProperty("eventvenuename")
    String eventVenueName;

    @JsonProperty("eventauditname")
    String eventAuditName;

    @JsonProperty("serverprogramname")
    String serverProgramName;

    @JsonProperty("netprogram_id")
    int netProgramId;


    public int getNetEventId() {
        return netEventId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public float getPriceNum() {
        return priceNum;
    }

    public String getPrice() {
        return price;
    }

    public int getServiceChargeNum() {
        return serviceChargeNum;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public int getPriceTotalNum() {
        return priceTotalNum;
    }

    public String getPriceTotal() {
        return priceTotal;
    }

    public int getRateId() {
        return rateId;
    }

    /**
     * Returns the list itself, so changes made by a caller show up in this object.
     */
    public List<RateModel> getRate() {
        return rate;
    }

    public Map<String,RateModel> getRates() {
        return rates;
    }

    public String getItemsText() {
        return itemsText;
    }

    public String getVenueId() {
        return venueId;
    }

    public boolean isRatesDisabled() {
        return ratesDisabled;
    }

    public String getEventDate() {
        return eventDate;
    }

    public int getEventDateTs() {
        return eventDateTs;
    }

    public int getOriginalPriceNum() {
        return originalPriceNum;
    }

    public String getProductName() {
        return productName;
    }

    public String getNetTicketPrintEnabled() {
        return netTicketPrintEnabled;
    }

    public String getCanMailOut() {
        return canMailOut;
    }

    public String getPdfPrintEnabled() {
        return pdfPrintEnabled;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public String getAuditId() {
        return auditId;
    }

    public String getSectorId() {
        return sectorId;
    }

    public String getRowId() {
        return rowId;
    }

    public String getDirection() {
        return direction;
    }

    public int getSeatId() {
        return seatId;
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

    public String getProductVat() {
        return productVat;
    }

    public String getOnlyCashonDelivery() {
        return onlyCashonDelivery;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getProductId() {
        return productId;
    }

    public String getEventVenueName() {
        return eventVenueName;
    }

    public String getEventAuditName() {
        return eventAuditName;
    }

    public String getServerProgramName() {
        return serverProgramName;
    }

    public int getNetProgramId() {
        return netProgramId;
    }

    public int getBasketItemId() {
        return basketItemId;
    }
}
