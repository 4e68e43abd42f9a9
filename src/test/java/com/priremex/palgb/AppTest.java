package com.priremex.palgb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.models.Register;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-in server runs, and the main looper is driven while waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        ShopStub.start();
    }

    /** A device creates the manifest's content providers when the app starts; Robolectric only on request. Picasso needs its own. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Home as a user finds it before going on: its brand tabs shown, see brandsShown. */
    public static ActivityController<HomeActivity> home(Intent intent) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        brandsShown(home.get());
        return home;
    }

    /**
     * Waits until the brand tabs just put on Home have their rows: the second tab's, and the first tab's set
     * again by its 200 ms timer (or 1.5 s gone). A reply that comes after the user leaves the tabs finds no view.
     */
    public static void brandsShown(Activity home) {
        long start = System.currentTimeMillis();
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView rows = BrandTabsTest.page(pager, 0).findViewById(R.id.rvAdidas), second = BrandTabsTest.page(pager, 1).findViewById(R.id.rvAdidas);
        RecyclerView.Adapter<?>[] first = {rows.getAdapter()};
        await("the brands' rows", () -> {
            if (first[0] == null) first[0] = rows.getAdapter();
            return first[0] != null && (rows.getAdapter() != first[0] || System.currentTimeMillis() > start + 1500) && second.getAdapter() != null;
        });
    }

    /** Runs steps left to run on; what the app's requests throw meanwhile (on a device, each ends the app). */
    public static List<Throwable> crashesWhile(Runnable steps) {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            steps.run();
            long end = System.currentTimeMillis() + 1000;
            await("the replies and timers", () -> System.currentTimeMillis() > end);
        } finally {
            RxJavaPlugins.reset();
        }
        return crashes;
    }

    /** Registers a new user at the server and stores it as LoginActivity does; returns the server's reply. */
    public static Register login() {
        String email = "user" + System.nanoTime() + "@mail.example";
        Register user = APIInterface.Factory.create().register("Sara", email, "secret123", "09120000000").blockingFirst();
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("name", user.getName()).putString("email", user.getEmail()).putString("phone", user.getPhone())
                .putString("api_token", user.getApiToken()).putString("id", String.valueOf(user.getId())).apply();
        return user;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity started by the app, waiting for it. */
    public static Intent nextStarted() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        await("an activity to start", () -> (found[0] = shadow.getNextStartedActivity()) != null);
        return found[0];
    }

    /** The texts the user can see under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
