/*
 * Drives the About screen under Robolectric. It clicks each info link and checks the view intent
 * for its page, then clicks the orders entry. It then opens the support dialog and checks its
 * dial, social, mail and close actions. nextStarted takes started intents in the order the clicks
 * made them, so each click is checked before the next one.
 */
package com.priremex.palgb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.priremex.palgb.activitys.AboutActivity;
import com.priremex.palgb.activitys.OrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About and support (J13): the info links, the orders link and the contact dialog. */
public class AboutTest extends AppTest {

    /**
     * Compares the action and data URI of the next started activity; each call consumes one
     * started intent.
     */
    private static void assertOpens(String action, String uri) {
        Intent i = nextStarted();
        assertEquals(action, i.getAction());
        assertEquals(uri, i.getDataString());
    }

    @Test
    public void aboutLinksAndSupportItemsStartTheirIntents() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // links and pages are parallel arrays, so entry i of one must match entry i of the other.
        // Each expected URL is the shop base plus the path and a trailing slash.
        int[] links = {R.id.txtAsl, R.id.txtBestPrice, R.id.txtSizeGuid, R.id.txt24saat, R.id.txtReject,
                R.id.txtAboutPriremex, R.id.txtWebRule, R.id.txtExpress, R.id.txtFAQ};
        String[] pages = {"info/original", "info/price", "info/size", "info/support24", "info/return",
                "info/aboutus", "info/low", "info/express", "help/faq"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            assertOpens(Intent.ACTION_VIEW, "http://shop.example/" + pages[i] + "/");
        }
        about.findViewById(R.id.txtOrders).performClick();
        // The orders entry starts an explicit intent, so the check is on the component class
        // rather than on an action.
        assertEquals(OrdersActivity.class.getName(), nextStarted().getComponent().getClassName());

        about.findViewById(R.id.txtSupport).performClick();
        // The support dialog is taken as the latest dialog shown, so it must be read right after
        // the click that opens it.
        Dialog support = ShadowDialog.getLatestDialog();
        support.findViewById(R.id.tel1).performClick();
        assertOpens(Intent.ACTION_DIAL, "tel:02100000001");
        support.findViewById(R.id.tel2).performClick();
        assertOpens(Intent.ACTION_DIAL, "tel:08100000002");
        // The same pairing as links and pages: the order of these ids must match the order of the
        // URLs below.
        int[] social = {R.id.telegram, R.id.instagram, R.id.whatsapp, R.id.facebook, R.id.twitter, R.id.pintrest, R.id.aparat};
        String[] urls = {"https://t.me/exampleshop", "https://instagram.com/example.shop", "https://wa.me/10000000000",
                "https://facebook.com/exampleshop", "https://twitter.com/exampleshop",
                "https://www.pinterest.co.uk/exampleshop/", "https://www.aparat.com/exampleshop"};
        for (int i = 0; i < social.length; i++) {
            support.findViewById(social[i]).performClick();
            assertOpens(Intent.ACTION_VIEW, urls[i]);
        }
        support.findViewById(R.id.email2).performClick();
        // Email goes through a chooser, so the send intent is found in the chooser's EXTRA_INTENT,
        // and its recipients come back as a string array.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // nothing resolves, so the next dial click takes the no-dialer path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // as on a tablet with no dialer
        support.findViewById(R.id.tel2).performClick();
        // The expected text must match the activity's toast string exactly.
        assertEquals("هیچ برنامه تماسی یافت نشد", ShadowToast.getTextOfLatestToast());
        support.findViewById(R.id.close).performClick();
        // The close button dismisses the dialog.
        assertFalse(support.isShowing());
    }
}
