/*
 * Drives the cart through the app's screens and checks what they leave in the "Cart" JSON string
 * kept in the "data" shared preferences. items() reads that string back with Gson and flattens it
 * into productId/size/quantity/price tokens. seedCart writes the same string directly, so a test
 * can start with a cart already in place. rows, row and buy wait on conditions passed to await,
 * because lists and dialogs fill in only after clicks. buy taps a grid row's buy button, can pick
 * the first size on the sheet that opens, and then taps add.
 */
package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priremex.palgb.activitys.*;
import com.priremex.palgb.models.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Add to cart (J7) and the cart (J8). */
public class CartTest extends AppTest {

    /**
     * Lambdas may only capture effectively final locals, so the found list is handed out through a
     * one-cell array. The condition holds once the activity has a view with this id.
     */
    static RecyclerView rows(Activity a, int id) {
        RecyclerView[] rv = new RecyclerView[1];
        await("list " + id, () -> (rv[0] = a.findViewById(id)) != null);
        return rv[0];
    }

    /**
     * Unlike BrandTabsTest.row this does not scroll: it waits for a holder at position i. So i
     * must already be among the laid-out rows, since nothing here brings it into view.
     */
    static View row(RecyclerView rv, int i) {
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        await("row " + i, () -> (h[0] = rv.findViewHolderForAdapterPosition(i)) != null);
        return h[0].itemView;
    }

    static void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. "data" is the file the tests read the cart, the city and the
     * "no Cart" marker from.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("data", 0);
    }

    /** A cart stored as the app does: (product id, price) pairs, size 42. */
    static CartReques seedCart(int... idPrice) {
        ArrayList<CartReques.OrderItem> items = new ArrayList<>();
        // Reads the varargs as alternating id and price, each item with size 42 and quantity 1.
        // For example, seedCart(1, 4500000, 5, 5200000) stores two items: product 1 at 4500000 and
        // product 5 at 5200000. An odd count throws ArrayIndexOutOfBoundsException on the missing
        // price.
        for (int i = 0; i < idPrice.length; i += 2) items.add(new CartReques.OrderItem(idPrice[i], "42", 1, idPrice[i + 1], "p.jpg", "item"));
        CartReques cart = new CartReques("AD-UB22", "پست", "notes", items, List.of(new CartReques.Addres(null, "آزادی", "0", "1234567890", "تهران")), "", "mobile");
        // commit, unlike apply, writes synchronously, so an activity built right after reads the
        // seeded cart.
        prefs().edit().putString("Cart", new Gson().toJson(cart)).commit();
        return cart;
    }

    /**
     * Gives the stored items in stored order as space-separated tokens, for example
     * "1/42/1/4500000 5/42/1/5200000".
     */
    static String items() {
        return new Gson().fromJson(prefs().getString("Cart", ""), CartReques.class).getOrderItems().stream()
                .map(o -> o.getProductId() + "/" + o.getSize() + "/" + o.getQuantity() + "/" + o.getPrice()).collect(Collectors.joining(" "));
    }

    static String badge(Activity home) {
        return ((TextView) home.findViewById(R.id.txtCardCount)).getText().toString();
    }

    /**
     * Returns the sheet so a caller can tap add again or check that it is still showing. With pick
     * false no size is chosen, which is how the tests reach the size toast or the login screen.
     */
    static Dialog buy(RecyclerView grid, int r, boolean pick) {
        row(grid, r).findViewById(R.id.buy).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View size = row(sheet.findViewById(R.id.recycler), 0);
        if (pick) size.findViewById(R.id.tvSize).performClick();
        sheet.findViewById(R.id.add).performClick();
        return sheet;
    }

    @Test
    public void productPageThenTwoGridRowsFillTheCartAndBadge() {
        login();
        ActivityController<HomeActivity> home = home(null);
        HomeActivity h = home.get();
        h.findViewById(R.id.imgSearch).performClick();
        RecyclerView grid = rows(h, R.id.rvAdidasy);
        row(grid, 0).performClick();
        // Home is paused while the product page is in front, so the later resume acts as coming
        // back to it and shows the new badge count.
        home.pause();
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, nextStarted()).setup().get();
        // Picks the second size row on the product page; the stored item shows up as size 42 in
        // the expected string below.
        row(rows(show, R.id.rvsize), 1).findViewById(R.id.tvSize).performClick();
        show.findViewById(R.id.add_to_cart).performClick();
        giveAddress("خیابان آزادی ۱۲", "تهران ");  // a space typed after the city is not kept
        assertEquals("تهران", prefs().getString("city", null));
        home.resume();
        assertEquals("1", badge(h));

        // The first grid product is added again through its sheet, this time with the sheet's
        // first size. So the cart holds product 1 twice, with two sizes.
        row(grid, 0).findViewById(R.id.buy).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        home.pause().resume();  // the grid draws its rows again while the first row's sheet is open
        row(sheet.findViewById(R.id.recycler), 0).findViewById(R.id.tvSize).performClick();
        sheet.findViewById(R.id.add).performClick();
        buy(grid, 1, true);
        assertEquals("3", badge(h));
        // Three items in the order added: from the product page (size 42), from the first grid
        // row's sheet (size 41), and from the second grid row (product 2, size 37).
        assertEquals("1/42/1/4500000 1/41/1/4500000 2/37/1/3500000", items());

        // once an order has taken the stored cart, the next cart holds only the address given for it
        for (String street : List.of("خیابان انقلاب ۵", "خیابان آزادی ۱۲")) {
            // "no Cart" is what the stored cart becomes once it is emptied or sent. So each pass
            // starts as right after an order, and the address form follows the first item added.
            prefs().edit().putString("Cart", "no Cart").commit();
            buy(grid, 1, true);
            giveAddress(street, "تهران");
        }
        CartReques cart = new Gson().fromJson(prefs().getString("Cart", ""), CartReques.class);
        // Only the second pass's street survives, since the first pass's cart was replaced by the
        // marker before it.
        assertEquals(List.of("خیابان آزادی ۱۲"), cart.getAddress().stream().map(CartReques.Addres::getAddress).collect(Collectors.toList()));
    }

    /**
     * Fills the latest dialog, which must be the address form, and accepts it. The postal code is
     * the same ten digits every time.
     */
    static void giveAddress(String street, String city) {
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.address)).setText(street);
        ((EditText) address.findViewById(R.id.city)).setText(city);
        ((EditText) address.findViewById(R.id.postalcode)).setText("1234567890");
        address.findViewById(R.id.accept_for_cart).performClick();
    }

    @Test
    public void sizeSheetAsksForLoginThenForASize() {
        HomeActivity home = home(null).get();
        home.findViewById(R.id.imgSearch).performClick();
        RecyclerView grid = rows(home, R.id.rvAdidasy);
        Dialog sheet = buy(grid, 0, false);
        // Without a login, tapping add opens the login screen instead of adding.
        assertStarted(LoginActivity.class);
        login();
        // The same sheet, now logged in but still without a size, answers with the size toast
        // rather than adding.
        sheet.findViewById(R.id.add).performClick();
        assertEquals("سایز خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        // a pick on one product's sheet does not stand for the next product's
        buy(grid, 0, true);
        assertTrue(buy(grid, 1, false).isShowing());
        assertEquals("سایز خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessoryJoinsTheCartTabWhichDeletesOneThenEmpties() {
        login();
        seedCart(1, 4500000, 5, 5200000);
        ActivityController<HomeActivity> controller = home(null);
        HomeActivity home = controller.get();
        home.findViewById(R.id.imgSearch).performClick();
        rows(home, R.id.rvAdidasy);
        ((TabLayout) home.findViewById(R.id.tabLayoutCategory)).getTabAt(17).select();
        buy(rows(home, R.id.rvAccessories), 0, true);
        // The accessory is stored with its own free-size label where the other items have a
        // numeric size.
        assertEquals("1/42/1/4500000 5/42/1/5200000 6/فری سایز/1/1500000", items());

        home.findViewById(R.id.imgCard).performClick();
        // Deleting the first row removes product 1, and the badge goes from 3 to 2.
        row(rows(home, R.id.rvCartList), 0).findViewById(R.id.ImgDelete_Cart).performClick();
        assertEquals("2", badge(home));
        assertEquals("5/42/1/5200000 6/فری سایز/1/1500000", items());
        home.findViewById(R.id.DeleteCartf).performClick();
        // Emptying the whole cart needs the confirm dialog; afterwards the stored value is the
        // marker and the badge is blank.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("no Cart", prefs().getString("Cart", ""));
        assertEquals("", badge(home));

        // filled again on another screen: back here, the cart tab shows it and can send it
        seedCart(1, 4500000);
        // pause and resume make the cart tab read the stored cart again. The list, the send button
        // and the empty view must then match the one seeded item.
        controller.pause().resume();
        assertEquals(1, rows(home, R.id.rvCartList).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSendCartf).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rvCartList).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rlNoCard).getVisibility());
    }

    @Test
    public void cartListSendsTheOrderAndOpensOrders() {
        Register user = login();
        seedCart(1, 4500000, 5, 5200000);
        CartListActivity list = Robolectric.buildActivity(CartListActivity.class).setup().get();
        assertEquals(2, rows(list, R.id.rvCartList).getAdapter().getItemCount());
        list.findViewById(R.id.btnSendCart).performClick();
        assertStarted(OrdersActivity.class);
        assertEquals("no Cart", prefs().getString("Cart", ""));
        // The sent order reaches the server as unpaid, queried with the bearer token from login.
        assertEquals("unpaid", APIInterface.Factory.create().getAllOrders("Bearer " + user.getApiToken()).blockingFirst().get(0).getStatus());
    }
}
