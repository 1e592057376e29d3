/*
 * Robolectric tests for the package and phone-state receivers. The package tests fake installed
 * apps through the shadow package manager and deliver broadcasts by hand to the single receiver
 * the manifest resolves. They then read the packages table directly or through the store helper.
 * The call test sends phone-state broadcasts through the context and reads the services started in
 * reply.
 */
package com.lannovo.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lannovo.Helper.LANNOVO_DatabaseHelper;
import com.lannovo.Model.LANNOVO_PackagesModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LANNOVO_GalaxyNotificationReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uses the same helper class and database name as the receiver, so rows the receiver stores
     * can be seen here.
     */
    private final LANNOVO_DatabaseHelper store = new LANNOVO_DatabaseHelper(context);

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Runs the main looper until idle, so the registered receiver has handled the broadcast
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric registers manifest receivers without their data schemes, so a package broadcast
     * goes, as the system sends it, to the receiver that the manifest resolves for it.
     */
    private void packageBroadcast(String action, String packageName) throws Exception {
        packageBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
    }

    private void packageBroadcast(Intent intent) throws Exception {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match; its class is built by reflection through the
        // no-argument constructor and called directly.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(context, intent);
    }

    private void install(String packageName, boolean withLauncher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is the package name itself, so no resource lookup is needed to read it.
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        if (withLauncher) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packageName;
            launcher.activityInfo.name = packageName + ".Main";
            // Only packages given a launcher activity resolve for MAIN with the LAUNCHER category,
            // which is what separates the game from the service package below.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
        }
    }

    private long stored(String packageName) {
        // Counts matching rows rather than testing for presence, so a duplicate insert shows up as
        // 2.
        return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "packages", "package_name = ?",
                new String[]{packageName});
    }

    @Test
    public void installedLauncherAppIsStoredOnce() throws Exception {
        install("com.example.game", true);
        install("com.example.service", false);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        // The same add is sent twice, to check that the second add does not store a second row.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.service");
        // The app's own package is added too and must not be stored.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, context.getPackageName());

        assertEquals(1, stored("com.example.game"));
        // A launcher app stored by the receiver gets status 1.
        assertEquals(1, DatabaseUtils.longForQuery(store.getReadableDatabase(),
                "SELECT status FROM packages WHERE package_name = ?", new String[]{"com.example.game"}));
        assertEquals(0, stored("com.example.service"));
        assertEquals(0, stored(context.getPackageName()));
    }

    @Test
    public void removedAppIsDeleted() throws Exception {
        install("com.example.game", true);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertEquals(-1, store.findId("com.example.game"));
        assertNull(store.findPackageName("com.example.game"));
    }

    @Test
    public void updatedAppKeepsItsStoredStatus() throws Exception {
        install("com.example.game", true);
        LANNOVO_PackagesModel game = new LANNOVO_PackagesModel();
        game.packageName = "com.example.game";
        game.appName = "Game";
        // Inserted directly with status left at its default of 0, so a status of 1 afterwards
        // would show the row had been replaced.
        store.insertPackage(game);
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            packageBroadcast(new Intent(action, Uri.fromParts("package", "com.example.game", null))
                    .putExtra(Intent.EXTRA_REPLACING, true));
        }
        assertEquals(0, DatabaseUtils.longForQuery(store.getReadableDatabase(),
                "SELECT status FROM packages WHERE package_name = ?", new String[]{"com.example.game"}));
    }

    @Test
    public void callStateIsForwardedOnlyWhenEnabled() {
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putBoolean("edge_switch_enable", true).putBoolean("edge_switch_enableCall", true).commit();
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        broadcast(ringing);
        // Both edge switches are on, yet no service is started until the separate preferences file
        // named enable holds true.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        context.getSharedPreferences("enable", 0).edit().putBoolean("enable", true).commit();
        broadcast(ringing);
        // Ringing starts the service with action ACTION_IN_COMING_CALL and an extra of the same
        // name set to true.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_IN_COMING_CALL", started.getAction());
        assertTrue(started.getBooleanExtra("ACTION_IN_COMING_CALL", false));

        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Going idle starts the service again with that extra false; the default of true makes a
        // missing extra fail the check.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getBooleanExtra("ACTION_IN_COMING_CALL", true));
    }
}
