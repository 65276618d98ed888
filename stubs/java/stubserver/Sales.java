// Stands in for the shop's ticketing back end: seats and sectors, baskets with a hold time, rates,
// coupons, transactions (payment is a billing service stand-in) and the clients' tickets.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.Shop.ApiError;
import stubserver.Shop.Audit;
import stubserver.Shop.Event;
import stubserver.Shop.PriceCat;
import stubserver.Shop.Program;
import stubserver.Shop.Sector;
import stubserver.Shop.Venue;

import static stubserver.Shop.o;
import static stubserver.Shop.str;
import static stubserver.Shop.empty;
import static stubserver.Shop.fmt;

class Sales {

    static final int SEAT_TAKEN = 5120, RATE_DISABLED = 5121, NO_SEAT = 5122, NOT_IN_BASKET = 5123, NOT_ON_SALE = 5124,
            NO_TICKETS = 5536, MISSING_BASKET = 5571, BASKET_EMPTY = 5572, WRONG_BASKET = 5651, NO_TRANSACTION = 3001, PAYMENT_PENDING = 3004;

    static class Item { int id, seatId, row, seat, ticketId, rateId; Event e; Sector s; PriceCat pc; }
    static class Basket { String id, session; int client; long expires; boolean processing; List<Item> items = new ArrayList<Item>(); List<String> coupons = new ArrayList<String>(); }
    static class Tx { int id, client, status; Basket b; JsonNode buyer; Date date; }
    static class Ticket { int client; Event e; Map<String, Object> row; }

    final Shop shop;
    final Map<String, Basket> baskets = new LinkedHashMap<String, Basket>();
    final Set<String> expired = new HashSet<String>();
    final Map<Integer, Set<Integer>> soldSeats = new HashMap<Integer, Set<Integer>>();
    final Map<String, Integer> soldUnnumbered = new HashMap<String, Integer>();
    final Map<Integer, Tx> transactions = new LinkedHashMap<Integer, Tx>();
    final Map<String, Tx> txByBasket = new HashMap<String, Tx>();
    final List<Ticket> tickets = new ArrayList<Ticket>();
    int nextItem = 1, nextTx = 7001, nextSession = 1, nextUnnumbered = 2100000000;

    Sales(Shop shop) { this.shop = shop; }

    // ---------------------------------------------------------------- seats and availability

    static int seatId(Sector s, int row, int seat) { return s.id * 1000 + row * 100 + seat; }
    static int ticketId(Event e, int seatId) { return e.id * 1000000 + seatId; }

    Set<Integer> sold(Event e) {
        Set<Integer> s = soldSeats.get(e.id);
        if (s == null) soldSeats.put(e.id, s = new HashSet<Integer>());
        return s;
    }

    boolean held(Event e, int seatId) {
        for (Basket b : baskets.values()) for (Item it : b.items) if (it.e == e && it.seatId == seatId) return true;
        return false;
    }

    List<Integer> freeSeats(Event e, Sector s) {
        List<Integer> l = new ArrayList<Integer>();
        if (s.arrival) return l;
        for (int r = 1; r <= s.rows; r++)
            for (int n = 1; n <= s.seats; n++) {
                int id = seatId(s, r, n);
                if (!sold(e).contains(id) && !held(e, id)) l.add(id);
            }
        return l;
    }

    int freeUnnumbered(Event e, Sector s) {
        Integer sold = soldUnnumbered.get(e.id + ":" + s.id);
        int n = s.capacity - (sold == null ? 0 : sold);
        for (Basket b : baskets.values()) for (Item it : b.items) if (it.e == e && it.s == s) n--;
        return n;
    }

    int free(Event e, Sector s) { return s.arrival ? freeUnnumbered(e, s) : freeSeats(e, s).size(); }

    int freeCount(Event e) {
        if (e.cancelled) return 0;
        int n = 0;
        for (Sector s : e.p.audit.sectors) n += free(e, s);
        return n;
    }

    List<PriceCat> priceCats(Audit a) {
        List<PriceCat> l = new ArrayList<PriceCat>();
        for (Sector s : a.sectors) l.addAll(s.prices);
        return l;
    }

    List<Object> prices(Audit a, boolean availableOnly, Event e) {
        List<Object> l = new ArrayList<Object>();
        for (Sector s : a.sectors) {
            if (availableOnly && e != null && free(e, s) == 0) continue;
            for (PriceCat pc : s.prices)
                l.add(o("Name", s.prices.size() == 1 ? s.name : s.name + " - " + pc.name, "Sector_Id", s.id, "PriceCat_Id", pc.id,
                        "Price", pc.price, "PriceString", shop.price(pc.price), "Quantity", 0));
        }
        return l;
    }

    Object sectorPrices(JsonNode r) {
        Event e = shop.event(r.path("netevent_id").asInt());
        int min = Integer.MAX_VALUE, max = 0;
        for (PriceCat pc : priceCats(e.p.audit)) { min = Math.min(min, pc.price); max = Math.max(max, pc.price); }
        return o("Prices", prices(e.p.audit, r.path("available_only").asBoolean(), e), "MinPrice", shop.price(min), "Maxprice", shop.price(max), "MinPriceNum", min);
    }

    String mapUrl(Audit a, String file) { return shop.base + "/seatmap/" + a.id + "/" + file; }

    Object audit(JsonNode r) {
        Event e = shop.event(r.path("netevent_id").asInt());
        Audit a = e.p.audit;
        List<Object> sectors = new ArrayList<Object>();
        for (Sector s : a.sectors)
            sectors.add(o("Sector_Id", s.id, "SectorName", s.name, "ArrivalOrder", s.arrival, "AvailableTicket", e.cancelled ? 0 : free(e, s),
                    "SeatMapURL", mapUrl(a, "sector/" + s.id + ".txt")));
        return o("Sectors", sectors, "SectorMapURL", mapUrl(a, "sectors.txt"), "SeatMapURL", mapUrl(a, "full.txt"));
    }

    Object freeTickets(JsonNode r) {
        Event e = shop.event(r.path("netevent_id").asInt());
        int only = r.path("sector_id").asInt();
        List<Object> l = new ArrayList<Object>();
        if (shop.upcoming(e))
            for (Sector s : e.p.audit.sectors) {
                if (only > 0 && s.id != only) continue;
                PriceCat pc = s.prices.get(0);
                for (int id : freeSeats(e, s)) {
                    int row = id % 1000 / 100, seat = id % 100;
                    l.add(o("Ticket_Id", ticketId(e, id), "Seat_Id", id, "Row_Id", row, "Sector_Id", s.id, "Status_Id", 2, "Price", (float) pc.price,
                            "AbsPosX", s.x + 10 + (seat - 1) * 40, "AbsPosY", s.y + 10 + (row - 1) * 40, "Direction", 0, "Shape", 0, "Angle", 0,
                            "RowNameText", "" + row, "NameText", "" + seat, "ColorR", pc.r, "ColorG", pc.g, "ColorB", pc.b));
                }
            }
        return o("Tickets", l, "CurrencyInfo", shop.data.path("currency"));
    }

    /** A seat-map file in the app's line format: "r" lines for sectors, "s" lines for seats. */
    String seatMap(int auditId, String file) {
        Audit a = shop.audits.get(auditId);
        if (a == null) return null;
        StringBuilder sb = new StringBuilder();
        for (Sector s : a.sectors) {
            boolean wanted = file.equals("full.txt") || file.equals("sectors.txt") || file.equals("sector/" + s.id + ".txt");
            if (!wanted) continue;
            if (s.arrival || file.equals("sectors.txt")) {
                sb.append("r:").append(s.id).append(';').append(s.name.replaceAll("[:;\\r\\n]", " ")).append(';').append(rect(s.x, s.y, s.x + s.w, s.y + s.h)).append('\n');
            } else {
                for (int row = 1; row <= s.rows; row++)
                    for (int n = 1; n <= s.seats; n++) {
                        int x = s.x + 10 + (n - 1) * 40, y = s.y + 10 + (row - 1) * 40;
                        sb.append("s:").append(seatId(s, row, n)).append(';').append(row).append('-').append(n).append(';').append(rect(x, y, x + 30, y + 30)).append('\n');
                    }
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    static String rect(int x0, int y0, int x1, int y1) {
        return x0 + ";" + y0 + ";" + x1 + ";" + y0 + ";" + x1 + ";" + y1 + ";" + x0 + ";" + y0 + ";" + x1 + ";" + y1 + ";" + x0 + ";" + y1;
    }

    // ---------------------------------------------------------------- baskets

    void expireBaskets() {
        long now = System.currentTimeMillis();
        for (Iterator<Basket> it = baskets.values().iterator(); it.hasNext(); ) {
            Basket b = it.next();
            if (!b.processing && b.expires < now) { it.remove(); expired.add(b.id); }
        }
    }

    /** The request's basket; a new one when create is set and the id is empty, unknown or expired (changed[0] tells which). */
    Basket basketFor(JsonNode r, boolean create, boolean[] changed) {
        String id = str(r, "basket_id");
        Basket b = empty(id) ? null : baskets.get(id);
        if (b == null) {
            if (!create) throw new ApiError(empty(id) ? MISSING_BASKET : WRONG_BASKET);
            changed[0] = !empty(id);
            b = new Basket();
            b.id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            baskets.put(b.id, b);
        }
        if (b.client == 0) b.client = shop.client;
        return b;
    }

    Basket changeable(JsonNode r, boolean create, boolean[] changed) {
        Basket b = basketFor(r, create, changed);
        if (b.processing) throw new ApiError(PAYMENT_PENDING);
        return b;
    }

    String touch(Basket b, boolean restartHold) {
        if (restartHold) b.expires = System.currentTimeMillis() + shop.data.path("basketHoldSeconds").asInt(900) * 1000L;
        b.session = b.id + "." + (nextSession++);
        return b.session;
    }

    Item newItem(Event e, Sector s, PriceCat pc, int seatId) {
        Item it = new Item();
        it.id = nextItem++; it.e = e; it.s = s; it.pc = pc; it.seatId = seatId;
        it.row = seatId == 0 ? 0 : seatId % 1000 / 100;
        it.seat = seatId == 0 ? 0 : seatId % 100;
        it.ticketId = seatId == 0 ? nextUnnumbered++ : ticketId(e, seatId);
        return it;
    }

    Event onSale(int eventId) {
        Event e = shop.event(eventId);
        if (!shop.upcoming(e)) throw new ApiError(NOT_ON_SALE, e.p.name);
        return e;
    }

    Object seatInBasket(JsonNode r) {
        Event e = onSale(r.path("netevent_id").asInt());
        int seatId = r.path("seat_id").asInt(), ticketId = r.path("ticket_id").asInt();
        boolean[] changed = {false};
        boolean add = !"remove".equalsIgnoreCase(str(r, "action"));
        Basket b;
        if (add) {
            Sector s = shop.sectors.get(seatId / 1000);
            int row = seatId % 1000 / 100, n = seatId % 100;
            if (s == null || s.audit != e.p.audit || s.arrival || row < 1 || row > s.rows || n < 1 || n > s.seats)
                throw new ApiError(NO_SEAT, "" + seatId);
            if (sold(e).contains(seatId) || held(e, seatId)) throw new ApiError(SEAT_TAKEN, "" + row, "" + n);
            b = changeable(r, true, changed);
            b.items.add(newItem(e, s, s.prices.get(0), seatId));
        } else {
            b = changeable(r, false, changed);
            Item found = null;
            for (Item it : b.items) if (it.e == e && (it.ticketId == ticketId || (seatId != 0 && it.seatId == seatId))) found = it;
            if (found == null) throw new ApiError(NOT_IN_BASKET, "" + seatId);
            b.items.remove(found);
        }
        String session = touch(b, add);
        return o("status_id", 1, "basket_id", b.id, "BasketSessionData", session, "basket_id_changed", changed[0], "successfull", true);
    }

    Object addTickets(JsonNode r) {
        Event e = onSale(r.path("netevent_id").asInt());
        if (r.path("netprogram_id").asInt() != 0 && r.path("netprogram_id").asInt() != e.p.id) throw new ApiError(Shop.BAD_REQUEST, "netprogram_id");
        List<Item> items = new ArrayList<Item>();
        Map<Sector, Integer> taken = new HashMap<Sector, Integer>();
        for (JsonNode row : r.path("ticket_array")) {
            int qty = row.path("quantity").asInt();
            if (qty <= 0) continue;
            Sector s = shop.sectors.get(row.path("sector_id").asInt());
            if (s == null || s.audit != e.p.audit) throw new ApiError(NO_SEAT, row.path("sector_id").asText());
            int pcId = row.has("pricecat_id") ? row.path("pricecat_id").asInt() : row.path("pricecatId").asInt();
            PriceCat pc = s.prices.get(0);
            for (PriceCat p : s.prices) if (p.id == pcId) pc = p;
            int already = taken.containsKey(s) ? taken.get(s) : 0;
            if (free(e, s) - already < qty) throw new ApiError(NO_TICKETS);
            List<Integer> seats = s.arrival ? null : freeSeats(e, s);
            for (int i = 0; i < qty; i++) items.add(newItem(e, s, pc, seats == null ? 0 : seats.get(already + i)));
            taken.put(s, already + qty);
        }
        if (items.isEmpty()) throw new ApiError(Shop.BAD_REQUEST, "ticket_array");
        boolean[] changed = {false};
        Basket b = changeable(r, true, changed);
        b.items.addAll(items);
        String session = touch(b, true);
        return o("all_successful", true, "basket_id_changed", changed[0], "basket_id", b.id, "BasketSessionData", session);
    }

    Map<String, Object> rateModel(JsonNode rate) {
        return o("id", rate.path("id").asInt(), "name", rate.path("name").asText(), "calc_type", rate.path("calc_type").asInt(), "rate_value", (float) rate.path("rate_value").asDouble());
    }

    int itemPrice(Item it) {
        int p = it.pc.price;
        for (JsonNode rate : it.e.p.rates) {
            if (rate.path("id").asInt() != it.rateId) continue;
            double v = rate.path("rate_value").asDouble();
            int t = rate.path("calc_type").asInt();
            p = (int) Math.round(t == 1 ? p - v : t == 2 ? v : p * (100 - v) / 100);
        }
        return Math.max(0, p);
    }

    int couponPercent(Basket b) {
        int pct = 0;
        for (String c : b.coupons) for (JsonNode n : shop.data.path("coupons")) if (n.path("code").asText().equals(c)) pct += n.path("percent").asInt();
        return Math.min(100, pct);
    }

    int total(Basket b) {
        int sum = 0, charge = shop.data.path("serviceCharge").asInt();
        for (Item it : b.items) sum += itemPrice(it);
        return (int) Math.round(sum * (100 - couponPercent(b)) / 100.0) + charge * b.items.size();
    }

    static String itemName(Item it) { return it.s.prices.size() == 1 ? it.s.name : it.s.name + " - " + it.pc.name; }

    Map<String, Object> basketTicket(Item it) {
        Program p = it.e.p;
        Venue v = p.venue;
        int price = itemPrice(it), charge = shop.data.path("serviceCharge").asInt();
        List<Object> rateList = new ArrayList<Object>();
        Map<String, Object> rates = new LinkedHashMap<String, Object>();
        for (JsonNode rate : p.rates) { rateList.add(rateModel(rate)); rates.put(rate.path("id").asText(), rateModel(rate)); }
        String date = fmt(it.e.date);
        return o("rate", rateList, "rates", rates, "netevent_id", it.e.id, "title", it.seatId == 0 ? itemName(it) : itemName(it) + ", " + it.row + "-" + it.seat, "productname", itemName(it),
                "basket_item_id", it.id, "rate_id", it.rateId, "date", date, "price_num", (float) price, "price", shop.price(price),
                "price_total_num", price + charge, "price_total", shop.price(price + charge), "eventdate", date,
                "service_charge", shop.price(charge), "service_charge_num", charge, "itemstext", it.s.name, "venue_id", "" + v.id,
                "eventdatets", (int) (it.e.date.getTime() / 1000), "rates_disabled", p.rates.size() == 0, "original_price_num", it.pc.price,
                "netticketprintenabled", "1", "canmailout", "0", "pdfprintenabled", "1", "itemtypeid", "1", "auditid", "" + p.audit.id,
                "sector_id", "" + it.s.id, "rowid", "" + it.row, "direction", "0", "seat_id", it.seatId, "venuename", v.name,
                "auditname", p.audit.name, "sectorname", it.s.name, "rowname", "" + it.row, "seatname", "" + it.seat, "productvat", "0",
                "onlycashondelivery", "0", "ownerid", "1", "productid", "" + it.ticketId, "eventvenuename", v.name,
                "eventauditname", p.audit.name, "serverprogramname", p.name, "netprogram_id", p.id);
    }

    Object basket(JsonNode r) {
        Basket b = basketFor(r, false, null);
        if (b.items.isEmpty()) throw new ApiError(BASKET_EMPTY);
        Map<String, Object> array = new LinkedHashMap<String, Object>();
        Map<Program, Map<Event, Map<String, Object>>> groups = new LinkedHashMap<Program, Map<Event, Map<String, Object>>>();
        long minDate = Long.MAX_VALUE;
        for (Item it : b.items) {
            Map<Event, Map<String, Object>> g = groups.get(it.e.p);
            if (g == null) groups.put(it.e.p, g = new LinkedHashMap<Event, Map<String, Object>>());
            Map<String, Object> t = g.get(it.e);
            if (t == null) g.put(it.e, t = new LinkedHashMap<String, Object>());
            t.put("" + it.id, basketTicket(it));
            minDate = Math.min(minDate, it.e.date.getTime());
        }
        for (Map.Entry<Program, Map<Event, Map<String, Object>>> g : groups.entrySet()) {
            Program p = g.getKey();
            Map<String, Object> all = new LinkedHashMap<String, Object>();
            List<Object> evs = new ArrayList<Object>();
            for (Map.Entry<Event, Map<String, Object>> en : g.getValue().entrySet()) {
                all.putAll(en.getValue());
                evs.add(o("date", fmt(en.getKey().date), "tickets", en.getValue(), "basketItemId", en.getKey().id));
            }
            array.put("" + p.id, o("name", p.name, "venue_url", shop.base + "/venue/" + p.venue.id, "location", p.venue.name, "safe_name", Shop.slug(p.name),
                    "url", shop.base + "/program/" + p.id, "image_url", shop.img("program", p.id), "non_event_product", false, "show_in_basket", true,
                    "tickets", all, "events", evs, "basketItemId", p.id));
        }
        int total = total(b);
        Map<String, Object> pay = o("1", o("merchant_id", 1, "id", "1", "name", "Card", "description", "Card payment", "icon", shop.img("payment", 1),
                "paypath", shop.base + "/pay", "paypathprop", 0, "enabled", true, "temp_disabled", false, "disble_within_hours", false,
                "time_disabled", false, "alt", "Card", "is_2d", false));
        return o("basket_array", array, "product_count", b.items.size(), "price_total_sum", shop.price(total), "price_total_sum_num", total,
                "basket_time", b.processing ? 0 : (int) Math.max(0, (b.expires - System.currentTimeMillis()) / 1000), "productid", "",
                "delivery_methods", o("1", o("id", "1", "name", "E-ticket", "price", "0")), "init_delivery_id", "1",
                "init_delivery_name", "E-ticket", "init_delivery_price", "0", "payment_methods", pay, "payment_method_id", "1",
                "payment_methods_imgurl", shop.base + "/img/payment", "is_homogene", groups.size() == 1, "allow_mixed_basket", true,
                "in_processing", b.processing, "has_gift_card", false, "nfc_delivery_available", false, "checkbox_nfc_delivery", false,
                "enable_basket_discount_cards", false, "min_event_date", (int) (minDate / 1000), "basket_id", b.id,
                "BasketSessionData", b.session, "van_code_enabled", true, "van_code_in_use", new ArrayList<String>(b.coupons));
    }

    Object deleteItems(JsonNode r) {
        Basket b = changeable(r, false, null);
        Set<Integer> ids = new HashSet<Integer>();
        for (JsonNode n : r.path("basket_item_id")) ids.add(n.asInt());
        boolean any = false;
        for (Iterator<Item> it = b.items.iterator(); it.hasNext(); ) if (ids.contains(it.next().id)) { it.remove(); any = true; }
        if (!any) throw new ApiError(NOT_IN_BASKET, ids.toString());
        return o("success", true, "reload", true, "basket_id", b.id, "BasketSessionData", touch(b, false), "basket_id_changed", false);
    }

    Object insertRate(JsonNode r) {
        Basket b = changeable(r, false, null);
        int itemId = r.path("basket_item_id").asInt(), rateId = r.path("rate_id").asInt();
        for (Item it : b.items) {
            if (it.id != itemId) continue;
            boolean known = rateId == 0;
            for (JsonNode rate : it.e.p.rates) if (rate.path("id").asInt() == rateId) known = true;
            if (!known) throw new ApiError(RATE_DISABLED, "" + rateId);
            it.rateId = rateId;
            return o("success", true, "BasketSessionData", touch(b, false));
        }
        throw new ApiError(NOT_IN_BASKET, "" + itemId);
    }

    Object coupon(JsonNode r, boolean add) {
        Basket b = changeable(r, false, null);
        String code = str(r, "coupon_code") == null ? "" : str(r, "coupon_code").trim().toUpperCase();
        if (!add) {
            boolean removed = b.coupons.remove(code);
            return o("success", removed, "coupon_code", code, "BasketSessionData", touch(b, false));
        }
        boolean valid = false;
        for (JsonNode n : shop.data.path("coupons")) if (n.path("code").asText().equals(code)) valid = true;
        if (valid && !b.coupons.contains(code)) b.coupons.add(code);
        return o("is_valid", valid, "coupon_code", code, "BasketSessionData", touch(b, false));
    }

    // ---------------------------------------------------------------- transactions and tickets

    Object startTransaction(JsonNode r) {
        Basket b = basketFor(r, false, null);
        if (b.items.isEmpty()) throw new ApiError(BASKET_EMPTY);
        Tx tx = txByBasket.get(b.id);
        if (tx == null || tx.status != 1) {
            tx = new Tx();
            tx.id = nextTx++; tx.b = b; tx.client = shop.client; tx.status = 1; tx.buyer = r.path("buyer_data"); tx.date = new Date();
            transactions.put(tx.id, tx);
            txByBasket.put(b.id, tx);
            b.processing = true;
            b.client = shop.client;
        }
        return o("BasketSessionData", touch(b, false), "redirect_url", shop.base + "/pay/" + tx.id, "post_array", "");
    }

    Object transactionInProgress(JsonNode r) {
        String id = str(r, "transaction_id");
        Tx tx = null;
        if (!empty(id)) { try { tx = transactions.get(Integer.parseInt(id.trim())); } catch (NumberFormatException ignored) { } }
        else if (!empty(str(r, "basket_id"))) tx = txByBasket.get(str(r, "basket_id"));
        else throw new ApiError(MISSING_BASKET);
        if (tx == null) throw new ApiError(NO_TRANSACTION);
        String session = baskets.containsKey(tx.b.id) ? touch(tx.b, false) : tx.b.session;
        return o("Transaction_Id", "" + tx.id, "Status", "" + tx.status, "Flags", "0", "RedirectURL", shop.base + "/pay/" + tx.id, "BasketSessionData", session);
    }

    String payPage(int id) {
        Tx tx = transactions.get(id);
        if (tx == null) return null;
        String state = tx.status == 1 ? "unpaid" : tx.status == 2 ? "failed" : "paid";
        return "<html><head><title>Payment " + id + "</title></head><body><h1>Payment " + id + "</h1><p>Status: " + state + "</p><p>Amount: "
                + shop.price(total(tx.b)) + "</p><p>The billing service is not connected; the payment stays unpaid.</p></body></html>";
    }

    /** Marks a transaction (by transaction id, basket id, or null for the latest open one) paid and issues its tickets. */
    boolean markPaid(String id) {
        Tx tx = null;
        for (Tx t : transactions.values())
            if (t.status == 1 && (id == null || id.equals("" + t.id) || id.equals(t.b.id))) tx = t;
        if (tx == null) return false;
        tx.status = 3;
        baskets.remove(tx.b.id);
        int pct = couponPercent(tx.b), charge = shop.data.path("serviceCharge").asInt();
        for (Item it : tx.b.items) {
            if (it.seatId != 0) sold(it.e).add(it.seatId);
            else {
                String key = it.e.id + ":" + it.s.id;
                soldUnnumbered.put(key, (soldUnnumbered.containsKey(key) ? soldUnnumbered.get(key) : 0) + 1);
            }
            issue(tx.client, tx.id, tx.date, it, itemPrice(it), (float) (itemPrice(it) * (100 - pct) / 100.0), charge);
        }
        return true;
    }

    void issue(int client, int txId, Date date, Item it, int price, float calc, int charge) {
        Program p = it.e.p;
        Ticket t = new Ticket();
        t.client = client; t.e = it.e;
        t.row = o("Transaction_Id", txId, "EventDate", fmt(it.e.date), "TransactionDate", fmt(date), "Product_Id", it.ticketId,
                "Image", "", "ProgramName", p.name, "VenueName", p.venue.name, "AuditName", p.audit.name,
                "BarCode", txId + String.format("%010d", it.ticketId), "Program_Id", p.id, "Event_Id", it.e.id, "Venue_Id", p.venue.id,
                "Audit_Id", p.audit.id, "Sector_Id", it.s.id, "Row_Id", it.row, "Seat_Id", it.seatId, "ItemName", itemName(it),
                "SectorName", it.s.name, "RowName", "" + it.row, "SeatName", "" + it.seat, "Price", (float) price, "CalcPrice", calc,
                "SysChargeValue", (float) charge, "PriceTotal", calc + charge, "IsETicket", true, "TicketFileUrl", "");
        tickets.add(t);
    }

    /** A ticket the data set says a client bought earlier. */
    void issuePastTicket(int client, Event e, int seatId) {
        Sector s = shop.sectors.get(seatId / 1000);
        Item it = newItem(e, s, s.prices.get(0), seatId);
        sold(e).add(seatId);
        issue(client, 7000, new Date(e.date.getTime() - 7 * 86400000L), it, it.pc.price, it.pc.price, shop.data.path("serviceCharge").asInt());
    }

    Object clientTickets() {
        List<Ticket> mine = new ArrayList<Ticket>();
        for (Ticket t : tickets) if (t.client == shop.client) mine.add(t);
        if (mine.isEmpty()) throw new ApiError(NO_TICKETS);
        Collections.sort(mine, new Comparator<Ticket>() {
            public int compare(Ticket a, Ticket b) { return a.e.date.compareTo(b.e.date); }
        });
        Map<Event, List<Object>> byEvent = new LinkedHashMap<Event, List<Object>>();
        Map<Program, List<Object>> byProgram = new LinkedHashMap<Program, List<Object>>();
        for (Ticket t : mine) {
            if (!byEvent.containsKey(t.e)) byEvent.put(t.e, new ArrayList<Object>());
            if (!byProgram.containsKey(t.e.p)) byProgram.put(t.e.p, new ArrayList<Object>());
            Map<String, Object> row = new LinkedHashMap<String, Object>(t.row);
            row.put("Image", shop.img("program", t.e.p.id));
            byEvent.get(t.e).add(row);
            byProgram.get(t.e.p).add(row);
        }
        List<Object> evs = new ArrayList<Object>(), progs = new ArrayList<Object>();
        for (Map.Entry<Event, List<Object>> en : byEvent.entrySet())
            evs.add(o("NetEvent_Id", en.getKey().id, "Date", fmt(en.getKey().date), "Tickets", en.getValue()));
        for (Map.Entry<Program, List<Object>> en : byProgram.entrySet()) {
            Program p = en.getKey();
            progs.add(o("ProgramInfo", o("NetProgram_Id", p.id, "Venue_Id", p.venue.id, "Audit_Id", p.audit.id, "ProgramName", p.name,
                    "VenueName", p.venue.name, "AuditName", p.audit.name, "Image", shop.img("program", p.id)), "Tickets", en.getValue()));
        }
        return o("CurrencyInfo", shop.data.path("currency"), "Events", evs, "Programs", progs);
    }
}
