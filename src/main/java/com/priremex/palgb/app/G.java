package com.priremex.palgb.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.priremex.palgb.models.FirstPageMainItem;

import java.util.ArrayList;
import java.util.List;

/** The application: state that the screens share, set up once at start. */
public class G extends Application {

    public static Context context;
    public static AppCompatActivity Activity;
    public static SharedPreferences preferences;
    public static int cardCount;
    public static int width;
    public static List<FirstPageMainItem> FirstPageMainItem = new ArrayList<>();
    /** The version this build is, and the one before it that the server still accepts. */
    public static String version = "";
    public static String versionpre = "1.0";
    /** true: updates go through the Bazaar store; false: the APK is downloaded from the site. */
    public static boolean Bazar = false;
    public static String PACKAGE_NAME = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        PACKAGE_NAME = getPackageName();
        try {
            version = getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Groups the whole part of a number by thousands ("1250000" gives "1,250,000"); other text gives "" and null throws the
     *  NullPointerException that the rows catch as "no discount". */
    public static String getDecimalFormattedString(String value) {
        if (!value.matches("\\d+(\\.\\d+)?")) return "";
        int dot = value.indexOf('.');
        String whole = dot < 0 ? value : value.substring(0, dot);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) out.append(',');
            out.append(whole.charAt(i));
        }
        return dot < 0 ? out.toString() : out.append(value.substring(dot)).toString();
    }
}
