/*
 * Checks the category screen's tabs against the stub catalogue file named by the stub.catalogue
 * system property. Each tab has a predicate over the catalogue's JSON products. The rows a tab
 * shows must match, in catalogue order, the name, Toman price and discount of each product that
 * passes. categoryScreen opens the screen from a Home reached through Splash and keeps its
 * controller in the static home field for lifecycle calls. Other tests cover leaving a tab before
 * its reply and a tab emptied by editing the stub's products.
 */
package com.priremex.palgb;

import static com.priremex.palgb.BrandTabsTest.page;
import static com.priremex.palgb.BrandTabsTest.row;
import static com.priremex.palgb.BrandTabsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.google.gson.*;
import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.app.G;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;

/** J3: the category screen's 19 tabs show the catalogue's matching products; an empty tab shows its empty state. */
public class CategoryTabsTest extends AppTest {
    /**
     * Set by categoryScreen; a test must call that before using it.
     */
    private static ActivityController<HomeActivity> home;

    /**
     * A JSON null gives Java null. A key absent from the product makes get return null, and this
     * then throws NullPointerException.
     */
    private static String s(JsonObject p, String key) {
        return p.get(key).isJsonNull() ? null : p.get(key).getAsString();
    }

    /**
     * Calling equals on the expected value means a null field never matches.
     */
    private static Predicate<JsonObject> is(String key, String value) {
        return p -> value.equals(s(p, key));
    }

    /**
     * Builds the price text a row is expected to show: the app's own decimal formatting plus the
     * Toman suffix. A null field gives an empty string, which is also how a row without a visible
     * discount is recorded.
     */
    private static String toman(JsonObject p, String key) {
        return s(p, key) == null ? "" : G.getDecimalFormattedString(s(p, key)) + " تومان";
    }

    private static ViewPager categoryScreen() {
        home = BrandTabsTest.home();
        home.get().findViewById(R.id.imgSearch).performClick();
        await("the category screen", () -> home.get().findViewById(R.id.viewPagerCategory) != null);
        return home.get().findViewById(R.id.viewPagerCategory);
    }

    @Test
    public void eachTabShowsTheMatchingProductsAndAgainAfterAnotherHomeTab() throws Exception {
        Predicate<JsonObject> shoes = is("category", "کفش"), all = p -> true, sale = p -> s(p, "discount_price") != null;
        // One predicate per tab, in tab order: seven brands, then coming soon, new, all, running,
        // men's shoes, women's shoes, one-size, sale, kids' shoes, restock and two category ids.
        Predicate<JsonObject>[] tabs = new Predicate[]{
                is("brand", "Adidas"), is("brand", "Nike"), is("brand", "New Balance"), is("brand", "Renoma"), is("brand", "Asics"),
                is("brand", "Pony"), is("brand", "Reebok"), is("comingsoon", "true"), is("new", "true"), all, is("running", "true"),
                shoes.and(is("sex", "men")), shoes.and(is("sex", "women")), is("onesize", "true"), sale,
                shoes.and(is("sex", "Child")), is("restock", "true"), is("category_id", "3"), is("category_id", "2")};
        List<JsonObject> catalogue = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(Files.readString(Paths.get(System.getProperty("stub.catalogue"))))
                .getAsJsonObject().getAsJsonArray("products")) catalogue.add(e.getAsJsonObject());
        ViewPager pager = categoryScreen();
        TabLayout tabLayout = home.get().findViewById(R.id.tabLayoutCategory); // 19 tabs
        for (int t = 0; t < 19; t++) { // each row: name | price | discount, the price struck when there is one
            tabLayout.getTabAt(t).select();
            // The page's first child is taken as the tab's list.
            RecyclerView rv = (RecyclerView) ((ViewGroup) page(pager, t)).getChildAt(0);
            List<String> want = new ArrayList<>(), got = new ArrayList<>();
            for (JsonObject p : catalogue)
                if (tabs[t].test(p)) want.add(s(p, "name") + " | " + (t == 7 ? "بزودی" : toman(p, "price")) + " | " + toman(p, "discount_price"));
            for (String name : shown(rv, R.id.name)) {
                // got.size() equals the index of the name just read, since shown returns the names
                // in row order.
                View row = row(rv, got.size());
                TextView price = row.findViewById(R.id.price), off = row.findViewById(R.id.off);
                // A discount counts only when its view is shown. The price must carry the
                // strike-through flag exactly when a discount was read.
                String discount = off.isShown() ? off.getText().toString().trim() : "";
                got.add(name + " | " + price.getText().toString().trim() + " | " + discount);
                assertEquals(name, !discount.isEmpty(), (price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            }
            assertEquals(tabLayout.getTabAt(t).getText().toString(), want, got);
        }
        // The cart, the brands and back: the pages show again
        home.get().findViewById(R.id.imgCard).performClick();
        home.get().findViewById(R.id.imgBrands).performClick();
        // Waiting until the category pager is gone confirms the brands screen has replaced it.
        await("the brands", () -> home.get().findViewById(R.id.viewPagerCategory) == null);
        brandsShown(home.get());
        assertTrue(shown(page(home.get().findViewById(R.id.viewPager), 0).findViewById(R.id.rvAdidas), 0).contains("محصولات آدیداس"));
        home.get().findViewById(R.id.imgSearch).performClick();
        await("the category screen", () -> home.get().findViewById(R.id.viewPagerCategory) != null);
        // Back on the category screen, the first tab lists the three Adidas products again.
        assertEquals(3, shown(page(home.get().findViewById(R.id.viewPagerCategory), 0).findViewById(R.id.rvAdidasy), R.id.name).size());
    }

    @Test
    public void aTabLeftBeforeItsReplyIsLeftAlone() {
        Activity home = home(null).get();
        home.findViewById(R.id.imgSearch).performClick();
        await("the first tab", () -> home.findViewById(R.id.rvAdidasy) != null);
        // crashesWhile returns what failed during the click, so an empty list means the grid's
        // late reply touched no view that was already gone.
        assertEquals(List.of(), crashesWhile(() -> home.findViewById(R.id.imgBrands).performClick()));  // before the grid's reply
    }

    @Test
    public void anEmptyTabShowsItsEmptyStateAndSurvivesComingBack() {
        ShopStub.editProduct(12, "sex", "\"men\""); // for a while the kids' shoes are for men: the kids tab has nothing
        ShopStub.editProduct(13, "sex", "\"men\"");
        // The finally block puts both products back to Child even if an assertion fails, so the
        // stub catalogue stays as the other tests expect.
        try {
            ViewPager pager = categoryScreen();
            ((TabLayout) home.get().findViewById(R.id.tabLayoutCategory)).getTabAt(15).select();
            View kids = page(pager, 15);
            await("the kids' empty view", () -> kids.findViewById(R.id.rlKids).getVisibility() == View.VISIBLE);
            // A tab that gets no products sets no adapter at all.
            assertEquals(null, ((RecyclerView) kids.findViewById(R.id.rvKids)).getAdapter());
            // A full stop and restart must leave the empty view shown.
            home.pause().stop().restart().start().resume();
            assertTrue(kids.findViewById(R.id.rlKids).isShown());
        } finally {
            ShopStub.editProduct(12, "sex", "\"Child\"");
            ShopStub.editProduct(13, "sex", "\"Child\"");
        }
    }
}
