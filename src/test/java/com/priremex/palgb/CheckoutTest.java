/*
 * Runs checkout against the stub shop. Orders are created either through the app's screens or
 * directly through APIInterface with a login token. ShopStub.setStatus changes an order's status
 * to drive what the app does on its next resume. coupon types a code and waits until the pay
 * button's total matches, so each call also waits for the server's answer. persian formats a day
 * with ICU's Persian calendar and is the reference for both the orders list and CalendarTool.
 */
package com.priremex.palgb;

import static com.priremex.palgb.CartTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priremex.palgb.activitys.*;
import com.priremex.palgb.app.CalendarTool;
import com.priremex.palgb.models.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Checkout (J9): coupon, order, payment page, return and return link; orders (J10) and their Persian dates. */
public class CheckoutTest extends AppTest {

    private static List<AllOrdersModel> orders(Register user) {
        // Uses the same API the app uses and blocks until its first emission.
        return APIInterface.Factory.create().getAllOrders("Bearer " + user.getApiToken()).blockingFirst();
    }

    private static void coupon(Activity pay, String code, String total) {
        ((EditText) pay.findViewById(R.id.etGetCopen)).setText(code);
        pay.findViewById(R.id.btnGetCopen).performClick();
        TextView pays = pay.findViewById(R.id.btnPay);
        await("the total " + total, () -> pays.getText().toString().trim().equals("پرداخت " + total + " تومان"));
    }

    @Test
    public void couponPaymentReturnAndLinkOpenTheOrders() {
        Register user = login();
        // An earlier order is sent directly, so after paying the user has two orders.
        APIInterface.Factory.create().sendCart("Bearer " + user.getApiToken(), seedCart(5, 5200000)).blockingFirst();
        seedCart(1, 4500000, 11, 4800000);
        HomeActivity home = home(null).get();
        home.findViewById(R.id.imgCard).performClick();
        rows(home, R.id.rvCartList);
        home.findViewById(R.id.btnSendCartf).performClick();
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, nextStarted()).setup();
        PayActivity pay = controller.get();
        row(rows(pay, R.id.rvCartListPay), 1);
        // Products 1 and 11 total 4,500,000 + 4,800,000 = 9,300,000, and OFF50 brings that to
        // 8,800,000. A rejected code restores the full total, and OFF50 applied again gives
        // 8,800,000 once more.
        coupon(pay, "OFF50", "8,800,000");
        coupon(pay, "NOPE", "9,300,000");
        coupon(pay, "OFF50", "8,800,000");
        pay.findViewById(R.id.btnPay).performClick();
        // The pay button starts an intent whose data is the payment page URL.
        String page = nextStarted().getDataString();
        assertEquals(2, orders(user).size());
        // The first listed order is taken as the one just placed.
        int id = orders(user).get(0).getId();
        assertEquals("https://store.example/panel/paymeli/" + id + "/500000/1", page);  // the bank picked (Melli, the first)

        // Resuming while the order is still unpaid must set a new adapter, that is, reload the
        // cart list.
        Object shown = rows(pay, R.id.rvCartListPay).getAdapter();
        controller.pause().resume();
        await("the unpaid cart again", () -> rows(pay, R.id.rvCartListPay).getAdapter() != shown);
        // Once the stub marks the order paid, the next resume opens the orders and replaces the
        // stored cart with the marker.
        ShopStub.setStatus(id, "paid");
        controller.pause().resume();
        assertStarted(OrdersActivity.class);
        assertEquals("no Cart", prefs().getString("Cart", ""));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/panel/pay/" + id + "/success"));
        // The manifest must route this payment-return link to HomeActivity, which then opens the
        // orders.
        assertEquals(HomeActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        assertStarted(OrdersActivity.class);
    }

    /** By ICU's Persian calendar. */
    private static String persian(LocalDate day, String lang) {
        // The calendar=persian locale keyword makes ICU use the Persian calendar. The pattern
        // y/M/d has no zero padding.
        SimpleDateFormat f = new SimpleDateFormat("y/M/d", new ULocale(lang + "@calendar=persian"));
        f.setTimeZone(TimeZone.GMT_ZONE);
        // The epoch day times 86,400,000 ms is that day's midnight UTC. Formatting in GMT keeps it
        // on the same day whatever the default time zone is.
        return f.format(new Date(day.toEpochDay() * 86400000L));
    }

    @Test
    public void listsNumberStatusDateAndItemCount() {
        CartResponse order = APIInterface.Factory.create().sendCart("Bearer " + login().getApiToken(), seedCart(1, 4500000, 5, 5200000)).blockingFirst();
        ShopStub.setStatus(order.getId(), "paid");
        View row = row(rows(Robolectric.buildActivity(OrdersActivity.class).setup().get(), R.id.recycle), 0);
        // The row's texts in order: order number, paid status, creation date in Persian (from the
        // first ten characters, yyyy-MM-dd, of createdAt), and item count 2.
        assertEquals(Arrays.asList(order.getNumber(), "پرداخت شده", persian(LocalDate.parse(order.getCreatedAt().substring(0, 10)), "fa"), "2"), texts(row));
        assertEquals(Color.parseColor("#00FF00"), ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
    }

    @Test
    public void loggedOutGoesToLoginAndNoOrdersSaysSo() {
        Robolectric.buildActivity(OrdersActivity.class).setup();
        assertStarted(LoginActivity.class);
        login();
        Robolectric.buildActivity(OrdersActivity.class).setup();
        // Waits for the empty-list toast, since the orders arrive after the activity is set up.
        await("the empty-list toast", () -> "سفارشی ثبت نشده است".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void calendarToolAgreesWithIcuFrom1979To2040() {
        // Covers every day from 1979-01-01 to 2039-12-31. A fresh CalendarTool each day keeps one
        // day's state from carrying into the next, and the English-locale ICU format is compared
        // with getIranianDate.
        for (LocalDate d = LocalDate.of(1979, 1, 1); d.getYear() < 2040; d = d.plusDays(1)) {
            CalendarTool tool = new CalendarTool();
            tool.setGregorianDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
            assertEquals(d.toString(), persian(d, "en"), tool.getIranianDate());
        }
    }
}
