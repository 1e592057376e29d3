/*
 * Checks the launch path and the Play Store flag of the splash screen under Robolectric. The first
 * test starts whatever activity the manifest marks as the launcher, and expects it to hand off to
 * MainSettingsActivity and finish. The second changes the recorded installer between two splash
 * launches and expects the static flag to follow it each time.
 */
package com.lannovo.edgelightingroundedcornerandwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lannovo.wallpaperset.MainSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LANNOVO_SplashTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensSettingsScreen() throws Exception {
        // The launcher class is looked up from the manifest rather than named, so this fails if
        // launches stop going through the screen that forwards to settings.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void isFromPlayStoreFollowsInstaller() {
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        // The flag is read after a fresh splash launch each time, so it reflects the installer
        // recorded just before that launch.
        Robolectric.setupActivity(LANNOVO_Splash.class);
        assertTrue(LANNOVO_Splash.isFromPlayStore);

        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.other.store");
        Robolectric.setupActivity(LANNOVO_Splash.class);
        assertFalse(LANNOVO_Splash.isFromPlayStore);
    }
}
