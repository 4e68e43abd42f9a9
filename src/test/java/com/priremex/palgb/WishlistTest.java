/*
 * Robolectric tests of the wishlist, reusing ProductPageTest's helpers to reach product pages and
 * the category grid. Each check of a heart click reads the wishlist back from the server through
 * `wished`, so it tests stored state and not just the screen. The tests cover the heart on a
 * product page and on a grid row, the wishlist tab and WishListActivity with its delete button,
 * and a heart clicked while logged out.
 */
package com.priremex.palgb;

import static com.priremex.palgb.ProductPageTest.adidasGrid;
import static com.priremex.palgb.ProductPageTest.open;
import static com.priremex.palgb.ProductPageTest.product;
import static com.priremex.palgb.ProductPageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ImageView;

import com.priremex.palgb.activitys.LoginActivity;
import com.priremex.palgb.activitys.ShowActivity;
import com.priremex.palgb.activitys.WishListActivity;
import com.priremex.palgb.models.Register;
import com.priremex.palgb.models.WishListGet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

/** The wishlist (J6): the heart adds and removes, the wishlist tab and WishListActivity list and delete. */
public class WishlistTest extends AppTest {

    /** The product ids in the user's wishlist on the server. */
    static List<String> wished(Register user) {
        // Calls the API directly with the user's token as a Bearer header and takes the first
        // emission, blocking until it arrives. It then keeps only the product ids, in the server's
        // order.
        return APIInterface.Factory.create().getWishlist("Bearer " + user.getApiToken()).blockingFirst()
                .stream().map(WishListGet::getProduct_id).collect(Collectors.toList());
    }

    static boolean shows(ImageView heart, int drawable) {
        // Compares the drawable's constant state with that of the given resource, so it tells
        // which icon is set rather than comparing drawable objects.
        return heart.getDrawable().getConstantState() == AppCompatResources.getDrawable(heart.getContext(), drawable).getConstantState();
    }

    @Test
    public void heartAddsThenTheListsShowAndDeleteIt() {
        Register user = login();
        Activity show = product("4");
        show.findViewById(R.id.fab).performClick();
        // After one heart click on product 4, the server list is exactly `["4"]`.
        await("the wish on the server", () -> wished(user).equals(List.of("4")));

        Activity home = ProductPageTest.home();
        home.findViewById(R.id.imgWishList).performClick();
        await("the wishlist tab", () -> texts(home).contains("Nike Air Zoom Pegasus 39"));

        Activity list = Robolectric.buildActivity(WishListActivity.class).setup().get();
        await("the wishlist screen", () -> texts(list).contains("Nike Air Zoom Pegasus 39"));
        // Both the original and the discounted price of product 4 are listed.
        assertTrue(texts(list).containsAll(List.of("4,200,000 تومان", "3,600,000 تومان")));
        row(list.getWindow().getDecorView(), "Nike Air Zoom Pegasus 39").findViewById(R.id.Button_Delete).performClick();
        await("the row to go", () -> !texts(list).contains("Nike Air Zoom Pegasus 39"));
        // Deleting the row also empties the server's list.
        assertTrue(wished(user).isEmpty());
    }

    @Test
    public void gridHeartTogglesAndAWishedProductOpensWithAFilledHeart() {
        Register user = login();
        Activity home = adidasGrid();
        View heart = row(home.getWindow().getDecorView(), "Adidas Ultraboost 22").findViewById(R.id.like);
        // Three clicks of the same heart add, remove and add again, so product 1 ends up wished.
        heart.performClick();
        await("the wish on the server", () -> wished(user).equals(List.of("1")));
        heart.performClick();
        await("the wish to go", () -> wished(user).isEmpty());
        heart.performClick();
        await("the wish on the server", () -> wished(user).equals(List.of("1")));

        row(home.getWindow().getDecorView(), "Adidas Ultraboost 22").performClick();
        Activity show = open(ShowActivity.class, nextStarted());
        ImageView fab = show.findViewById(R.id.fab);
        // A product already wished opens with the filled heart. Clicking it removes the wish and
        // shows the empty heart.
        await("the page with a filled heart", () -> show.findViewById(R.id.detail).isShown() && shows(fab, R.drawable.ic_liked));
        fab.performClick();
        await("the wish to go", () -> wished(user).isEmpty());
        assertTrue(shows(fab, R.drawable.ic_like));
    }

    @Test
    public void loggedOutHeartAsksForLoginAndAnEmptyWishlistSaysSo() {
        // With no user logged in, the heart starts LoginActivity.
        product("4").findViewById(R.id.fab).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        Activity home = ProductPageTest.home();
        home.findViewById(R.id.imgWishList).performClick();
        // With no wishes, the tab shows its empty view.
        await("the empty view", () -> home.findViewById(R.id.rlNoWishList).isShown());
    }
}
