package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.priremex.palgb.activitys.*;
import com.priremex.palgb.app.G;
import com.priremex.palgb.models.FirstPageMainItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.*;

/** J2: Home's brand tabs show each brand's first-page rows; text, image and video rows open their screens. */
public class BrandTabsTest extends AppTest {

    /** Home reached from the launcher (Splash loads the first page), its first tab shown and reloaded by the app's timer. */
    static ActivityController<HomeActivity> home() {
        Robolectric.buildActivity(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        return home(nextStarted());
    }

    static View page(ViewPager pager, int position) {
        Fragment[] f = {null};
        await("page " + position, () -> (f[0] = (Fragment) pager.getAdapter().instantiateItem(pager, position)).getView() != null);
        return f[0].getView();
    }

    /** A row as laid out, scrolled to (again if the list got a new adapter meanwhile). */
    static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder[] h = {null};
        await("row " + position, () -> {
            rv.scrollToPosition(position);
            return (h[0] = rv.findViewHolderForAdapterPosition(position)) != null;
        });
        return h[0].itemView;
    }

    /** What a list's rows show, once it has rows: all their texts, or (id != 0) the text of that view in each. */
    static List<String> shown(RecyclerView rv, int id) {
        await("rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (id == 0) out.addAll(texts(row(rv, i))); else out.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        return out;
    }

    private static Intent opened(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> listOf(Class<? extends Activity> screen) {
        return shown(Robolectric.buildActivity(screen, opened(screen)).setup().get().findViewById(R.id.rvSearch), R.id.name);
    }

    private static RecyclerView tab(Activity home, int i) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(i).select();
        return page(home.findViewById(R.id.viewPager), i).findViewById(R.id.rvAdidas);
    }

    /** Home opened before any first page is loaded (no Splash): the tabs ask the server themselves. */
    @Test
    public void tabsLoadingFromTheServerHideTheirSpinnerAndRepliesAfterLeavingFindNoView() {
        List<FirstPageMainItem> loaded = G.FirstPageMainItem;
        G.FirstPageMainItem = new ArrayList<>();
        try {
            Activity home = home(null).get();
            assertEquals(View.GONE, page(home.findViewById(R.id.viewPager), 0).findViewById(R.id.pbAdidas).getVisibility());
            assertEquals(List.of(), crashesWhile(() -> {  // left before the tabs' replies and the first tab's timer
                Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.imgSearch).performClick();
            }));
        } finally {
            G.FirstPageMainItem = loaded;
        }
    }

    @Test
    public void brandRowsShowAndOpenTheBrandTheProductAndTheSale() {
        Activity home = home().get();
        String[] fa = {"آدیداس", "نایک", "نیو بالانس", "رنوما", "اسیکس", "پونی", "ریباک"};
        for (int i = 6; i >= 0; i--) {
            RecyclerView rv = tab(home, i);
            shown(rv, 0);
            // scrolled through and back, each row shows only its own texts: the text row's once
            List<String> shown = shown(rv, 0);
            assertEquals(shown.toString(), 1, Collections.frequency(shown, "تازه ترین محصولات " + fa[i] + " در فروشگاه"));
            for (String w : new String[]{"محصولات " + fa[i], "حراج فصل"})
                assertTrue(shown.toString(), shown.contains(w));
        }
        // A text row opens the brand's list, with the brand as the tab names it ("New Balance")
        row(tab(home, 2), 0).findViewById(R.id.rootNewBalance).performClick();
        assertEquals(List.of("New Balance 574", "New Balance Fresh Foam 1080"), listOf(BrandsActivity.class));
        // Adidas: its image row opens the brand's list, a product's image row the product, the "all" row the sale
        RecyclerView adidas = tab(home, 0);
        row(adidas, 1).findViewById(R.id.rootAdidas).performClick();
        assertEquals(List.of("Adidas Ultraboost 22", "Adidas Superstar", "Adidas Essentials Hoodie"), listOf(BrandsActivity.class));
        row(adidas, 2).findViewById(R.id.rootAdidas).performClick();
        assertEquals("1", opened(ShowActivity.class).getStringExtra("id"));
        row(adidas, 3).findViewById(R.id.rootAdidas).performClick();
        assertEquals(List.of("Adidas Superstar", "Nike Air Zoom Pegasus 39", "Asics Gel-Kayano 29", "Pony Topstar Kids", "Reebok Classic Cap"),
                listOf(TakhfifActivity.class));
        // Nike's video row plays, pauses on its button and opens its product
        View video = row(tab(home, 1), 2);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vwNikee));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        video.findViewById(R.id.btnPlayPauseNike).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        video.findViewById(R.id.rootNikeVideo).performClick();
        assertEquals("4", opened(ShowActivity.class).getStringExtra("id"));
    }
}
