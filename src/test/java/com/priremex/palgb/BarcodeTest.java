package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.priremex.palgb.activitys.BarcodeActivity;
import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.activitys.ShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Barcode (J14): the category tab's barcode icon opens the scanner; a scanned catalogue code opens that product. */
public class BarcodeTest extends AppTest {

    @Test
    public void scannedCodeOpensItsProduct() {
        Activity home = home(null).get();
        home.findViewById(R.id.imgSearch).performClick();
        await("the category tab", () -> home.findViewById(R.id.imgBarcode) != null);
        home.findViewById(R.id.imgBarcode).performClick();
        Intent scan = nextStarted();
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());

        BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class, scan).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(11111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(scanner).getContentView() instanceof ZXingScannerView);

        // The camera is a device: the scanner hands the activity what it decoded (Nike Air Zoom Pegasus 39's code).
        scanner.handleResult(new Result("6260100000042", null, null, BarcodeFormat.EAN_13));
        Intent show = nextStarted();
        while (show.getComponent() == null) show = nextStarted();  // the camera permission request is a started intent too
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("4", show.getStringExtra("id"));
        assertTrue(scanner.isFinishing());
    }
}
