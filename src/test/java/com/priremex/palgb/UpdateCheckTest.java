package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.activitys.MainActivity;
import com.priremex.palgb.app.G;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Update check (J15): Home and Main ask `apicheck`; a version other than this build's forces the update dialog. */
public class UpdateCheckTest extends AppTest {
    @After
    public void restore() {  // G.onCreate sets the version again for each test, not this
        G.Bazar = false;
    }

    /** The server answers the catalogue's version (1.1); this build pretends to be an older one and presses download. */
    private static Activity downloadOnUpdateDialogOfOlderBuild(Class<? extends Activity> screen) {
        G.version = "0.9";
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.confirm_button).performClick();
        return activity;
    }

    /** The wait dialog is gone and the update dialog is up again, to be tried once more. */
    private static void assertUpdateDialogAgain() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) assertEquals(SweetAlertDialog.WARNING_TYPE, ((SweetAlertDialog) d).getAlerType());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The download's request, and the download then reported complete. */
    private static DownloadManager.Request downloadAndComplete() {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        await("the download's receiver", () -> true);
        return shadowOf(dm).getRequest(0);
    }

    @Test
    public void homeSendsAnOlderBuildToTheStore() {
        G.Bazar = true;
        downloadOnUpdateDialogOfOlderBuild(HomeActivity.class);
        Intent store = nextStarted();
        assertEquals("bazaar://details?id=" + app().getPackageName(), store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
        assertUpdateDialogAgain();
    }

    @Test
    public void mainOffersTheUpdateAgainWhenStorageIsRefused() {
        Activity main = downloadOnUpdateDialogOfOlderBuild(MainActivity.class);
        main.onRequestPermissionsResult(28, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("مجوز داده نشد", ShadowToast.getTextOfLatestToast());
        assertUpdateDialogAgain();
    }

    @Test
    public void homeDownloadsTheUpdateAndRefusesAFileThatIsNotThisApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadOnUpdateDialogOfOlderBuild(HomeActivity.class);
        assertEquals("http://shop.example/download", shadowOf(downloadAndComplete()).getUri().toString());
        assertEquals("فایل دانلود شده معتبر نیست", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainDownloadsTheUpdateAndInstallsItThroughTheFileProvider() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Download folder lies in external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        downloadOnUpdateDialogOfOlderBuild(MainActivity.class);
        assertEquals("https://store.example/download", shadowOf(downloadAndComplete()).getUri().toString());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.priremex.palgb.fileW/download/Store%20App.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void currentVersionShowsNothing() {
        Activity home = home(null).get();
        await("the brand rows", () -> texts(home).contains("تازه ترین محصولات آدیداس در فروشگاه"));
        long end = System.currentTimeMillis() + 2000;  // the version reply comes on its own; give it time to land
        await("a while", () -> System.currentTimeMillis() > end);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof SweetAlertDialog);
    }
}
