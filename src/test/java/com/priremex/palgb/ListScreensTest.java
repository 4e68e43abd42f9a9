/*
 * Opens each list screen with a two-item cart stored in preferences. It checks the product names
 * in each grid, the count on its cart badge, and that its cart and search icons start
 * CartListActivity and SearchActivity. The badge count comes from the BadgeCounts shadow, which
 * records the counter every time DrawableBadge builds a drawable. badge() then looks up the
 * drawable the cart icon currently shows. The last screen's controller and cart intent outlive the
 * loop: one checks the badge after the cart is emptied, the other opens the cart list.
 */
package com.priremex.palgb;

import static org.junit.Assert.*;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.google.gson.Gson;
import com.minibugdev.drawablebadge.DrawableBadge;
import com.priremex.palgb.activitys.*;
import com.priremex.palgb.models.CartReques;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.*;

import java.util.*;

/** J17: the list screens show their products, the cart badge counts the stored cart, the icons open the cart and search. */
@Config(shadows = ListScreensTest.BadgeCounts.class, instrumentedPackages = "com.minibugdev.drawablebadge")
public class ListScreensTest extends AppTest {

    /** Keeps the count each badge was drawn with: the number the user sees. */
    @Implements(DrawableBadge.class)
    public static class BadgeCounts {
        /**
         * Keyed by identity, so a lookup finds the exact drawable object set on the icon. The map
         * is static and not cleared here, so entries from earlier draws stay.
         */
        static final Map<Drawable, Integer> drawn = new IdentityHashMap<>();
        @RealObject DrawableBadge real;

        /**
         * Stands in for DrawableBadge.get: it calls the real method, so the badge is drawn as
         * usual, then records which count produced that drawable.
         */
        @Implementation
        protected Drawable get(int counter) {
            Drawable badge = reflector(Original.class, real).get(counter);
            drawn.put(badge, counter);
            return badge;
        }

        @ForType(DrawableBadge.class)
        interface Original {
            @Direct Drawable get(int counter);
        }
    }

    /**
     * Catalogue names by product id: id n is PRODUCTS[n - 1].
     */
    static final String[] PRODUCTS = {"Adidas Ultraboost 22", "Adidas Superstar", "Adidas Essentials Hoodie", "Nike Air Zoom Pegasus 39",
            "Nike Air Max 270", "Nike Brasilia Backpack", "New Balance 574", "New Balance Fresh Foam 1080", "Renoma Classic Loafer",
            "Renoma Leather Belt", "Asics Gel-Kayano 29", "Asics Gel-Contend Kids", "Pony Topstar Kids", "Pony Track Jacket",
            "Reebok Club C 85", "Reebok Classic Cap"};

    /**
     * Null when the icon's drawable came from no recorded get call, such as the plain icon without
     * a badge.
     */
    static Integer badge(Activity screen) {
        return BadgeCounts.drawn.get(((ImageView) screen.findViewById(R.id.btnCart)).getDrawable());
    }

    @Test
    public void eachListScreenShowsItsProductsTheCartCountAndOpensCartAndSearch() {
        login(); // ProductActivity also asks for user/<id>
        ArrayList<CartReques.OrderItem> items = new ArrayList<>(); // 2 items, stored as the product page stores them
        for (int id : new int[]{1, 4}) items.add(new CartReques.OrderItem(id, "42", 1, 5200000, "a.jpg", PRODUCTS[id - 1]));
        SharedPreferences data = app().getSharedPreferences("data", Context.MODE_PRIVATE);
        data.edit().putString("Cart", new Gson().toJson(new CartReques("AD-UB22", "post", "", items, new ArrayList<>(), "", "mobile"))).apply();
        Object[][] screens = { // the catalogue's product ids each screen shows
                {MenActivity.class, R.id.rvMen, "1 4 7 9 11"}, {WomenActivity.class, R.id.rvWoman, "2 5 8 15"},
                {ClothActivity.class, R.id.rvCloth, "3 14"}, {NewProductActivity.class, R.id.rv_NewProducts, "1 3 5 12"},
                {ProductActivity.class, R.id.rvProduct, "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16"},
                {RestockActivity.class, R.id.RV_Restock, "2 7 13"}, {DiscountActivity.class, R.id.RV_Discount, "2 4 11 13 16"},
                {QueryActivity.class, R.id.rvMen, "1 2 3"}};
        Intent cartList = null;
        ActivityController<? extends Activity> controller = null;
        for (Object[] s : screens) {
            // asSubclass throws ClassCastException for a table entry that is not an Activity
            // class.
            Class<? extends Activity> screen = ((Class<?>) s[0]).asSubclass(Activity.class);
            // QueryActivity gets the query of the feed's first row, as MainActivity passes it
            controller = Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("query", "by=Adidas")).setup();
            Activity a = controller.get();
            RecyclerView grid = a.findViewById((Integer) s[1]);
            await(screen.getSimpleName() + "'s grid", () -> grid.getAdapter() != null);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                grid.scrollToPosition(i);
                // Scrolling, then running the main looper's pending work, lays out the holder at i
                // so the lookup below finds it.
                ShadowLooper.idleMainLooper();
                names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
            }
            List<String> expected = new ArrayList<>();
            for (String id : ((String) s[2]).split(" ")) expected.add(PRODUCTS[Integer.parseInt(id) - 1]);
            assertEquals(screen.getSimpleName(), expected, names);
            // Two stored items must give a badge drawn with 2 on every screen.
            assertEquals(screen.getSimpleName(), Integer.valueOf(2), badge(a));
            a.findViewById(R.id.btnCart).performClick();
            // Only the last screen's cart intent is kept, to build the cart list after the loop.
            cartList = nextStarted();
            assertEquals(CartListActivity.class.getName(), cartList.getComponent().getClassName());
            a.findViewById(R.id.Search_appbar).performClick();
            assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        Activity cart = Robolectric.buildActivity(CartListActivity.class, cartList).setup().get();
        assertTrue(texts(cart).containsAll(Arrays.asList(PRODUCTS[0], PRODUCTS[3])));
        data.edit().putString("Cart", "no Cart").apply(); // as emptying the cart does
        // Resuming the last screen redraws its badge from the emptied cart.
        controller.pause().resume();
        assertNull("the badge is redrawn on return: no cart, the plain icon", badge(controller.get()));
    }
}
