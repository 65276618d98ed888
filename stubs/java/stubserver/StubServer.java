// Stands in for the shop's ticketing back end: a small HTTP server (POST {base}/api, see api-contract.md)
// answering every remote function from stubs/data/shop.json, plus seat-map files, images, web pages and a payment page.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Shop shop;

    private StubServer(int port, File dataFile) throws Exception {
        shop = new Shop(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    route(ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                    try { send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes("UTF-8")); } catch (Exception ignored) { }
                } finally {
                    ex.close();
                }
            }
        });
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on the loopback interface; port 0 takes any free port. Data: stubs/data/shop.json (or -Dstubserver.data). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, dataFile());
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    /** The data file the server loads: -Dstubserver.data, else stubs/data/shop.json from the working directory upwards. */
    public static File dataFile() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return new File(p);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data/shop.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/data/shop.json not found from " + new File("").getAbsolutePath());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Marks a transaction paid, as the billing service would, and issues the client's tickets.
     * id: a transaction id, a basket id, or null for the latest unpaid transaction. False when none is open.
     */
    public boolean markPaid(String id) {
        synchronized (shop) {
            return shop.sales.markPaid(id);
        }
    }

    /** Lets every token issued so far run out, as its token life would; later calls with one get 5002. */
    public void expireTokens() {
        synchronized (shop) {
            for (Shop.Token t : shop.tokens.values()) t.expires = 0;
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in ticketing server at " + s.baseUrl() + " (API: POST " + s.baseUrl() + "/api)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private static final Pattern IMAGE_SIZE = Pattern.compile("(.*?)(?:/(\\d+)x(\\d+))?(?:/w(\\d+))?/?");

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        if (path.startsWith("/api")) {
            api(ex, path, base);
        } else if (path.startsWith("/img/")) {
            Matcher m = IMAGE_SIZE.matcher(path.substring(5));
            m.matches();
            int w = m.group(4) != null ? Integer.parseInt(m.group(4)) : m.group(2) != null ? Integer.parseInt(m.group(2)) : 320;
            int h = m.group(4) != null ? w * 9 / 16 : m.group(3) != null ? Integer.parseInt(m.group(3)) : 180;
            send(ex, 200, "image/png", png(m.group(1), Math.max(1, Math.min(w, 2048)), Math.max(1, Math.min(h, 2048))));
        } else if (path.startsWith("/seatmap/")) {
            String[] parts = path.substring(9).split("/", 2);
            String text = null;
            synchronized (shop) {
                if (parts.length == 2 && parts[0].matches("\\d+")) text = shop.sales.seatMap(Integer.parseInt(parts[0]), parts[1]);
            }
            if (text == null) send(ex, 404, "text/plain; charset=UTF-8", "no such map".getBytes("UTF-8"));
            else send(ex, 200, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
        } else if (path.matches("/pay/\\d+")) {
            String html;
            synchronized (shop) {
                shop.base = base;
                html = shop.sales.payPage(Integer.parseInt(path.substring(5)));
            }
            if (html == null) send(ex, 404, "text/plain; charset=UTF-8", "no such transaction".getBytes("UTF-8"));
            else send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
        } else if (path.startsWith("/page/") && shop.data.path("pages").has(path.substring(6))) {
            JsonNode p = shop.data.path("pages").path(path.substring(6));
            String html = "<html><head><title>" + p.path("title").asText() + "</title></head><body><h1>" + p.path("title").asText() + "</h1>"
                    + p.path("body").asText() + "</body></html>";
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
        }
    }

    private void api(HttpExchange ex, String path, String base) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), params);
        String body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            if (body.trim().startsWith("{") && (type == null || !type.contains("urlencoded"))) {
                JsonNode n = shop.mapper.readTree(body);
                for (Iterator<Map.Entry<String, JsonNode>> it = n.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> en = it.next();
                    params.put(en.getKey(), en.getValue().isValueNode() ? (en.getValue().isNull() ? null : en.getValue().asText()) : en.getValue().toString());
                }
            } else {
                form(body, params);
            }
            String fn = params.get("_function_name");
            if (Shop.empty(fn)) {
                String last = path.substring(path.lastIndexOf('/') + 1);
                fn = last.equals("api") || last.matches("v\\d+") ? null : last;
            }
            if (Shop.empty(fn)) throw new Shop.ApiError(1001, "_function_name");
            String req = params.get("_request");
            JsonNode r;
            try {
                r = Shop.empty(req) ? null : shop.mapper.readTree(req);
            } catch (Exception e) {
                throw new Shop.ApiError(1004, String.valueOf(e.getMessage()));
            }
            if (r == null || !r.isObject()) r = JsonNodeFactory.instance.objectNode();
            Object payload;
            synchronized (shop) {
                shop.base = base;
                payload = shop.call(fn.trim(), r, params.get("_token"));
            }
            reply.put("error_code", 0);
            reply.put("payload", payload);
            reply.put("error_params", new String[0]);
        } catch (Shop.ApiError e) {
            reply.put("error_code", e.code);
            reply.put("payload", null);
            reply.put("error_params", e.params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("error_code", 1005);
            reply.put("payload", null);
            reply.put("error_params", new String[] {String.valueOf(e)});
        }
        send(ex, 200, "application/json; charset=UTF-8", shop.mapper.writeValueAsBytes(reply));
    }

    private static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.length() == 0) return;
        for (String pair : s.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** A placeholder image: one solid colour chosen from the image's path. */
    private static byte[] png(String key, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
