/*
 * Robolectric tests of the app's start screen. `launch` finds the launcher activity through the
 * package manager's launch intent and builds it. Online, the launcher must start HomeActivity and
 * finish, and Home must then show the first brand's rows. Offline, it shows a dialog whose retry
 * button relaunches it and whose exit button finishes it.
 */
package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.priremex.palgb.activitys.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start (J1): the launcher activity loads the first page, then Home shows the first brand's rows. Also the README's start example. */
public class StartApp extends AppTest {

    @SuppressWarnings("unchecked")
    private static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher class is loaded by name from the manifest's launch intent, so the test
        // follows whatever activity the manifest declares.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void splashOpensHomeWithTheBrandRows() throws Exception {
        Activity splash = launch();
        // Prints the screen's class and texts to the test output.
        System.out.println("screen: " + splash.getClass().getSimpleName() + " " + texts(splash));
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        await("the Adidas rows", () -> texts(home).contains("تازه ترین محصولات آدیداس در فروشگاه"));
        System.out.println("screen: " + home.getClass().getSimpleName() + " " + texts(home));
    }

    @Test
    public void offlineSplashOffersExitAndRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the launcher is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.retry).performClick();
        // Retry starts the same launcher class again and finishes the current one.
        assertEquals(splash.getClass().getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Still offline, a fresh launch shows the dialog again; this time exit is pressed.
        Activity again = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(again.isFinishing());
    }
}
