// Stands in for the shop's ticketing back end: data set, catalogue, accounts, likes, watched items,
// ratings and notifications. Sales (seats, baskets, payment, tickets) is in Sales.java.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Shop {

    /** A reply with a non-zero error code. */
    static class ApiError extends RuntimeException {
        final int code;
        final List<String> params = new ArrayList<String>();
        ApiError(int code, String... params) {
            super("E" + code);
            this.code = code;
            Collections.addAll(this.params, params);
        }
    }

    static final int NOT_FOUND = 5101, LOGIN_FAILED = 4, EMAIL_TAKEN = 5111, WRONG_PASSWORD = 5112,
            UNKNOWN_EMAIL = 5113, BANNED = 5130, NO_GAME = 5150, BAD_REQUEST = 1001;

    static class City { int id; String name; double lat, lng; int sortOrderFixed; }
    static class PriceCat { int id; String name; int price; int r, g, b; }
    static class Sector { int id; String name; boolean arrival; int rows, seats, capacity, x, y, w, h; List<PriceCat> prices = new ArrayList<PriceCat>(); Audit audit; }
    static class Audit { int id; String name; int viewMethods; Venue venue; List<Sector> sectors = new ArrayList<Sector>(); }
    static class Venue { int id; String name, country, address, zip, phone, email, website, description, map; City city; double lat, lng; int likes, watchers; List<Audit> audits = new ArrayList<Audit>(); }
    static class Category { int id; JsonNode name; int sortOrder; Category parent; List<Category> subs = new ArrayList<Category>(); }
    static class Person { int id; String first, last, birth, type, info; int likes, watchers; String full() { return first + " " + last; } }
    static class Event { int id, status; Program p; Date date; String discount; boolean cancelled; }
    static class Program { int id, type, sub, likes, watchers; String name, shortDesc, desc; boolean foreign; Venue venue; Audit audit;
        List<Person> actors = new ArrayList<Person>(), creators = new ArrayList<Person>(); JsonNode rates; List<Event> events = new ArrayList<Event>(); }
    static class User { int id; String email, password; boolean banned; Map<String, Object> profile = new LinkedHashMap<String, Object>(); }
    static class Token { int client; long expires; }
    static class Rating { int id, client, itemId, score; String type, comment, signature; Date date; Set<Integer> reports = new HashSet<Integer>(); }

    final ObjectMapper mapper = new ObjectMapper();
    final JsonNode data;
    final long startMillis = System.currentTimeMillis();
    final Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
    final Map<Integer, Audit> audits = new LinkedHashMap<Integer, Audit>();
    final Map<Integer, Sector> sectors = new HashMap<Integer, Sector>();
    final Map<Integer, Venue> venues = new LinkedHashMap<Integer, Venue>();
    final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    final Map<Integer, Person> people = new LinkedHashMap<Integer, Person>();
    final Map<Integer, Program> programs = new LinkedHashMap<Integer, Program>();
    final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Token> tokens = new HashMap<String, Token>();
    // per client: "program:11" style keys
    final Map<Integer, Set<String>> favorites = new HashMap<Integer, Set<String>>();
    // per client: key -> notification id (a watched item has one notification)
    final Map<Integer, Map<String, Integer>> watched = new HashMap<Integer, Map<String, Integer>>();
    final Map<Integer, String> watchKinds = new HashMap<Integer, String>();
    final Set<Integer> deletedNotifications = new HashSet<Integer>();
    final Map<Integer, List<Map<String, Object>>> pushTargets = new HashMap<Integer, List<Map<String, Object>>>();
    final List<Rating> ratings = new ArrayList<Rating>();
    final List<String> passwordResets = new ArrayList<String>();
    final Random random = new Random();
    final Sales sales;
    int nextId = 1000;
    String base = "";
    String lang = "en";
    int client;

    Shop(File dataFile) throws Exception {
        data = mapper.readTree(dataFile);
        load();
        sales = new Sales(this);
        for (JsonNode u : data.path("users"))
            for (JsonNode t : u.path("tickets"))
                sales.issuePastTicket(u.path("id").asInt(), events.get(t.path("event").asInt()), t.path("seat").asInt());
    }

    // ---------------------------------------------------------------- data set

    private void load() {
        for (JsonNode n : data.path("cities")) {
            City c = new City(); c.id = n.path("id").asInt(); c.name = n.path("name").asText();
            c.lat = n.path("lat").asDouble(); c.lng = n.path("lng").asDouble(); c.sortOrderFixed = n.path("sortOrderFixed").asInt();
            cities.put(c.id, c);
        }
        for (JsonNode n : data.path("auditoriums")) {
            Audit a = new Audit(); a.id = n.path("id").asInt(); a.name = n.path("name").asText(); a.viewMethods = n.path("viewMethods").asInt(1);
            for (JsonNode sn : n.path("sectors")) {
                Sector s = new Sector(); s.id = sn.path("id").asInt(); s.name = sn.path("name").asText(); s.arrival = sn.path("arrival").asBoolean();
                s.rows = sn.path("rows").asInt(); s.seats = sn.path("seats").asInt(); s.x = sn.path("x").asInt(); s.y = sn.path("y").asInt();
                s.capacity = s.arrival ? sn.path("capacity").asInt() : s.rows * s.seats;
                s.w = s.arrival ? sn.path("w").asInt() : s.seats * 40 + 10;
                s.h = s.arrival ? sn.path("h").asInt() : s.rows * 40 + 10;
                for (JsonNode pn : sn.path("prices")) {
                    PriceCat pc = new PriceCat(); pc.id = pn.path("id").asInt(); pc.name = pn.path("name").asText(); pc.price = pn.path("price").asInt();
                    pc.r = pn.path("rgb").path(0).asInt(); pc.g = pn.path("rgb").path(1).asInt(); pc.b = pn.path("rgb").path(2).asInt();
                    s.prices.add(pc);
                }
                s.audit = a; a.sectors.add(s); sectors.put(s.id, s);
            }
            audits.put(a.id, a);
        }
        for (JsonNode n : data.path("venues")) {
            Venue v = new Venue(); v.id = n.path("id").asInt(); v.name = n.path("name").asText(); v.city = cities.get(n.path("city").asInt());
            v.country = n.path("country").asText(); v.address = n.path("address").asText(); v.zip = n.path("zip").asText();
            v.phone = n.path("phone").asText(); v.email = n.path("email").asText(); v.website = n.path("website").asText();
            v.description = n.path("description").asText(); v.lat = n.path("lat").asDouble(); v.lng = n.path("lng").asDouble();
            v.map = n.path("map").asText("LatLng(" + v.lat + "," + v.lng + ")");
            v.likes = n.path("likes").asInt(); v.watchers = n.path("watchers").asInt();
            for (JsonNode a : n.path("audits")) { Audit au = audits.get(a.asInt()); v.audits.add(au); if (au.venue == null) au.venue = v; }
            venues.put(v.id, v);
        }
        for (JsonNode n : data.path("categories")) {
            Category c = category(n, null);
            for (JsonNode sn : n.path("subs")) c.subs.add(category(sn, c));
            categories.put(c.id, c);
        }
        for (JsonNode n : data.path("people")) {
            Person p = new Person(); p.id = n.path("id").asInt(); p.first = n.path("first").asText(); p.last = n.path("last").asText();
            p.birth = n.path("birth").asText(); p.type = n.path("type").asText(); p.info = n.path("info").asText();
            p.likes = n.path("likes").asInt(); p.watchers = n.path("watchers").asInt();
            people.put(p.id, p);
        }
        Calendar day0 = Calendar.getInstance();
        day0.setTimeInMillis(startMillis);
        day0.set(Calendar.HOUR_OF_DAY, 0); day0.set(Calendar.MINUTE, 0); day0.set(Calendar.SECOND, 0); day0.set(Calendar.MILLISECOND, 0);
        for (JsonNode n : data.path("programs")) {
            Program p = new Program(); p.id = n.path("id").asInt(); p.name = n.path("name").asText(); p.type = n.path("type").asInt();
            p.sub = n.path("sub").asInt(); p.venue = venues.get(n.path("venue").asInt()); p.audit = audits.get(n.path("audit").asInt());
            p.foreign = n.path("foreign").asBoolean(); p.likes = n.path("likes").asInt(); p.watchers = n.path("watchers").asInt();
            p.shortDesc = n.path("short").asText(); p.desc = n.path("description").asText(); p.rates = n.path("rates");
            for (JsonNode a : n.path("actors")) p.actors.add(people.get(a.asInt()));
            for (JsonNode a : n.path("creators")) p.creators.add(people.get(a.asInt()));
            for (JsonNode en : n.path("events")) {
                Event e = new Event(); e.id = en.path("id").asInt(); e.p = p; e.cancelled = en.path("cancelled").asBoolean();
                e.status = en.path("status").asInt(e.cancelled ? 3 : 1);
                e.discount = en.path("discount").asText("0");
                if (en.has("hours")) {
                    long t = startMillis + en.path("hours").asLong() * 3600000L;
                    e.date = new Date(t - t % 300000L);
                } else {
                    Calendar c = (Calendar) day0.clone();
                    c.add(Calendar.DAY_OF_MONTH, en.path("day").asInt());
                    String[] hm = en.path("time").asText("19:00").split(":");
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0])); c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                    e.date = c.getTime();
                }
                p.events.add(e); events.put(e.id, e);
            }
            Collections.sort(p.events, new Comparator<Event>() {
                public int compare(Event a, Event b) { return a.date.compareTo(b.date); }
            });
            programs.put(p.id, p);
        }
        for (JsonNode n : data.path("users")) {
            User u = new User(); u.id = n.path("id").asInt(); u.email = n.path("email").asText(); u.password = n.path("password").asText();
            u.banned = n.path("commentBanned").asBoolean();
            for (String k : new String[] {"firstname", "lastname", "nickname", "birthdate", "country", "city", "zip", "street", "phone", "company", "remark"})
                u.profile.put(k, n.hasNonNull(k) ? n.path(k).asText() : null);
            u.profile.put("newsletter", n.path("newsletter").asBoolean());
            users.put(u.id, u);
            for (String kind : new String[] {"program", "venue", "actor"}) {
                for (JsonNode id : n.path("favorites").path(kind)) favSet(u.id).add(kind + ":" + id.asInt());
                for (JsonNode id : n.path("watched").path(kind)) watch(u.id, kind + ":" + id.asInt(), "both");
            }
        }
        for (JsonNode n : data.path("ratings")) {
            Rating r = new Rating(); r.id = ++nextId; r.type = n.path("type").asText(); r.itemId = n.path("item").asInt();
            r.client = n.path("client").asInt(); r.signature = n.path("signature").asText(); r.score = n.path("score").asInt();
            r.comment = n.path("comment").asText(); r.date = new Date(startMillis + n.path("day").asLong() * 86400000L);
            ratings.add(r);
        }
    }

    private Category category(JsonNode n, Category parent) {
        Category c = new Category(); c.id = n.path("id").asInt(); c.name = n.path("name"); c.sortOrder = n.path("sortOrder").asInt(); c.parent = parent;
        return c;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonNode r, String k) {
        JsonNode n = r.get(k);
        return n == null || n.isNull() ? null : n.asText();
    }

    static boolean empty(String s) { return s == null || s.trim().length() == 0; }

    static String fmt(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d); }

    static Date parse(String s) {
        if (empty(s) || s.trim().startsWith("0")) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s.trim());
        } catch (Exception e) {
            try { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s.trim()); } catch (Exception e2) { throw new ApiError(BAD_REQUEST, s); }
        }
    }

    static String slug(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    /** A text of the data set: a plain string, or an object of texts per language. */
    String tr(JsonNode n) {
        if (!n.isObject()) return n.asText();
        if (n.has(lang)) return n.path(lang).asText();
        if (n.has("en")) return n.path("en").asText();
        Iterator<JsonNode> it = n.elements();
        return it.hasNext() ? it.next().asText() : "";
    }

    String img(String kind, int id) { return base + "/img/" + kind + "/" + id; }

    String price(double amount) {
        JsonNode c = data.path("currency");
        int dp = c.path("DecimalPlaces").asInt();
        String s = String.format(Locale.US, "%,." + dp + "f", amount).replace(",", "\u0001").replace(".", c.path("DecimalSeparator").asText("."))
                .replace("\u0001", c.path("ThousandSeparator").asText(""));
        return c.path("CurrencyPosAfter").asBoolean() ? s + " " + c.path("Currency").asText() : c.path("Currency").asText() + " " + s;
    }

    static String kind(String type) {
        if (type == null) throw new ApiError(BAD_REQUEST, "item_type");
        String t = type.toLowerCase(Locale.ROOT);
        if (t.startsWith("netprogram") || t.equals("program")) return "program";
        if (t.startsWith("venue")) return "venue";
        if (t.startsWith("actor") || t.equals("person")) return "actor";
        throw new ApiError(BAD_REQUEST, type);
    }

    static String wireType(String kind) { return kind.equals("program") ? "NetProgram_Id" : kind.equals("venue") ? "Venue_Id" : "Actor_Id"; }

    Set<String> favSet(int c) {
        Set<String> s = favorites.get(c);
        if (s == null) favorites.put(c, s = new HashSet<String>());
        return s;
    }

    Map<String, Integer> watchMap(int c) {
        Map<String, Integer> m = watched.get(c);
        if (m == null) watched.put(c, m = new LinkedHashMap<String, Integer>());
        return m;
    }

    void watch(int c, String key, String how) {
        if (!watchMap(c).containsKey(key)) watchMap(c).put(key, ++nextId);
        watchKinds.put(watchMap(c).get(key), how == null ? "both" : how);
    }

    int favCount(String key, int seed) {
        int n = seed;
        for (Set<String> s : favorites.values()) if (s.contains(key)) n++;
        return n;
    }

    int watchCount(String key, int seed) {
        int n = seed;
        for (Map<String, Integer> m : watched.values()) if (m.containsKey(key)) n++;
        return n;
    }

    boolean isFav(String key) { return client != 0 && favSet(client).contains(key); }
    boolean isWatched(String key) { return client != 0 && watchMap(client).containsKey(key); }

    /** Name, image and seed counts of an item, or an error when it does not exist. */
    Object item(String kind, int id) {
        Object o = kind.equals("program") ? programs.get(id) : kind.equals("venue") ? venues.get(id) : people.get(id);
        if (o == null) throw new ApiError(NOT_FOUND, kind + " " + id);
        return o;
    }

    String itemName(Object o) { return o instanceof Program ? ((Program) o).name : o instanceof Venue ? ((Venue) o).name : ((Person) o).full(); }
    int itemSeed(Object o) { return o instanceof Program ? ((Program) o).likes : o instanceof Venue ? ((Venue) o).likes : ((Person) o).likes; }
    int itemWatchSeed(Object o) { return o instanceof Program ? ((Program) o).watchers : o instanceof Venue ? ((Venue) o).watchers : ((Person) o).watchers; }
    String itemImage(String kind, int id) { return img(kind.equals("actor") ? "person" : kind, id); }

    Program program(int id) {
        Program p = programs.get(id);
        if (p == null) throw new ApiError(NOT_FOUND, "program " + id);
        return p;
    }

    Event event(int id) {
        Event e = events.get(id);
        if (e == null) throw new ApiError(NOT_FOUND, "event " + id);
        return e;
    }

    boolean upcoming(Event e) { return !e.cancelled && e.date.getTime() > System.currentTimeMillis(); }

    Event nextEvent(Program p) {
        for (Event e : p.events) if (upcoming(e)) return e;
        return null;
    }

    int upcomingCount(Program p) {
        int n = 0;
        for (Event e : p.events) if (upcoming(e)) n++;
        return n;
    }

    boolean arrival(Audit a) {
        for (Sector s : a.sectors) if (!s.arrival) return false;
        return true;
    }

    // ---------------------------------------------------------------- accounts

    int auth(String token, boolean required) {
        if (empty(token)) {
            if (required) throw new ApiError(5001);
            return 0;
        }
        Token t = tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) {
            if (t != null) tokens.remove(token);
            if (required) throw new ApiError(5002);
            return 0;
        }
        return t.client;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Object getToken(JsonNode r) {
        User u = userByEmail(str(r, "email"));
        if (u == null || !u.password.equals(str(r, "password"))) throw new ApiError(LOGIN_FAILED);
        int life = data.path("tokenLifeSeconds").asInt(3600);
        Token t = new Token(); t.client = u.id; t.expires = System.currentTimeMillis() + life * 1000L;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, t);
        return o("token", token, "token_life", life);
    }

    Object register(JsonNode r) {
        String email = str(r, "email"), password = str(r, "password");
        if (empty(email) || !email.contains("@") || empty(password)) throw new ApiError(BAD_REQUEST, "email/password");
        if (userByEmail(email) != null) throw new ApiError(EMAIL_TAKEN, email);
        User u = new User(); u.id = ++nextId; u.email = email.trim(); u.password = password;
        for (String k : new String[] {"firstname", "lastname", "nickname", "birthdate", "country", "city", "zip", "street", "phone", "company", "remark"})
            u.profile.put(k, null);
        u.profile.put("newsletter", false);
        users.put(u.id, u);
        return o("confirmation", true, "activation", false);
    }

    Object forgotten(JsonNode r) {
        User u = userByEmail(str(r, "email"));
        if (u == null) throw new ApiError(UNKNOWN_EMAIL, String.valueOf(str(r, "email")));
        passwordResets.add(u.email);
        System.out.println("stubserver: password reset requested for " + u.email);
        return o("confirmation", true, "activation", false);
    }

    Object profile(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(u.profile);
        m.put("email", u.email);
        return m;
    }

    Object editProfile(JsonNode r) {
        User u = users.get(client);
        String newPassword = str(r, "newpassword");
        if (newPassword != null) {
            if (!u.password.equals(str(r, "oldpassword"))) throw new ApiError(WRONG_PASSWORD);
            if (empty(newPassword)) throw new ApiError(BAD_REQUEST, "newpassword");
            u.password = newPassword;
            return profile(u);
        }
        for (String k : u.profile.keySet()) {
            if (k.equals("newsletter")) { if (r.has(k)) u.profile.put(k, r.path(k).asBoolean()); continue; }
            String v = str(r, k);
            if (v == null) continue;
            if (k.equals("birthdate")) v = parse(v) == null ? null : fmt(parse(v));
            u.profile.put(k, v);
        }
        return profile(u);
    }

    // ---------------------------------------------------------------- catalogue

    Map<String, Object> eventRow(Event e) {
        Program p = e.p; Venue v = p.venue; Audit a = p.audit;
        int free = sales.freeCount(e);
        String key = "program:" + p.id;
        return o("NetEvent_Id", "" + e.id, "Event_Id", "" + e.id, "NetProgram_Id", "" + p.id, "Program_Id", "" + p.id,
                "Venue_Id", "" + v.id, "NetAudit_Id", "" + a.id, "Audit_Id", "" + a.id, "EventStatus_Id", "" + e.status,
                "ProgramName", p.name, "Name", p.name, "VenueName", v.name, "AuditName", a.name, "City", v.city.name,
                "LastAvailableTickets", "" + free, "TicketAvailable", upcoming(e) && free > 0 ? "Y" : "N",
                "TicketAvailableProgram", upcomingCount(p) > 0 ? "Y" : "N", "NetworkAvailable", "Y",
                "ArrivalOrder", arrival(a) ? "1" : "0", "EnabledAuditViewMethods", "" + a.viewMethods,
                "ShortDescription", p.shortDesc, "ProgramType_Id", "" + p.type, "ProgramSubtype_Id", "" + p.sub,
                "ImagePath", img("program", p.id), "Image", img("program", p.id), "ThumbURL", img("program", p.id),
                "LMRateInfo", e.discount, "Rate", "0".equals(e.discount) ? "" : e.discount, "EventDate", fmt(e.date), "EventDateTS", e.date.getTime() / 1000,
                "ProgramEventCount", "" + upcomingCount(p), "MultipleCount", upcomingCount(p), "NameURL", slug(p.name),
                "VenueNameURL", slug(v.name), "ForForeigners", p.foreign ? "1" : "0",
                "FavoriteCount", favCount(key, p.likes), "WatchedCount", watchCount(key, p.watchers),
                "IsFavorite", isFav(key), "IsWatched", isWatched(key), "AuditIconURL", img("audit", a.id),
                "Lat", v.lat, "Lng", v.lng);
    }

    /** One row for a program: its next event, or the program alone. */
    Map<String, Object> programRow(Program p) {
        Event e = nextEvent(p);
        if (e != null) return eventRow(e);
        Map<String, Object> m = eventRow(p.events.isEmpty() ? fakeEvent(p) : p.events.get(p.events.size() - 1));
        m.put("NetEvent_Id", "0"); m.put("Event_Id", "0"); m.put("EventDate", "0000-00-00 00:00:00"); m.put("EventDateTS", 0L);
        m.put("TicketAvailable", "N"); m.put("LastAvailableTickets", "0"); m.put("LMRateInfo", "0"); m.put("Rate", "");
        return m;
    }

    private Event fakeEvent(Program p) {
        Event e = new Event(); e.p = p; e.date = new Date(0); e.discount = "0"; e.cancelled = true; e.status = 3;
        return e;
    }

    static boolean matches(List<String> filter, String... values) {
        if (filter.isEmpty()) return true;
        for (String f : filter) for (String v : values) if (f.equalsIgnoreCase(v)) return true;
        return false;
    }

    static List<String> list(JsonNode r, String k) {
        List<String> l = new ArrayList<String>();
        for (JsonNode n : r.path(k)) if (!n.isNull() && n.asText().length() > 0) l.add(n.asText());
        return l;
    }

    Object eventList(JsonNode r, boolean countOnly) {
        List<String> cats = list(r, "categories"), subs = list(r, "subcategories"), cits = list(r, "cities"), vens = list(r, "venues");
        boolean group = r.path("group_by_program").asBoolean(), lastMinute = r.path("last_minute").asBoolean(), foreign = r.path("foreign").asBoolean();
        Date from = parse(str(r, "from_date")), to = parse(str(r, "to_date"));
        List<Event> found = new ArrayList<Event>();
        for (Event e : events.values()) {
            Program p = e.p;
            if (!upcoming(e) || (from != null && e.date.before(from)) || (to != null && e.date.after(to))) continue;
            if (!matches(cats, "" + p.type) || !matches(subs, "" + p.sub)) continue;
            if (!matches(cits, p.venue.city.name, "" + p.venue.city.id) || !matches(vens, p.venue.name, "" + p.venue.id)) continue;
            if ((lastMinute && "0".equals(e.discount)) || (foreign && !p.foreign)) continue;
            found.add(e);
        }
        Collections.sort(found, new Comparator<Event>() {
            public int compare(Event a, Event b) { return a.date.compareTo(b.date); }
        });
        List<Event> rows = found;
        if (group) {
            rows = new ArrayList<Event>();
            Set<Program> seen = new HashSet<Program>();
            for (Event e : found) if (seen.add(e.p)) rows.add(e);
        }
        int perPage = r.path("per_page").asInt(), page = Math.max(1, r.path("page").asInt(1));
        List<Object> out = new ArrayList<Object>();
        if (!countOnly) {
            int start = perPage > 0 ? (page - 1) * perPage : 0, end = perPage > 0 ? Math.min(rows.size(), start + perPage) : rows.size();
            for (int i = start; i < end; i++) out.add(eventRow(rows.get(i)));
        }
        int pages = perPage > 0 ? (rows.size() + perPage - 1) / perPage : 1;
        return o("GroupByProgram", group, "EventCount", found.size(), "Count", rows.size(), "Pages", pages,
                "Events", out, "Nearbys", new ArrayList<Object>());
    }

    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Object nearby(JsonNode r) {
        double lat = r.path("lat").asDouble(), lng = r.path("lng").asDouble();
        String limit = String.valueOf(str(r, "time_limit"));
        long span = limit.equals("week") ? 7 * 86400000L : limit.equals("month") ? 30 * 86400000L : 86400000L;
        double radius = data.path("nearbyRadiusKm").asDouble(30) * 1000;
        long now = System.currentTimeMillis();
        final Map<Event, Integer> dist = new HashMap<Event, Integer>();
        for (Event e : events.values()) {
            Venue v = e.p.venue;
            double d = distanceMetres(lat, lng, v.lat, v.lng);
            if (upcoming(e) && e.date.getTime() <= now + span && d <= radius) dist.put(e, (int) d);
        }
        List<Event> found = new ArrayList<Event>(dist.keySet());
        Collections.sort(found, new Comparator<Event>() {
            public int compare(Event a, Event b) {
                int c = dist.get(a) - dist.get(b);
                return c != 0 ? c : a.date.compareTo(b.date);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Event e : found) {
            Map<String, Object> m = eventRow(e);
            m.put("Distance", dist.get(e));
            out.add(m);
        }
        return o("GroupByProgram", false, "EventCount", out.size(), "Count", out.size(), "Pages", 1, "Events", new ArrayList<Object>(), "Nearbys", out);
    }

    Object toplist() {
        List<Program> ps = new ArrayList<Program>(programs.values());
        Collections.sort(ps, new Comparator<Program>() {
            public int compare(Program a, Program b) {
                int c = favCount("program:" + b.id, b.likes) - favCount("program:" + a.id, a.likes);
                return c != 0 ? c : a.name.compareTo(b.name);
            }
        });
        List<Object> items = new ArrayList<Object>();
        for (Program p : ps) if (upcomingCount(p) > 0) items.add(programRow(p));
        return o("count", items.size(), "pages", 1, "Items", items);
    }

    Object categories(JsonNode r) {
        boolean hide = r.path("hide_empty").asBoolean();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Category c : categories.values()) {
            int cnt = 0;
            Map<String, Object> subs = new LinkedHashMap<String, Object>();
            for (Category s : c.subs) {
                int sc = 0;
                for (Program p : programs.values()) if (p.sub == s.id && upcomingCount(p) > 0) sc++;
                cnt += sc;
                if (hide && sc == 0) continue;
                subs.put("" + s.id, o("id", "" + s.id, "parent_id", "" + c.id, "name", tr(s.name), "name_url", slug(tr(s.name)),
                        "cnt", sc, "SystemType", 0, "sortOrder", s.sortOrder));
            }
            if (hide && cnt == 0) continue;
            out.put("" + c.id, o("id", "" + c.id, "name", tr(c.name), "name_url", slug(tr(c.name)), "cnt", cnt, "sub_categories", subs, "sortOrder", c.sortOrder));
        }
        return out;
    }

    Object cities(JsonNode r) {
        String type = str(r, "programType_id"), sub = str(r, "programSubType_id");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (City c : cities.values()) {
            int cnt = 0;
            boolean hasVenue = false;
            for (Venue v : venues.values()) if (v.city == c) hasVenue = true;
            for (Event e : events.values())
                if (e.p.venue.city == c && upcoming(e) && (empty(type) || type.equals("" + e.p.type)) && (empty(sub) || sub.equals("" + e.p.sub))) cnt++;
            if (!hasVenue || ((!empty(type) || !empty(sub)) && cnt == 0)) continue;
            out.put("" + c.id, o("id", c.id, "name", c.name, "name_url", slug(c.name), "cnt", cnt, "lat", "" + c.lat, "lng", "" + c.lng,
                    "sortOrder", c.id, "fixed", c.sortOrderFixed != 0, "sortOrderFixed", c.sortOrderFixed));
        }
        return out;
    }

    Object venueList(JsonNode r) {
        String city = str(r, "city");
        List<Venue> vs = new ArrayList<Venue>();
        for (Venue v : venues.values())
            if (empty(city) || v.city.name.equalsIgnoreCase(city) || city.equals("" + v.city.id)) vs.add(v);
        if (r.path("order_by_name").asBoolean()) Collections.sort(vs, new Comparator<Venue>() {
            public int compare(Venue a, Venue b) { return a.name.compareToIgnoreCase(b.name); }
        });
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        for (Venue v : vs) {
            int cnt = 0;
            for (Event e : events.values()) if (e.p.venue == v && upcoming(e)) cnt++;
            String key = "venue:" + v.id;
            List<String> imgs = Collections.singletonList(img("venue", v.id));
            list.put("" + v.id, o("id", v.id, "name", v.name, "name_url", slug(v.name), "city", v.city.name, "cnt", cnt, "lat", v.lat, "lng", v.lng,
                    "SystemType", 0, "images", imgs, "originalImages", imgs, "imageLarge", img("venue", v.id), "country", v.country,
                    "address", v.address, "zip", v.zip, "sortOrder", v.id, "fixed", false, "sortOrderFixed", 0,
                    "FavoriteCount", favCount(key, v.likes), "WatchedCount", watchCount(key, v.watchers), "IsFavorite", isFav(key), "IsWatched", isWatched(key)));
        }
        return o("venue_list", list);
    }

    Map<String, Object> imageModel(String kind, int id) {
        String u = img(kind, id);
        return o("Image_Id", "" + id, "ImagePath", u, "ImageURLOriginal", u, "ImageURLCrop", u, "ImageURLThumb", u, "ImageURLMedium", u, "ImageURLBig", u);
    }

    Map<String, Object> actor(Person a) {
        String key = "actor:" + a.id;
        return o("Actor_Id", a.id, "FirstName", a.first, "LastName", a.last, "NameURL", slug(a.full()), "ActorType_Id", 0, "ActorType", a.type,
                "Image_Id", a.id, "ImagePath", img("person", a.id), "SortOrder", 0, "ThumbURL", img("person", a.id),
                "FavoriteCount", favCount(key, a.likes), "IsFavorite", isFav(key), "IsWatched", isWatched(key));
    }

    Map<String, Object> programEvent(Event e) {
        Audit a = e.p.audit;
        int free = sales.freeCount(e);
        return o("ArrivalOrder", arrival(a) ? "1" : "0", "EnabledAuditViewMethods", "" + a.viewMethods, "EventDate", fmt(e.date), "Event_Id", e.id,
                "LastAvailableTickets", free, "NetAudit_Id", "" + a.id, "NetEvent_Id", e.id, "NetworkAvailable", true,
                "TicketAvailable", upcoming(e) && free > 0, "EventStatus_Id", e.status);
    }

    Object program(JsonNode r) {
        Program p = program(r.path("netprogram_id").asInt());
        List<Object> evs = new ArrayList<Object>(), actors = new ArrayList<Object>(), creators = new ArrayList<Object>();
        for (Event e : p.events) if (e.date.getTime() > System.currentTimeMillis()) evs.add(programEvent(e));
        for (Person a : p.actors) actors.add(actor(a));
        for (Person a : p.creators) creators.add(actor(a));
        List<Object> prices = sales.prices(p.audit, false, null);
        int min = Integer.MAX_VALUE, max = 0;
        for (PriceCat pc : sales.priceCats(p.audit)) { min = Math.min(min, pc.price); max = Math.max(max, pc.price); }
        String key = "program:" + p.id;
        return o("NetProgram_Id", p.id, "Venue_Id", p.venue.id, "NetAudit_Id", p.audit.id, "Name", p.name, "NameURL", slug(p.name),
                "VenueName", p.venue.name, "VenueNameURL", slug(p.venue.name), "AuditName", p.audit.name, "AuditIconURL", img("audit", p.audit.id),
                "ShortDescription", p.shortDesc, "Description", p.desc, "ProgramType_Id", p.type, "ProgramSubtype_Id", p.sub,
                "Events", evs, "Prices", prices, "MinPrice", price(min), "MaxPrice", price(max),
                "AuditAddress", o("ZipCode", p.venue.zip, "Street", p.venue.address, "Country", p.venue.country, "City", p.venue.city.name),
                "Creators", creators, "Actors", actors, "Images", Collections.singletonList(imageModel("program", p.id)), "Videos", new ArrayList<Object>(),
                "MinPriceNum", min, "FavoriteCount", favCount(key, p.likes), "WatchedCount", watchCount(key, p.watchers),
                "IsFavorite", isFav(key), "IsWatched", isWatched(key), "IsOnWishlist", false);
    }

    Map<String, Object> person(Person a) {
        List<Object> actual = new ArrayList<Object>(), past = new ArrayList<Object>();
        for (Program p : programs.values()) {
            String role = p.actors.contains(a) ? "actor" : p.creators.contains(a) ? "creator" : null;
            if (role == null) continue;
            (upcomingCount(p) > 0 ? actual : past).add(o("NetProgram_Id", p.id, "Name", p.name, "ConnType", role, "ConnectionComment", a.type));
        }
        String key = "actor:" + a.id;
        return o("Actor_Id", "" + a.id, "FirstName", a.first, "LastName", a.last, "Birth", a.birth, "images", Collections.singletonList(imageModel("person", a.id)),
                "default_image", o("url", img("person", a.id)), "url", base + "/person/" + a.id, "info", a.info, "info_limited", a.info,
                "actual_programs", actual, "past_programs", past, "FavoriteCount", favCount(key, a.likes), "WatchedCount", watchCount(key, a.watchers),
                "IsFavorite", isFav(key), "IsWatched", isWatched(key), "name_url", slug(a.full()), "sortOrder", a.id);
    }

    Object person(JsonNode r) {
        Person a = people.get(r.path("person_id").asInt());
        if (a == null) throw new ApiError(NOT_FOUND, "person " + r.path("person_id").asText());
        return person(a);
    }

    Venue findVenue(String name) {
        if (empty(name)) throw new ApiError(NOT_FOUND, "venue");
        for (Venue v : venues.values()) if (v.name.equalsIgnoreCase(name.trim())) return v;
        for (Venue v : venues.values()) if (slug(v.name).equals(slug(name))) return v;
        for (Venue v : venues.values()) if (name.trim().equals("" + v.id)) return v;
        throw new ApiError(NOT_FOUND, name);
    }

    Object venue(JsonNode r) {
        Venue v = findVenue(str(r, "venue_name"));
        String key = "venue:" + v.id;
        List<String> imgs = Collections.singletonList(img("venue", v.id));
        return o("ServerName", v.name, "Venue_Id", "" + v.id, "Country", v.country, "City", v.city.name, "Address", v.address, "Zip", v.zip,
                "Email", v.email, "Website", v.website, "Phone", v.phone, "Lat", v.lat, "Lng", v.lng, "description", v.description,
                "imageLarge", img("venue", v.id), "images", imgs, "originalImages", imgs, "map", v.map,
                "FavoriteCount", favCount(key, v.likes), "WatchedCount", watchCount(key, v.watchers), "IsFavorite", isFav(key), "IsWatched", isWatched(key));
    }

    Map<String, Object> venueContent(Venue v) {
        String key = "venue:" + v.id;
        return o("Venue_Id", "" + v.id, "ServerName", v.name, "Country", v.country, "City", v.city.name, "Address", v.address, "Zip", v.zip,
                "Email", v.email, "Website", v.website, "Phone", v.phone, "CoordX", "" + v.lat, "CoordY", "" + v.lng, "name_url", slug(v.name),
                "images", Collections.singletonList(o("url", img("venue", v.id))), "default_image", o("url", img("venue", v.id)),
                "url", base + "/venue/" + v.id, "sortOrder", v.id, "FavoriteCount", favCount(key, v.likes), "IsFavorite", isFav(key), "IsWatched", isWatched(key));
    }

    static Map<String, Object> group(List<Object> items, int perPage) {
        List<Object> page = perPage > 0 && items.size() > perPage ? new ArrayList<Object>(items.subList(0, perPage)) : items;
        return o("items", page, "itemcount", items.size(), "pagecount", perPage > 0 ? (items.size() + perPage - 1) / perPage : 1);
    }

    Object search(JsonNode r) {
        String q = str(r, "q") == null ? "" : str(r, "q").trim().toLowerCase(Locale.ROOT);
        String type = str(r, "type") == null ? "all" : str(r, "type");
        int issuer = r.path("ticketissuer_id").asInt(), perPage = r.path("perpage").asInt();
        boolean all = type.equals("all");
        List<Object> progs = new ArrayList<Object>(), evs = new ArrayList<Object>(), persons = new ArrayList<Object>(), vens = new ArrayList<Object>();
        for (Program p : programs.values()) {
            boolean hit = issuer > 0 ? p.venue.id == issuer
                    : p.name.toLowerCase(Locale.ROOT).contains(q) || p.venue.name.toLowerCase(Locale.ROOT).contains(q);
            if (!hit) continue;
            if (all || type.equals("program")) progs.add(programRow(p));
            if (all || type.equals("event")) for (Event e : p.events) if (upcoming(e)) evs.add(eventRow(e));
        }
        if (issuer <= 0) {
            if (all || type.equals("person"))
                for (Person a : people.values()) if (a.full().toLowerCase(Locale.ROOT).contains(q)) persons.add(person(a));
            if (all || type.equals("venue"))
                for (Venue v : venues.values()) if (v.name.toLowerCase(Locale.ROOT).contains(q)) vens.add(venueContent(v));
        }
        return o("program", group(progs, perPage), "event", group(evs, perPage), "person", group(persons, perPage), "venue", group(vens, perPage));
    }

    Object news(String list, int listNo) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        int pos = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startMillis);
        c.add(Calendar.DAY_OF_MONTH, -1);
        String from = fmt(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 31);
        String to = fmt(c.getTime());
        for (JsonNode n : data.path("news").path(list)) {
            int id = n.path("id").asInt();
            Program p = programs.get(n.path("program").asInt());
            String rate = n.has("rate") ? n.path("rate").asText() : p != null && nextEvent(p) != null ? nextEvent(p).discount : "0";
            Map<String, Object> images = new LinkedHashMap<String, Object>();
            for (int[] wh : new int[][] {{320, 180}, {640, 505}, {1080, 608}})
                images.put(wh[0] + "x" + wh[1], o("src", base + "/img/news/" + id + "/" + wh[0] + "x" + wh[1], "width", wh[0], "height", wh[1]));
            Map<String, Object> trs = new LinkedHashMap<String, Object>();
            Set<String> langs = new java.util.LinkedHashSet<String>();
            for (String k : new String[] {"title", "subtitle", "content"}) {
                Iterator<String> it = n.path(k).fieldNames();
                while (it.hasNext()) langs.add(it.next());
            }
            if (langs.isEmpty()) langs.add("en");
            for (String l : langs) {
                String saved = lang;
                lang = l;
                trs.put(l, o("title", tr(n.path("title")), "subtitle", tr(n.path("subtitle")), "content", tr(n.path("content"))));
                lang = saved;
            }
            String link = n.path("link").asText("");
            if (link.startsWith("/")) link = base + link;
            out.put("" + id, o("News_Id", id, "List", listNo, "Position", ++pos, "Date_From", from, "Date_To", to, "Approved", 1, "Visible", 1,
                    "NetProgram_Id", p == null ? 0 : p.id, "ProgramType_Id", p == null ? 0 : p.type, "ProgramSubtype_Id", p == null ? 0 : p.sub,
                    "Link", link, "Image", base + "/img/news/" + id, "Image_Retina", base + "/img/news/" + id + "/640x505",
                    "Image_Small", base + "/img/news/" + id + "/320x180", "images", images, "translations", trs,
                    "search", n.path("search").asText(""), "venue", n.path("venue").asText(""), "type", n.path("type").asText("other"), "Rate", rate));
        }
        return out;
    }

    Object promotion(JsonNode r) {
        JsonNode pr = data.path("promotion");
        final double lat = r.path("lat").asDouble(), lng = r.path("lng").asDouble();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        final Map<Object, Double> dist = new HashMap<Object, Double>();
        int pb = 0;
        for (JsonNode n : pr.path("items")) {
            String type = n.path("type").asText();
            int id = n.path("id").asInt();
            Venue v = null;
            String title = n.path("title").asText(null), image = "";
            if (type.equals("program")) { Program p = program(id); v = p.venue; image = img("program", id); if (title == null) title = p.name; }
            else if (type.equals("venue")) { v = venues.get(id); image = img("venue", id); if (title == null) title = v.name; }
            else if (type.equals("actor")) { image = img("person", id); if (title == null) title = people.get(id).full(); }
            Map<String, Object> m = o("ItemType", type, "Item_Id", "" + id, "PB_Id", "" + (++pb), "TicketIssuer_Id", v == null ? "0" : "" + v.id,
                    "Title", title == null ? "" : title, "Subtitle", n.path("subtitle").asText(""), "Image", image, "HtmlContent", n.path("html").asText(""));
            dist.put(m, v == null || (lat == 0 && lng == 0) ? Double.MAX_VALUE
                    : distanceMetres(lat, lng, v.lat, v.lng));
            items.add(m);
        }
        if (lat != 0 || lng != 0) Collections.sort(items, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) { return Double.compare(dist.get(a), dist.get(b)); }
        });
        return o("DisplayName", pr.path("DisplayName").asText(), "Icon", base + "/img/promotion/icon", "Items", items);
    }

    Object shortlink(JsonNode r) {
        String code = str(r, "shortlink");
        for (JsonNode n : data.path("shortlinks"))
            if (n.path("code").asText().equals(code))
                return o("ItemType", n.path("type").asText(), "Item_Id", n.path("id").asInt(), "OriginalURL", base + "/x/" + code);
        throw new ApiError(NOT_FOUND, String.valueOf(code));
    }

    // ---------------------------------------------------------------- favourites, watched, game

    Object favorites() {
        Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
        for (String k : new String[] {"program", "actor", "venue"}) groups.put(k, new ArrayList<Object>());
        for (String key : favSet(client)) {
            String kind = key.split(":")[0];
            int id = Integer.parseInt(key.split(":")[1]);
            Object it = item(kind, id);
            int count = favCount(key, itemSeed(it)), rank = 1;
            for (Object other : (kind.equals("program") ? programs : kind.equals("venue") ? venues : people).values())
                if (other != it && favCount(kind + ":" + idOf(other), itemSeed(other)) > count) rank++;
            groups.get(kind).add(o("Id", id, "isUser", 1, "Name", itemName(it), "Points", count, "Image", itemImage(kind, id), "Ranking", rank,
                    "FavoriteCount", count, "AuditIconURL", it instanceof Program ? img("audit", ((Program) it).audit.id) : ""));
        }
        return o("NetProgram_Ids", groups.get("program"), "Actor_Ids", groups.get("actor"), "Venue_Ids", groups.get("venue"));
    }

    static int idOf(Object o) { return o instanceof Program ? ((Program) o).id : o instanceof Venue ? ((Venue) o).id : ((Person) o).id; }

    Object changeFavorite(JsonNode r, boolean add) {
        String kind = kind(str(r, "item_type"));
        int id = r.path("item_value").asInt();
        item(kind, id);
        if (add) favSet(client).add(kind + ":" + id); else favSet(client).remove(kind + ":" + id);
        return favorites();
    }

    Object watchedItems() {
        Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
        for (String k : new String[] {"program", "actor", "venue"}) groups.put(k, new ArrayList<Object>());
        for (Map.Entry<String, Integer> en : watchMap(client).entrySet()) {
            String kind = en.getKey().split(":")[0], how = watchKinds.get(en.getValue());
            int id = Integer.parseInt(en.getKey().split(":")[1]);
            groups.get(kind).add(o("Id", id, "ItemType", wireType(kind), "Source_Id", -1, "Ranking", 0, "Preference", 0, "Name", itemName(item(kind, id)),
                    "IsEmail", !"push".equals(how), "IsPush", !"email".equals(how), "Image", itemImage(kind, id)));
        }
        return o("Actor_Ids", groups.get("actor"), "NetProgram_Ids", groups.get("program"), "ProgramType_Ids", new ArrayList<Object>(), "Venue_Ids", groups.get("venue"));
    }

    Object changeWatched(JsonNode r, boolean add) {
        String kind = kind(str(r, "item_type"));
        int id = r.path("item_id").asInt();
        item(kind, id);
        if (add) watch(client, kind + ":" + id, str(r, "notification_type"));
        else watchMap(client).remove(kind + ":" + id);
        return watchedItems();
    }

    Object game() {
        List<String> kinds = new ArrayList<String>(java.util.Arrays.asList("program", "venue", "actor"));
        Collections.shuffle(kinds, random);
        for (String kind : kinds) {
            List<Integer> ids = new ArrayList<Integer>();
            for (Object it : (kind.equals("program") ? programs : kind.equals("venue") ? venues : people).values())
                if (!favSet(client).contains(kind + ":" + idOf(it))) ids.add(idOf(it));
            if (ids.size() < 2) continue;
            Collections.shuffle(ids, random);
            int a = ids.get(0), b = ids.get(1);
            return o("ItemType", wireType(kind), "ItemValues", o("ItemA", a, "ItemB", b),
                    "ItemInfo", o("ItemA", o("Id", a, "Name", itemName(item(kind, a)), "Image", itemImage(kind, a)),
                            "ItemB", o("Id", b, "Name", itemName(item(kind, b)), "Image", itemImage(kind, b))));
        }
        throw new ApiError(NO_GAME);
    }

    // ---------------------------------------------------------------- ratings

    Map<String, Object> comment(Rating r) {
        String kind = kind(r.type);
        return o("Comment_Id", r.id, "ItemType", wireType(kind), "Item_Id", r.itemId, "Name", itemName(item(kind, r.itemId)), "SystemType", 0,
                "Client_id", r.client, "RatingScore", r.score, "RatingComment", r.comment == null ? "" : r.comment,
                "CommentSignature", r.signature, "CommentDate", fmt(r.date), "CommentDateTs", (int) (r.date.getTime() / 1000));
    }

    Object ratings(JsonNode r) {
        String kind = kind(str(r, "item_type"));
        int id = r.path("item_id").asInt(), perPage = r.path("perpage").asInt(), page = Math.max(1, r.path("page").asInt(1));
        List<Object> all = new ArrayList<Object>();
        int scored = 0, sum = 0;
        for (Rating x : ratings) {
            if (!kind(x.type).equals(kind) || x.itemId != id) continue;
            all.add(comment(x));
            if (x.score > 0) { scored++; sum += x.score; }
        }
        List<Object> out = all;
        if (r.path("count_only").asBoolean()) out = new ArrayList<Object>();
        else if (perPage > 0) out = new ArrayList<Object>(all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage)));
        return o("itemcount", all.size(), "pagecount", perPage > 0 ? (all.size() + perPage - 1) / perPage : 1, "Comments", out,
                "Count", all.size(), "Average", scored == 0 ? 0f : (float) sum / scored);
    }

    Object myRatings() {
        List<Object> out = new ArrayList<Object>();
        for (Rating x : ratings) if (x.client == client) out.add(comment(x));
        return o("Comments", out);
    }

    Object addRating(JsonNode r) {
        String kind = kind(str(r, "item_type"));
        int id = r.path("item_id").asInt(), score = r.path("score").asInt();
        String text = str(r, "comment") == null ? "" : str(r, "comment").trim();
        item(kind, id);
        if (score < 0 || score > 5) throw new ApiError(BAD_REQUEST, "score");
        if (text.length() > 0 && users.get(client).banned) throw new ApiError(BANNED);
        Rating mine = null;
        for (Rating x : ratings) if (x.client == client && kind(x.type).equals(kind) && x.itemId == id) mine = x;
        if (mine == null) {
            if (score == 0 && text.length() == 0) throw new ApiError(BAD_REQUEST, "score/comment");
            mine = new Rating(); mine.id = ++nextId; mine.client = client; mine.type = wireType(kind); mine.itemId = id;
            mine.score = score; mine.comment = text; mine.signature = empty(str(r, "signature")) ? "Anonymus" : str(r, "signature");
            mine.date = new Date();
            ratings.add(mine);
        } else if (mine.score > 0 && mine.comment.length() > 0) {
            throw new ApiError(1002);
        } else if (mine.score > 0) {
            if (text.length() == 0) throw new ApiError(1000);
            mine.comment = text; mine.date = new Date();
        } else {
            if (score == 0) throw new ApiError(1001);
            mine.score = score;
        }
        return new LinkedHashMap<String, Object>();
    }

    Object reportComment(JsonNode r) {
        int id = r.path("comment_id").asInt();
        for (Rating x : ratings) if (x.id == id) { x.reports.add(client); return new LinkedHashMap<String, Object>(); }
        throw new ApiError(NOT_FOUND, "comment " + id);
    }

    // ---------------------------------------------------------------- notifications and push targets

    static Map<String, Object> param(String key, Object value, List<Object> values) {
        return o("DataKey", key, "DataType", values != null ? "array" : value instanceof String ? "string" : "number",
                "DataValue", value, "DataValues", values, "DataSubtype", null);
    }

    /** The notification of one watched item, or null when it has nothing to report. */
    Map<String, Object> notification(String key, int notiId) {
        String kind = key.split(":")[0];
        int id = Integer.parseInt(key.split(":")[1]);
        Object it = item(kind, id);
        List<Object> ids = new ArrayList<Object>(), names = new ArrayList<Object>();
        int type;
        String message;
        if (it instanceof Program) {
            type = 3;
            for (Event e : ((Program) it).events) if (upcoming(e)) { ids.add(e.id); names.add(fmt(e.date)); }
            message = "New dates for " + itemName(it);
        } else {
            type = it instanceof Venue ? 4 : 5;
            for (Program p : programs.values()) {
                boolean hit = it instanceof Venue ? p.venue == it : p.actors.contains(it) || p.creators.contains(it);
                if (hit && upcomingCount(p) > 0) { ids.add(p.id); names.add(p.name); }
            }
            message = "New programs " + (it instanceof Venue ? "at " : "with ") + itemName(it);
        }
        if (ids.isEmpty()) return null;
        List<Object> params = new ArrayList<Object>();
        params.add(param("ItemType", wireType(kind), null));
        params.add(param("Item_Id", id, null));
        params.add(param("ItemName", itemName(it), null));
        params.add(param("List_Ids", null, ids));
        params.add(param("ListNames", null, names));
        return o("Noti_Id", notiId, "NotiType_Id", type, "NotiDate", fmt(new Date(startMillis)), "Message", message, "NotiParams", params);
    }

    Object notifications(JsonNode r) {
        int from = r.path("from_id").asInt(), perPage = r.path("per_page").asInt();
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Integer> en : watchMap(client).entrySet()) {
            if (deletedNotifications.contains(en.getValue()) || en.getValue() <= from) continue;
            Map<String, Object> n = notification(en.getKey(), en.getValue());
            if (n != null && (perPage <= 0 || out.size() < perPage)) out.add(n);
        }
        return o("Notifications", out);
    }

    Object notificationById(JsonNode r, boolean delete) {
        int id = r.path("noti_id").asInt();
        for (Map.Entry<String, Integer> en : watchMap(client).entrySet()) {
            if (en.getValue() != id || deletedNotifications.contains(id)) continue;
            Map<String, Object> n = notification(en.getKey(), id);
            if (n == null) break;
            if (!delete) return n;
            deletedNotifications.add(id);
            return o("payload", null);
        }
        throw new ApiError(NOT_FOUND, "notification " + id);
    }

    Object pushTargets() {
        List<Map<String, Object>> l = pushTargets.get(client);
        return o("PushPlatforms", l == null ? new ArrayList<Object>() : l);
    }

    Object changePushTarget(JsonNode r, boolean add) {
        String pushId = str(r, "push_id");
        if (empty(pushId) || !r.hasNonNull("push_platform")) throw new ApiError(BAD_REQUEST, "push_id/push_platform");
        int platform = r.path("push_platform").asInt();
        List<Map<String, Object>> l = pushTargets.get(client);
        if (l == null) pushTargets.put(client, l = new ArrayList<Map<String, Object>>());
        for (Iterator<Map<String, Object>> it = l.iterator(); it.hasNext(); ) {
            Map<String, Object> t = it.next();
            if (pushId.equals(t.get("Push_Id")) && platform == (Integer) t.get("PushPlatform")) {
                if (add) return o("payload", true);
                it.remove();
                return o("payload", true);
            }
        }
        if (!add) throw new ApiError(NOT_FOUND, pushId);
        l.add(o("PushPlatform", platform, "Source_Id", r.path("source_id").asInt(), "Push_Id", pushId));
        return o("payload", true);
    }

    // ---------------------------------------------------------------- dispatch

    static final Set<String> TOKEN_FUNCTIONS = new HashSet<String>(java.util.Arrays.asList("get_client_profile", "get_client_data",
            "edit_client_profile", "get_favorites", "add_favorite", "delete_favorite", "get_watched_items", "add_watched_item",
            "delete_watched_item", "get_favorites_game", "get_client_ratings_by_client", "is_client_commenting_banned", "add_client_rating",
            "report_comment", "start_transaction", "get_client_tickets", "get_client_notifications", "get_client_notification_by_id",
            "delete_client_notification", "get_client_push_targets", "add_client_push_target", "delete_client_push_target"));

    /** Answers one call; the caller holds the lock on this object. */
    Object call(String fn, JsonNode r, String token) {
        String l = str(r, "lang");
        lang = empty(l) ? "en" : l;
        sales.expireBaskets();
        client = auth(token, false);
        switch (fn) {
            case "get_categories": return categories(r);
            case "get_city_list": return cities(r);
            case "get_venue_list": return venueList(r);
            case "get_event_list": return eventList(r, false);
            case "get_event_list_count": return eventList(r, true);
            case "get_nearby": return nearby(r);
            case "get_toplist": return toplist();
            case "get_program": return program(r);
            case "get_event": return programEvent(event(r.path("netevent_id").asInt()));
            case "get_venue": return venue(r);
            case "get_person": return person(r);
            case "search": return search(r);
            case "get_slider_news": return news("slider", 1);
            case "get_capital_news": return news("capital", 2);
            case "get_normal_news": return news("normal", 3);
            case "get_promotion": return promotion(r);
            case "get_shortlink_data": return shortlink(r);
            case "get_language_list": return o("Languages", data.path("languages"));
            case "get_currency_info": return data.path("currency");
            case "get_token": return getToken(r);
            case "register_client": return register(r);
            case "forgotten_password": return forgotten(r);
            case "get_client_ratings": return ratings(r);
            case "get_sector_prices": return sales.sectorPrices(r);
            case "get_audit_opengl": return sales.audit(r);
            case "get_audit_free_tickets": return sales.freeTickets(r);
            case "audit_ticket_in_basket": return sales.seatInBasket(r);
            case "add_ticket_to_basket": return sales.addTickets(r);
            case "get_basket": return sales.basket(r);
            case "delete_basket_item": return sales.deleteItems(r);
            case "insert_rate_to_basket": return sales.insertRate(r);
            case "add_coupon_code": return sales.coupon(r, true);
            case "delete_coupon_code": return sales.coupon(r, false);
            case "get_transaction_in_progress": return sales.transactionInProgress(r);
            default:
        }
        if (!TOKEN_FUNCTIONS.contains(fn)) throw new ApiError(1003, fn);
        client = auth(token, true);
        switch (fn) {
            case "get_client_profile": case "get_client_data": return profile(users.get(client));
            case "edit_client_profile": return editProfile(r);
            case "get_favorites": return favorites();
            case "add_favorite": return changeFavorite(r, true);
            case "delete_favorite": return changeFavorite(r, false);
            case "get_watched_items": return watchedItems();
            case "add_watched_item": return changeWatched(r, true);
            case "delete_watched_item": return changeWatched(r, false);
            case "get_favorites_game": return game();
            case "get_client_ratings_by_client": return myRatings();
            case "is_client_commenting_banned": return o("IsBanned", users.get(client).banned);
            case "add_client_rating": return addRating(r);
            case "report_comment": return reportComment(r);
            case "start_transaction": return sales.startTransaction(r);
            case "get_client_tickets": return sales.clientTickets();
            case "get_client_notifications": return notifications(r);
            case "get_client_notification_by_id": return notificationById(r, false);
            case "delete_client_notification": return notificationById(r, true);
            case "get_client_push_targets": return pushTargets();
            case "add_client_push_target": return changePushTarget(r, true);
            case "delete_client_push_target": return changePushTarget(r, false);
            default: throw new ApiError(1003, fn);
        }
    }
}
