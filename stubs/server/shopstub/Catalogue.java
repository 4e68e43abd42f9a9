// Stand-in for the shop server: the catalogue (products, first-page rows, coupon, app version) and the JSON shapes the app reads.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class Catalogue {
    static final String CREATED = "2023-01-01 10:00:00";

    static final class Size {
        String size;
        int count;
        Integer price;
        Integer discount_price;
    }

    static final class Product {
        int id;
        String code, barcode, name, brand, sex, category;
        int category_id;
        int price;
        Integer discount_price;
        String state, color, summary, description, keywords, main_picture, app_picture_order;
        List<String> pictures;
        @SerializedName("new") boolean fresh;
        boolean comingsoon, running, onesize, restock;
        List<Size> sizes;

        boolean sale() { return discount_price != null; }

        boolean available() { return state != null && sizes.stream().anyMatch(s -> s.count > 0); }

        int priceOf(Size s) { return s.price != null ? s.price : price; }

        Integer discountOf(Size s) { return s.discount_price != null ? s.discount_price : discount_price; }

        Size size(String name) {
            return sizes.stream().filter(s -> s.size.equals(name)).findFirst().orElse(null);
        }
    }

    String version;
    List<String> brands;
    JsonObject coupon;
    List<Product> products;
    JsonArray firstPage;

    static Catalogue load(Path file) throws IOException {
        return new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Catalogue.class);
    }

    Product byId(String id) {
        return products.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().orElse(null);
    }

    Product byCode(String key) {
        String k = key.trim();
        return products.stream().filter(p -> k.equalsIgnoreCase(p.code) || k.equals(p.barcode)).findFirst().orElse(null);
    }

    /** Sets one field of a product to a JSON value, as the shop's panel edits a product; false when there is no such product. */
    boolean edit(String id, String field, String json) {
        Product p = byId(id);
        if (p == null) return false;
        Gson gson = new Gson();
        JsonObject o = gson.toJsonTree(p).getAsJsonObject();
        o.add(field, new JsonParser().parse(json));
        products.set(products.indexOf(p), gson.fromJson(o, Product.class));
        return true;
    }

    static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    /** products?...: every known parameter must match; by=takhfif is the sale list the "all" rows open. */
    List<Product> filter(Map<String, String> q) {
        return products.stream().filter(p -> q.entrySet().stream().allMatch(e -> matches(p, e.getKey(), e.getValue().trim())))
                .collect(Collectors.toList());
    }

    private static boolean matches(Product p, String key, String v) {
        boolean on = !v.equals("0");
        switch (key) {
            case "by": return norm(v).equals("takhfif") ? p.sale() : norm(p.brand).equals(norm(v));
            case "for": return p.sex.equalsIgnoreCase(v);
            case "category": return p.category.equals(v);
            case "category_id": return String.valueOf(p.category_id).equals(v);
            case "sale": return p.sale() == on;
            case "restock": return p.restock == on;
            case "onesize": return p.onesize == on;
            case "running": return p.running == on;
            case "new": return p.fresh == on;
            case "comingsoon": return p.comingsoon == on;
            default: return true;
        }
    }

    List<Product> search(String key) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return List.of();
        return products.stream().filter(p -> (p.name + " " + p.code + " " + p.keywords).toLowerCase(Locale.ROOT).contains(k))
                .collect(Collectors.toList());
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static String text(Integer n) { return n == null ? null : n.toString(); }

    String brandId(Product p) { return String.valueOf(brands.indexOf(p.brand) + 1); }

    /** One row of a product grid: the fields of AllProducts, SearchModel, NewProducts, ForMen, Cloth, SearchModellItem... */
    JsonObject listItem(Product p) {
        return obj("id", p.id, "name", p.name, "code", p.code, "price", text(p.price), "discount_price", text(p.discount_price),
                "main_picture", p.main_picture, "sex", p.sex, "is_Available", p.available(), "meta_keywords", p.keywords);
    }

    JsonObject runningItem(Product p) {
        return obj("id", p.id, "application", "1", "brand_id", brandId(p), "code", p.code, "color", p.color,
                "price", text(p.price), "discount_price", text(p.discount_price), "img_running", p.main_picture,
                "is_Available", p.available(), "running", "1", "running_alt", p.name, "running_type", "road", "sex", p.sex,
                "sizes", p.sizes.stream().map(s -> s.size).collect(Collectors.joining(",")), "title_running", p.name,
                "trend", "0", "type", p.category);
    }

    JsonObject info(Product p) {
        return obj("id", p.id, "name", p.name, "code", p.code, "barcode", p.barcode, "summary", p.summary,
                "description", p.description, "sex", p.sex, "color", p.color, "state", p.state, "price", text(p.price),
                "discount_price", text(p.discount_price), "pictures", new Gson().toJson(p.pictures),
                "main_picture", p.main_picture, "app_picture_order", p.app_picture_order, "brand", p.brand,
                "brand_id", brandId(p), "category", p.category, "category_id", p.category_id, "meta_keywords", p.keywords);
    }

    JsonArray stock(Product p) {
        JsonArray a = new JsonArray();
        for (Size s : p.sizes)
            a.add(obj("size", s.size, "count", String.valueOf(s.count), "price", String.valueOf(p.priceOf(s)),
                    "discount_price", text(p.discountOf(s))));
        return a;
    }

    /** The product object inside a wishlist row (WishListGet.Product). */
    JsonObject wishProduct(Product p) {
        return obj("id", p.id, "code", p.code, "name", p.name, "slug", null, "price", text(p.price),
                "description", p.description, "state", p.state, "meta_keywords", p.keywords, "meta_description", p.summary,
                "sex", p.sex, "color", p.color, "main_picture", p.main_picture, "pictures", new Gson().toJson(p.pictures),
                "created_at", CREATED, "updated_at", CREATED, "deleted_at", null, "brand_id", brandId(p),
                "discount_price", text(p.discount_price), "type", p.category, "barcode", p.barcode, "sold", 0, "trend", 0);
    }
}
