// Stand-in for the shop server: users, tokens, wishlists and orders, kept in memory.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static shopstub.Catalogue.obj;

final class Store {
    static final class User {
        int id;
        String name, lastname, email, password, phone, token, created, updated;
    }

    static final class Wish {
        int id, userId;
        Catalogue.Product product;
        String size, price, created;
    }

    static final class Order {
        int id, userId, addressId;
        String number, status, delivery, notes, coupon, typesell, created, updated;
        JsonArray items, address;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<User> users = new ArrayList<>();
    private final List<Wish> wishes = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextWish = 1, nextAddress = 1;

    static String now() { return LocalDateTime.now().format(TIME); }

    private static String token() {
        String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 60; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }

    synchronized User byEmail(String email) {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    synchronized User byToken(String token) {
        return token == null ? null : users.stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
    }

    /** null when the email is taken. */
    synchronized User register(String name, String email, String password, String phone) {
        if (byEmail(email) != null) return null;
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        u.email = email.trim().toLowerCase(Locale.ROOT);
        u.password = password;
        u.phone = phone;
        u.token = token();
        u.created = u.updated = now();
        users.add(u);
        return u;
    }

    synchronized User login(String email, String password) {
        User u = byEmail(email);
        return u != null && u.password.equals(password) ? u : null;
    }

    synchronized boolean edit(User u, String name, String lastname, String email, String phone) {
        if (email != null && !email.isBlank()) {
            User other = byEmail(email);
            if (other != null && other != u) return false;
            u.email = email.trim().toLowerCase(Locale.ROOT);
        }
        if (name != null) u.name = name;
        if (lastname != null) u.lastname = lastname;
        if (phone != null) u.phone = phone;
        u.updated = now();
        return true;
    }

    static JsonObject json(User u) {
        return obj("id", u.id, "role_id", "2", "name", u.name, "lastname", u.lastname, "email", u.email, "phone", u.phone,
                "api_token", u.token, "settings", obj("locale", "fa"), "created_at", u.created, "updated_at", u.updated,
                "is_active", "1", "last_login_at", null);
    }

    synchronized Wish addWish(User u, Catalogue.Product p, String size, String price) {
        Wish w = wishes.stream().filter(x -> x.userId == u.id && x.product.id == p.id).findFirst().orElse(null);
        if (w == null) {
            w = new Wish();
            w.id = nextWish++;
            w.userId = u.id;
            w.product = p;
            w.created = now();
            wishes.add(w);
        }
        w.size = size;
        w.price = price;
        return w;
    }

    synchronized boolean removeWish(User u, String productId) {
        return wishes.removeIf(w -> w.userId == u.id && String.valueOf(w.product.id).equals(productId));
    }

    synchronized JsonArray wishlist(User u, Catalogue catalogue) {
        JsonArray a = new JsonArray();
        for (Wish w : wishes)
            if (w.userId == u.id) a.add(json(w, catalogue));
        return a;
    }

    static JsonObject json(Wish w, Catalogue catalogue) {
        return obj("id", w.id, "user_id", String.valueOf(w.userId), "product_id", String.valueOf(w.product.id), "size", w.size,
                "price", w.price, "created_at", w.created, "updated_at", w.created, "product", catalogue.wishProduct(w.product));
    }

    synchronized Order addOrder(User u, JsonObject body) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.userId = u.id;
        o.number = String.valueOf(100000 + o.id);
        o.status = "unpaid";
        o.delivery = str(body, "delivery");
        o.notes = str(body, "notes");
        o.coupon = str(body, "coupon");
        o.typesell = str(body, "typesell");
        o.items = body.has("order_items") && body.get("order_items").isJsonArray() ? body.getAsJsonArray("order_items") : new JsonArray();
        o.address = body.has("address") && body.get("address").isJsonArray() ? body.getAsJsonArray("address") : new JsonArray();
        o.addressId = nextAddress++;
        o.created = o.updated = now();
        orders.add(o);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    synchronized boolean setStatus(int orderId, String status) {
        for (Order o : orders)
            if (o.id == orderId) {
                o.status = status;
                o.updated = now();
                return true;
            }
        return false;
    }

    /** Newest first. */
    synchronized JsonArray orders(User u) {
        JsonArray a = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.userId == u.id) {
                JsonObject j = cartResponse(o);
                j.addProperty("coupon", o.coupon);
                j.addProperty("typesell", o.typesell);
                j.add("order_items", o.items);
                j.add("address", o.address);
                a.add(j);
            }
        }
        return a;
    }

    static JsonObject cartResponse(Order o) {
        return obj("id", o.id, "number", o.number, "status", o.status, "user_id", o.userId, "delivery", o.delivery,
                "payment_id", null, "notes", o.notes, "address_id", o.addressId, "created_at", o.created, "updated_at", o.updated);
    }
}
