/*
 * Holds one ticket as a flat set of public fields with no Jackson annotations. Each field's name
 * is the exact key that name-based binding would match, including spellings such as evnetdate,
 * netevenet_id and prive. Several prices come in pairs, a display String and an int "_num" form,
 * and nothing here keeps each pair consistent.
 */
package com.obrevik.imp.datamodels.purchase;

import java.util.Map;

public class TicketModel
{
    public String netticketprintenabled;
    public String pdfprintenabled;
    public int original_price_num;
    public int price_num;
    public int rate_id;
    public int service_charge_num;
    public String canmailout;
    public String direction;
    public String evnetdate;
    public String date;
    public String itemstext;
    public String seat_id;
    /**
     * The available rates, keyed by String; RateModel's no-argument constructor is what allows its
     * values to be created from JSON.
     */
    public Map<String, RateModel> rates;
    public boolean rates_disabled;
    public String rowname;
    public String seatname;
    public String rowid;
    public int netevenet_id;
    /**
     * A long timestamp, whereas CommentsModel stores its timestamp as an int.
     */
    public long eventdatets;
    public String sector_id;
    public String price_total;
    public int price_total_num;
    public String title;
    public String sectorname;
    public String venuename;
    public String itemtypeid;
    public String prive;
    public String eventauditname;
    public String venue_id;
    public String productvat;
    public String productname;
    public String service_charge;
    public String auditid;
    public String eventvenuename;
    public String serverprogramname;
    public String auditname;
}
