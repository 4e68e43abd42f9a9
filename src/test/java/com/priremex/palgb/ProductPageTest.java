/*
 * Robolectric tests of ShowActivity, the product page, fed by the shop server. Its static helpers
 * are also imported by WishlistTest. `home` and `adidasGrid` bring up Home's first rows or its
 * category grid, and `row` finds a list row by its text. `open` checks an intent's target before
 * building that screen, and `product` opens a page by id. Tests that change the catalogue through
 * `ShopStub.editProduct` put the old value back in `finally`, because the server is shared by
 * later tests.
 */
package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.activitys.ShowActivity;
import com.priremex.palgb.activitys.WebViewActivity;
import com.priremex.palgb.activitys.ZoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The product page (J5): pictures, sizes with their prices, sold-out and stopped states, description and zoom. */
public class ProductPageTest extends AppTest {

    /** The list row (a child of a RecyclerView) under root whose visible texts include text. */
    static View row(View root, String text) {
        // Depth-first search in child order. A view matches only when its parent is a RecyclerView
        // and its texts include `text`, so labels outside lists are never returned. The result is
        // the first match, or null when none is found.
        if (root.getParent() instanceof RecyclerView && texts(root).contains(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static Activity open(Class<? extends Activity> type, Intent intent) {
        // Fails here, with both class names, when a click started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home once its first brand rows are shown, as a user finds it. */
    static Activity home() {
        Activity home = home(null).get();
        await("the Adidas rows", () -> texts(home).contains("تازه ترین محصولات آدیداس در فروشگاه"));
        return home;
    }

    /** Home's category tab, showing the first grid (Adidas). */
    static Activity adidasGrid() {
        Activity home = home();
        // This click switches Home to its category tab, whose grid is then awaited.
        home.findViewById(R.id.imgSearch).performClick();
        await("the Adidas grid", () -> row(home.getWindow().getDecorView(), "Adidas Ultraboost 22") != null);
        return home;
    }

    static Activity product(String id) {
        // The id goes as a String extra under `id`, the same key a click from the main feed uses.
        Activity show = Robolectric.buildActivity(ShowActivity.class, new Intent(app(), ShowActivity.class).putExtra("id", id)).setup().get();
        await("the product", () -> show.findViewById(R.id.detail).isShown());
        return show;
    }

    static void pickSize(Activity show, String size) {
        // Clicks the size label inside the row, not the row itself.
        row(show.findViewById(R.id.rvsize), size).findViewById(R.id.tvSize).performClick();
        await("the pick", () -> true);
    }

    @Test
    public void pictureOrderWrittenWithSpacesStillOrdersThePictures() {
        // The JSON value is a quoted string. `"3, 1"` names two pictures, so the pager holds the
        // main picture plus two, which makes 3.
        ShopStub.editProduct(1, "app_picture_order", "\"3, 1\"");
        try {
            assertEquals(3, ((ViewPager) product("1").findViewById(R.id.qwe)).getAdapter().getCount());
        } finally {
            // Puts back the catalogue's `"2-1-3"`, on which the other tests' picture count of 4
            // depends.
            ShopStub.editProduct(1, "app_picture_order", "\"2-1-3\"");
        }
    }

    @Test
    public void productFromTheGridShowsPicturesSizesAndPrices() {
        Activity home = adidasGrid();
        row(home.getWindow().getDecorView(), "Adidas Ultraboost 22").performClick();
        Activity show = open(ShowActivity.class, nextStarted());
        await("the product", () -> texts(show).contains("AD-UB22"));
        assertTrue(texts(show).containsAll(List.of("Adidas Ultraboost 22", "مناسب برای آقایان", "مشکی", "موجود", "41", "44")));
        // No price is shown until a size is picked.
        assertFalse(texts(show).contains("4,500,000 تومان"));

        pickSize(show, "42");
        assertEquals("42", ((TextView) show.findViewById(R.id.DetailsSize)).getText().toString());
        assertTrue(texts(show).contains("4,500,000 تومان"));
        // Size 43 is refused with a toast, and the size already picked stays at 42.
        pickSize(show, "43");
        assertEquals("این سایز موجود نمیباشد", ShadowToast.getTextOfLatestToast());
        assertEquals("42", ((TextView) show.findViewById(R.id.DetailsSize)).getText().toString());

        // the main picture, then the pictures in app_picture_order (2-1-3): the pager holds the first two
        ViewPager pager = show.findViewById(R.id.qwe);
        // The main picture plus the three listed in `2-1-3` makes 4 pages.
        assertEquals(4, pager.getAdapter().getCount());
        Set<String> links = new HashSet<>();
        // Only the pages the pager has created are children here. Their order is not relied on,
        // which is why a Set is compared.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.image).performClick();
            links.add(nextStarted().getStringExtra("link"));
        }
        assertEquals(Set.of("products/ad-ub22.jpg", "products/ad-ub22-2.jpg"), links);
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        Activity zoom = open(ZoomActivity.class, nextStarted());
        await("the zoomed picture", () -> ((ImageView) zoom.findViewById(R.id.imgZoom)).getDrawable() != null);

        // Both the description link and the toggle open WebViewActivity; only the second is built,
        // to check its title and HTML.
        show.findViewById(R.id.Description).performClick();
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        show.findViewById(R.id.button_toggle).performClick();
        Activity web = open(WebViewActivity.class, nextStarted());
        assertEquals("Adidas Ultraboost 22", ((WebViewActivity) web).getSupportActionBar().getTitle().toString());
        // The page is the data last passed to `loadDataWithBaseURL` on the shadow WebView.
        String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h3>Adidas Ultraboost 22</h3>"));
    }

    @Test
    public void discountedSizeStrikesItsPrice() {
        Activity show = product("4");
        pickSize(show, "41");
        TextView price = show.findViewById(R.id.Price);
        assertEquals("4,200,000", price.getText().toString().trim());
        // A non-zero masked value means the strike-through flag is set on the original price.
        assertNotEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The lower, discounted price is shown beside the struck price.
        assertTrue(texts(show).contains("3,600,000 تومان"));
    }

    @Test
    public void stoppedProductSaysSoAndItsButtonGoesBack() {
        // Product 9 is marked as stopped in the catalogue. Its add-to-cart button is relabelled,
        // and clicking it finishes the page.
        Activity show = product("9");
        assertTrue(texts(show).contains("توقف تولید"));
        Button back = show.findViewById(R.id.add_to_cart);
        assertEquals("بازگشت به صفحه محصولات", back.getText().toString());
        back.performClick();
        assertTrue(show.isFinishing());
    }
}
