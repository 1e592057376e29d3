/*
 * Receives system broadcasts for installed and removed packages, phone state changes and boot
 * completion. Package events keep a database of launchable apps in step with the device: added
 * apps are stored with status 1, removed ones are deleted. Phone state and boot events turn the
 * ringing state into a callState flag. That flag is sent to the lighting service as
 * ACTION_IN_COMING_CALL, but only while the "enable" preference is on. A new database helper and
 * preference object are built for each broadcast.
 */
package com.lannovo.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lannovo.Helper.LANNOVO_DatabaseHelper;
import com.lannovo.Model.LANNOVO_PackagesModel;
import com.lannovo.Utils.LANNOVO_AppConstant;
import com.lannovo.Utils.LANNOVO_AppPrefrences;

public class LANNOVO_GalaxyNotificationReceiver extends BroadcastReceiver {

    LANNOVO_DatabaseHelper databaseHelper;
    LANNOVO_AppPrefrences appPrefrences;

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent == null || intent.getAction() == null) {
            return;
        }

        String intentAction = intent.getAction();
        databaseHelper = new LANNOVO_DatabaseHelper(context);
        appPrefrences = new LANNOVO_AppPrefrences(context);

        switch (intentAction) {
            case Intent.ACTION_PACKAGE_ADDED:
                onPackageAdded(context, intent);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                onPackageRemoved(context, intent);
                break;

            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
            case Intent.ACTION_BOOT_COMPLETED:
                // On boot there is no telephony state extra, so extra is null. It does not equal
                // the ringing state, so callState is cleared.
                String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.i("onCallStateChanged",
                        "onCallStateChanged: " +extra);
                try {
                    // Any state other than ringing, or none as at boot, clears callState. Ringing
                    // sets it only when both the edge switch and the call switch are on. Otherwise
                    // the previous value is sent.
                    if (!TelephonyManager.EXTRA_STATE_RINGING.equals(extra)) {
                        callState = false;
                    } else if (appPrefrences.edge_switch_enable() && appPrefrences.edge_switch_enableCall()) {
                        callState = true;
                    }
                    changeToolService(context, callState);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * An instance field that starts false, read when deciding what to send to the service.
     */
    boolean callState = false;

    private void changeToolService(Context context, boolean callState) {
        // Reads the boolean "enable" from the private preference file of the same name. When it is
        // missing or false, no intent is sent.
        SharedPreferences pref = context.getSharedPreferences("enable", Context.MODE_PRIVATE);
        boolean enableState = pref.getBoolean("enable", false);
        if (enableState) {
            Intent inCallService = new Intent(context, LANNOVO_GalaxyLightingService.class);
            inCallService.setAction("ACTION_IN_COMING_CALL");


            // In the service a false extra removes the edge view and adds a new one. True updates
            // the view that is already attached.
            inCallService.putExtra("ACTION_IN_COMING_CALL", callState);
            LANNOVO_AppConstant.startServices(inCallService, context);
        }
    }


    private void onPackageRemoved(Context context, Intent intent) {
        String pkg = intent.getData().getEncodedSchemeSpecificPart();
        Log.i("onCallStateChanged",

                "onPackageRemoved: " + pkg);
        // This app's own package is never stored. A negative id means the package is not in the
        // database. An update, flagged as replacing, keeps the stored entry and its status.
        if (!pkg.equalsIgnoreCase(context.getPackageName()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            int removeId = databaseHelper.findId(pkg);
            if (removeId >= 0)
                databaseHelper.deletePackage(removeId);
        }

    }

    private void onPackageAdded(Context context, Intent intent) {
        String packageStr = intent.getData().getEncodedSchemeSpecificPart();

        Log.i("onCallStateChanged", "onPackageAdded: " + packageStr);
        if (!packageStr.equalsIgnoreCase(context.getPackageName())) {
            // An app is stored only if it is not already in the database and has a launcher
            // intent, so apps with no launcher entry are skipped. If the package vanishes before
            // its info is read, NameNotFoundException is caught and nothing is inserted.
            if (databaseHelper.findPackageName(packageStr) == null && context.getPackageManager().getLaunchIntentForPackage(packageStr) != null) {
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageStr, 0);
                    LANNOVO_PackagesModel packages = new LANNOVO_PackagesModel();
                    packages.packageName = appInfo.packageName;
                    packages.appName = appInfo.loadLabel(context.getPackageManager()).toString();
                    // New apps are stored with status 1.
                    packages.status = 1;
                    databaseHelper.insertPackage(packages);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


            }
        }


    }


}
