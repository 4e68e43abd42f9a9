package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priremex.palgb.activitys.CartListActivity;
import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.activitys.LoginActivity;
import com.priremex.palgb.activitys.OrdersActivity;
import com.priremex.palgb.activitys.ShowActivity;
import com.priremex.palgb.models.AllOrdersModel;
import com.priremex.palgb.models.CartReques;
import com.priremex.palgb.models.Register;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Add to cart (J7) and the cart (J8), on a screen tall enough to show a few rows. */
@Config(qualifiers = "h1200dp")
public class CartTest extends AppTest {

    /** A list under root with at least n rows laid out. */
    static RecyclerView rows(View root, int id, int n) {
        RecyclerView[] rv = new RecyclerView[1];
        await(n + " rows", () -> (rv[0] = root.findViewById(id)) != null && rv[0].getChildCount() >= n);
        return rv[0];
    }

    static RecyclerView rows(Activity a, int id, int n) {
        return rows(a.getWindow().getDecorView(), id, n);
    }

    static View row(RecyclerView rv, int i) {
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        await("row " + i, () -> (h[0] = rv.findViewHolderForAdapterPosition(i)) != null);
        return h[0].itemView;
    }

    static String badge(Activity home) {
        return ((TextView) home.findViewById(R.id.txtCardCount)).getText().toString();
    }

    /** Stores a cart as the app does: product id and size pairs, at the catalogue price. */
    static CartReques seedCart(Object... idSizePrice) {
        ArrayList<CartReques.OrderItem> items = new ArrayList<>();
        for (int i = 0; i < idSizePrice.length; i += 3)
            items.add(new CartReques.OrderItem((Integer) idSizePrice[i], (String) idSizePrice[i + 1], 1,
                    (Integer) idSizePrice[i + 2], "products/p.jpg", "item " + idSizePrice[i]));
        CartReques cart = new CartReques("AD-UB22", "پست جمهوری اسلامی ایران", "notes", items,
                List.of(new CartReques.Addres(null, "خیابان آزادی", "0", "1234567890", "تهران")), "", "mobile");
        prefs().edit().putString("Cart", new Gson().toJson(cart)).commit();
        return cart;
    }

    static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Picks the size at index i in a size grid, then presses add. */
    static void pickSizeAndAdd(Dialog sheet, int i) {
        row(rows(sheet.findViewById(android.R.id.content), R.id.recycler, i + 1), i).findViewById(R.id.tvSize).performClick();
        sheet.findViewById(R.id.add).performClick();
    }

    @Test
    public void productPageThenTwoGridRowsFillTheCartAndBadge() throws Exception {
        login();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.imgSearch).performClick();
        RecyclerView grid = rows(home.get(), R.id.rvAdidasy, 2);

        row(grid, 0).performClick();
        home.pause();
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, nextStarted()).setup().get();
        row(rows(show, R.id.rvsize, 2), 1).findViewById(R.id.tvSize).performClick();
        show.findViewById(R.id.add_to_cart).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.address)).setText("خیابان آزادی ۱۲");
        ((EditText) address.findViewById(R.id.city)).setText("تهران");
        ((EditText) address.findViewById(R.id.postalcode)).setText("1234567890");
        address.findViewById(R.id.accept_for_cart).performClick();
        assertTrue(show.isFinishing());
        home.resume();
        assertEquals("1", badge(home.get()));

        for (int r = 0; r < 2; r++) {
            row(grid, r).findViewById(R.id.buy).performClick();
            pickSizeAndAdd(ShadowDialog.getLatestDialog(), 0);
        }
        assertEquals("3", badge(home.get()));
        JSONObject cart = new JSONObject(prefs().getString("Cart", ""));
        assertEquals("تهران", cart.getJSONArray("address").getJSONObject(0).getString("city"));
        JSONArray items = cart.getJSONArray("order_items");
        assertEquals("1/42/1/4500000 1/41/1/4500000 2/37/1/3500000", describe(items));

        home.get().findViewById(R.id.imgCard).performClick();
        List<String> shown = texts(rows(home.get(), R.id.rvCartList, 3));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("سایز: 42", "سایز: 37", "قیمت: 3,500,000 تومان")));
    }

    static String describe(JSONArray items) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            b.append(i > 0 ? " " : "").append(o.getInt("product_id")).append('/').append(o.getString("size")).append('/')
                    .append(o.getInt("quantity")).append('/').append(o.getInt("price"));
        }
        return b.toString();
    }

    @Test
    public void sizeSheetAsksForLoginThenForASize() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imgSearch).performClick();
        RecyclerView grid = rows(home, R.id.rvAdidasy, 1);
        row(grid, 0).findViewById(R.id.buy).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        rows(sheet.findViewById(android.R.id.content), R.id.recycler, 1);
        sheet.findViewById(R.id.add).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        sheet.findViewById(R.id.add).performClick();
        assertEquals("سایز خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("no Cart", prefs().getString("Cart", "no Cart"));
    }

    @Test
    public void accessoriesGridAppendsQuantityOneAtThePrice() throws Exception {
        login();
        seedCart(1, "42", 4500000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imgSearch).performClick();
        TabLayout[] tabs = new TabLayout[1];
        await("the category tabs", () -> (tabs[0] = home.findViewById(R.id.tabLayoutCategory)) != null);
        tabs[0].getTabAt(17).select();
        row(rows(home, R.id.rvAccessories, 1), 0).findViewById(R.id.buy).performClick();
        pickSizeAndAdd(ShadowDialog.getLatestDialog(), 0);
        JSONArray items = new JSONObject(prefs().getString("Cart", "")).getJSONArray("order_items");
        assertEquals("1/42/1/4500000 6/فری سایز/1/1500000", describe(items));
    }

    @Test
    public void cartTabDeletesOneThenEmptiesAfterConfirm() {
        seedCart(1, "42", 4500000, 5, "38", 5200000, 11, "43", 4800000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("3", badge(home));
        home.findViewById(R.id.imgCard).performClick();
        RecyclerView list = rows(home, R.id.rvCartList, 3);
        row(list, 0).findViewById(R.id.ImgDelete_Cart).performClick();
        await("two rows", () -> list.getChildCount() == 2);
        assertEquals("2", badge(home));
        assertEquals(2, new Gson().fromJson(prefs().getString("Cart", ""), CartReques.class).getOrderItems().size());

        home.findViewById(R.id.DeleteCartf).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("no Cart", prefs().getString("Cart", ""));
        assertEquals("", badge(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlNoCard).getVisibility());
    }

    @Test
    public void cartListSendsTheOrderAndOpensOrders() {
        Register user = login();
        seedCart(1, "42", 4500000, 5, "38", 5200000, 11, "43", 4800000);
        CartListActivity list = Robolectric.buildActivity(CartListActivity.class).setup().get();
        row(rows(list, R.id.rvCartList, 3), 2).findViewById(R.id.ImgDelete_Cart).performClick();
        list.findViewById(R.id.btnSendCart).performClick();
        assertEquals(OrdersActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("no Cart", prefs().getString("Cart", ""));
        List<AllOrdersModel> orders = APIInterface.Factory.create().getAllOrders("Bearer " + user.getApiToken()).blockingFirst();
        assertEquals(1, orders.size());
        assertEquals("unpaid", orders.get(0).getStatus());
    }

    @Test
    public void cartListEmptiesAfterConfirm() {
        seedCart(1, "42", 4500000);
        CartListActivity list = Robolectric.buildActivity(CartListActivity.class).setup().get();
        list.findViewById(R.id.DeleteCart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("no Cart", prefs().getString("Cart", ""));
        assertTrue(list.isFinishing());
    }
}
