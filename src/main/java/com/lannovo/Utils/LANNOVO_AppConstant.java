package com.lannovo.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LANNOVO_AppConstant {
    /**
     * Starts the service of the intent in the foreground on O and later, as a plain started
     * service before.
     */
    public static void startServices(Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
