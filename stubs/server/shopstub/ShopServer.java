// Stand-in for the shop server: answers the app's /panel/api/ routes over http (80) and https (443) from stubs/catalogue.json.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopstub.Catalogue.obj;

public final class ShopServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Catalogue catalogue;
    private final Store store = new Store();
    private final byte[] png;

    private record Reply(int status, String type, byte[] body) {}

    private ShopServer(Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) image.setRGB(x, y, new Color(0xCC, 0xCC, 0xCC).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
    }

    /** args: keystore path, catalogue path. Reads "status <orderId> <status>" lines from stdin; exits when stdin closes. */
    public static void main(String[] args) throws Exception {
        ShopServer shop = new ShopServer(Catalogue.load(Path.of(args[1])));
        KeyStore keys = KeyStore.getInstance(new File(args[0]), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 64);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", shop::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("ready");
        System.out.flush();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 3 && w[0].equals("status")) {
                boolean done = shop.store.setStatus(Integer.parseInt(w[1]), w[2]);
                System.err.println("status " + w[1] + " " + w[2] + (done ? "" : " (no such order)"));
                System.out.println("status " + w[1] + " " + w[2]);
                System.out.flush();
            } else if (w.length >= 4 && w[0].equals("edit")) {
                String json = line.trim().split("\\s+", 4)[3];
                boolean done = shop.catalogue.edit(w[1], w[2], json);
                System.err.println("edit " + w[1] + " " + w[2] + " " + json + (done ? "" : " (no such product)"));
                System.out.println("edit " + w[1] + " " + w[2]);
                System.out.flush();
            }
        }
        http.stop(0);
        https.stop(0);
        System.exit(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(method, uri.getRawPath(), params(uri.getRawQuery()), ex, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("message", e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body.length == 0 || method.equals("HEAD");
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
        System.err.println((ex instanceof HttpsExchange ? "https " : "http ") + method + " "
                + ex.getRequestHeaders().getFirst("Host") + uri + " -> " + reply.status);
    }

    private Reply route(String method, String path, Map<String, String> q, HttpExchange ex, byte[] body) {
        if (!path.startsWith("/panel/api/")) {
            if (path.startsWith("/panel/") && (method.equals("GET") || method.equals("HEAD")) && !path.endsWith(".mp4"))
                return new Reply(200, "image/png", png);
            return json(404, obj("message", "Not Found"));
        }
        String[] seg = Arrays.stream(path.substring("/panel/api/".length()).split("/")).map(ShopServer::decode).toArray(String[]::new);
        String arg = seg.length > 1 ? seg[1] : null;
        String route = method + " " + seg[0] + (arg == null ? "" : "/*") + (seg.length > 2 ? "/*" : "");
        switch (route) {
            case "GET products": return list(catalogue.filter(q));
            case "GET productsnewnew": {
                String key = q.getOrDefault("key", "");
                return list(catalogue.products.stream().filter(p -> key.equals("new") ? p.fresh : key.equals("comingsoon") && p.comingsoon).toList());
            }
            case "GET running": {
                JsonArray a = new JsonArray();
                catalogue.products.stream().filter(p -> p.running).forEach(p -> a.add(catalogue.runningItem(p)));
                return json(200, a);
            }
            case "POST searchAP": return list(catalogue.search(form(ex, body).getOrDefault("key", "")));
            case "GET products/*": {
                Catalogue.Product p = catalogue.byId(arg);
                return p == null ? json(404, obj("message", "product not found")) : json(200, obj("info", catalogue.info(p), "Stock", catalogue.stock(p)));
            }
            case "GET barcode": {
                Catalogue.Product p = catalogue.byCode(q.getOrDefault("key", ""));
                return p == null ? json(404, obj("message", "product not found")) : json(200, obj("info", catalogue.info(p), "stock", catalogue.stock(p)));
            }
            case "GET firstPage": return json(200, catalogue.firstPage);
            case "GET apicheck": {
                JsonArray a = new JsonArray();
                a.add(obj("id", 1, "key", "version", "value", catalogue.version));
                return json(200, a);
            }
            case "GET coupon": {
                String code = q.getOrDefault("code", "").trim();
                boolean ok = !code.isEmpty() && code.equalsIgnoreCase(catalogue.coupon.get("code").getAsString())
                        && catalogue.byId(q.getOrDefault("code1", "").trim()) != null;
                return json(200, ok ? obj("result", gson.toJson(catalogue.coupon), "status", "success") : obj("result", "", "status", "error"));
            }
            case "POST register": {
                Map<String, String> f = form(ex, body);
                String name = f.get("name"), email = f.get("email"), password = f.get("password"), phone = f.get("phone");
                if (blank(name) || blank(email) || blank(password) || blank(phone)) return json(422, obj("message", "missing fields"));
                Store.User u = store.register(name, email, password, phone);
                return u == null ? json(406, obj("message", "email already taken")) : json(200, Store.json(u));
            }
            case "POST login": {
                Map<String, String> f = form(ex, body);
                Store.User u = store.login(f.getOrDefault("email", ""), f.getOrDefault("password", ""));
                return u == null ? json(406, obj("message", "wrong email or password")) : json(200, Store.json(u));
            }
            case "POST password/*": {
                if (!arg.equals("email")) return json(404, obj("message", "Not Found"));
                String email = form(ex, body).getOrDefault("email", "");
                if (!email.contains("@")) return json(406, obj("message", "invalid email"));
                return json(200, gson.toJsonTree(store.byEmail(email) != null ? "email send" : "user Dose not exist"));
            }
            default:
                return withUser(route, arg, q, ex, body);
        }
    }

    /** Routes that read the user from "Authorization: Bearer <token>". */
    private Reply withUser(String route, String arg, Map<String, String> q, HttpExchange ex, byte[] body) {
        if (!route.matches("(GET|PUT) user/\\*|(GET|POST) wihlist|DELETE wihlist/\\*|(GET|POST) orders"))
            return json(404, obj("message", "Not Found"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Store.User u = store.byToken(auth == null ? null : auth.replaceFirst("(?i)^bearer", "").trim());
        if (u == null) return json(401, obj("message", "Unauthenticated."));
        switch (route) {
            case "GET user/*":
                return String.valueOf(u.id).equals(arg) ? json(200, Store.json(u)) : json(403, obj("message", "Forbidden"));
            case "PUT user/*": {
                if (!String.valueOf(u.id).equals(arg)) return json(403, obj("message", "Forbidden"));
                Map<String, String> f = form(ex, body);
                return store.edit(u, f.get("name"), f.get("lastname"), f.get("email"), f.get("phone"))
                        ? json(200, Store.json(u)) : json(406, obj("message", "email already taken"));
            }
            case "GET wihlist": return json(200, store.wishlist(u, catalogue));
            case "POST wihlist": {
                Map<String, String> f = form(ex, body);
                Catalogue.Product p = catalogue.byId(f.getOrDefault("product_id", "").trim());
                if (p == null) return json(404, obj("message", "product not found"));
                String size = f.getOrDefault("size", "");
                Catalogue.Size s = p.size(size);
                String price = String.valueOf(s != null ? p.priceOf(s) : p.price);
                return json(200, Store.json(store.addWish(u, p, size, price), catalogue));
            }
            case "DELETE wihlist/*":
                return json(200, gson.toJsonTree(store.removeWish(u, arg) ? "Deleted successfully" : "not found"));
            case "GET orders": return json(200, store.orders(u));
            default: { // POST orders: a JSON body, whatever the content type says
                JsonElement order;
                try {
                    order = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    return json(400, obj("message", "body is not JSON"));
                }
                if (!order.isJsonObject()) return json(400, obj("message", "body is not a JSON object"));
                return json(200, Store.cartResponse(store.addOrder(u, order.getAsJsonObject())));
            }
        }
    }

    private Reply list(java.util.List<Catalogue.Product> products) {
        JsonArray a = new JsonArray();
        products.forEach(p -> a.add(catalogue.listItem(p)));
        return json(200, a);
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Form fields of a urlencoded or multipart body. */
    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (!type.startsWith("multipart/")) return params(text);
        Map<String, String> m = new LinkedHashMap<>();
        Matcher b = BOUNDARY.matcher(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!b.find()) return m;
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher n = NAME.matcher(part.substring(0, split));
            if (!n.find()) continue;
            String value = part.substring(split + 4);
            m.put(n.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return m;
    }
}
