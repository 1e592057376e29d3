package com.lannovo.edgelightingroundedcornerandwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannovo.wallpaperset.MainSettingsActivity;

/**
 * Launcher activity. Records whether the app was installed from the Play Store, which gates the
 * ad banner of the settings screen, then opens that screen.
 */
public class LANNOVO_Splash extends Activity {
    public static boolean isFromPlayStore;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isFromPlayStore = "com.android.vending".equals(
                getPackageManager().getInstallerPackageName(getPackageName()));
        startActivity(new Intent(this, MainSettingsActivity.class));
        finish();
    }
}
