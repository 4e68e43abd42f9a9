/*
 * Robolectric tests for MainActivity's drawer menu and its feed list. The drawer test builds the
 * expected group names from the `country` array in the `dishes.json` asset. It then clicks each of
 * the 13 groups through `tap`, which reports the screen or URI each click starts. The feed test
 * reads every adapter row through `row` and clicks two of them. Each click is followed straight
 * away by a read of the next started intent, so every result belongs to the click just made.
 */
package com.priremex.palgb;

import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.priremex.palgb.activitys.*;
import com.priremex.palgb.dialogs.AboutUsDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

/** J16: MainActivity's drawer opens the screens its groups name; its feed lists the first page and opens a product or a query list. */
public class MainScreenTest extends AppTest {

    /**
     * Turns the group index into a flat list position and clicks the view shown there. The child
     * index subtracts the first visible position because `getChildAt` counts only views on screen.
     * The result is null when nothing started, the data string for an intent without a component,
     * or the class name cut after its last dot, e.g. `com.priremex.palgb.activitys.LoginActivity`
     * becomes `LoginActivity`.
     */
    private static String tap(ExpandableListView menu, int group) {
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, menu.getItemIdAtPosition(flat));
        // Runs queued main-thread work so that what the click posts has happened before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf((Application) app()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /**
     * Scrolls first so the position is laid out; `findViewHolderForAdapterPosition` gives null for
     * a row that is not bound, and the dereference would then throw.
     */
    private static View row(RecyclerView feed, int position) {
        feed.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void drawerListsTheGroupsAndEachOpensItsScreen() throws Exception {
        // These four activities must be marked exported in the manifest.
        for (Class<?> unstarted : new Class<?>[]{MainActivity.class, MenActivity.class, WomenActivity.class, ClothActivity.class})
            assertTrue("nothing starts it: exported", app().getPackageManager().getActivityInfo(new ComponentName(app(), unstarted), 0).exported);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        ExpandableListView menu = main.findViewById(R.id.ev_menu);
        // The expected drawer names come from the asset itself, so the test follows whatever
        // groups the asset lists.
        JSONArray groups = new JSONObject(new String(app().getAssets().open("dishes.json").readAllBytes(), UTF_8)).getJSONArray("country");
        List<String> names = new ArrayList<>();
        for (int g = 0; g < groups.length(); g++) names.add(groups.getJSONObject(g).getString("name"));
        await("the drawer", () -> texts(menu).equals(names));
        // Registers a handler for the geo VIEW intent in the shadow package manager, as an
        // installed maps app would.
        ResolveInfo maps = new ResolveInfo(); // a maps app on the phone
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = maps.activityInfo.name = "maps";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:34.778103,48.511852")), maps);
        List<String> opened = new ArrayList<>();
        // One tap per group, in order, so entry `g` of the list is what group `g` opened.
        for (int group = 0; group < 13; group++) opened.add(tap(menu, group));
        // Groups 2 to 4 start nothing because they expand in place, and group 11 shows a dialog.
        // Group 12 starts an implicit intent, so its data string is recorded.
        assertEquals(Arrays.asList("NewProductActivity", "ProductActivity", null, null, null, "RestockActivity", "DiscountActivity",
                "OrdersActivity", "WishListActivity", "BarcodeActivity", "LoginActivity", null, "geo:34.778103,48.511852"), opened);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutUsDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("groups 2-4 open in place", texts(menu).containsAll(Arrays.asList("کفش مردانه", "کفش زنانه", "لباس ورزشی", "اکسسوری")));
        // Once logged in, the same group 10 that opened LoginActivity opens UserActivity.
        login();
        assertEquals("UserActivity", tap(menu, 10));
    }

    @Test
    public void feedListsTheFirstPageRowsAndOpensTheProductOrTheQueryList() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.rvMain);
        await("the feed", () -> feed.getAdapter() != null);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) rows.add(texts(row(feed, i)));
        // There are 19 item rows plus one footer, so the last index is 19.
        assertEquals(20, rows.size()); // the catalogue's 19 first-page rows of type "1", then the footer
        assertEquals(Arrays.asList("Adidas"), rows.get(0));
        assertEquals(Arrays.asList("پیشنهاد ویژه"), rows.get(17));
        assertEquals(Arrays.asList("02100000001", "08100000002", "info@shop.example"), rows.get(19));
        // Row 0 opens the query list and row 2 opens a product page; both intents are checked
        // together below.
        row(feed, 0).performClick(); // query "by=Adidas"
        Intent query = nextStarted();
        row(feed, 2).performClick(); // query "id=1"
        Intent product = nextStarted();
        assertEquals(QueryActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("by=Adidas", query.getStringExtra("query"));
        assertEquals(ShowActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1", product.getStringExtra("id"));
    }
}
