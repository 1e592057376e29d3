/*
 * Runs a foreground service that draws two overlay windows above other apps: an edge lighting view
 * that plays an animation around the screen edges, and a layout with rounded screen corners. Other
 * components send it actions through intents. onStartCommand switches on the action, reads the
 * current preferences and adds, updates or removes one of the overlays. Both overlays are sized to
 * the physical screen by getScreenSize and shifted by the navigation bar height when
 * isDisplayRotated reports a 270° rotation. The service stops itself only when both the edge
 * switch and the rounded corner switch are off.
 */
package com.lannovo.Services;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.core.app.NotificationCompat;

import com.lannovo.EdgeLightingEffect.LANNOVO_EdgeLightingView;
import com.lannovo.Utils.LANNOVO_AppPrefrences;
import com.lannovo.edgelightingroundedcornerandwallpaper.LANNOVO_RoundedCornerLayout;
import com.lannovo.edgelightingroundedcornerandwallpaper.R;

public class LANNOVO_GalaxyLightingService extends Service {

    LANNOVO_AppPrefrences appPrefrences;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;
    NotificationManager mNotificationManager;
    /**
     * The channel id is used once when the channel is created. NOTIFICATION_ID is shared by
     * startForeground and both cancel calls, so all three must keep the same value.
     */
    String CHANNEL_ID = "my_channel";
    int NOTIFICATION_ID = 999;
    int REQUESTCODE = 101;
    CharSequence name = "Channel name";

    private Context context;

    private final String TAG = getClass().getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Fade used when an edge animation finishes, from full to 10% alpha. Its 300 ms duration, 50
     * ms start offset and fill-after are set in onCreate and set again on each start command.
     */
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
    ValueAnimator valueAnimator;
    /**
     * Shared by every edge lighting view built in addEdgeLightingView. When the animation ends it
     * starts the fade and then detaches the view, which clears edgeLightingViewAdded so the next
     * setEdgeLightingView builds a new view.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (alphaAnimation != null) {
                if (edgeLightingView != null) edgeLightingView.startAnimation(alphaAnimation);
            }
            removeEdgeLightingView();
            super.onAnimationEnd(animation);
        }
    };

    LANNOVO_EdgeLightingView edgeLightingView;
    /**
     * True only while edgeLightingView is attached to the window manager. It decides whether
     * setEdgeLightingView updates the live view or builds a new one.
     */
    boolean edgeLightingViewAdded = false;

    LANNOVO_RoundedCornerLayout roundedCornerLayout;
    WindowManager wm;
    /**
     * One params object shared by both overlays. createRoundedCornerParams and
     * createEdgeLightingParams each replace it, so updateRoundedCornerLayout reuses whichever
     * params were built last.
     */
    WindowManager.LayoutParams layoutParams;
    LayoutInflater layoutInflater;


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        appPrefrences = new LANNOVO_AppPrefrences(context);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartOffset(50);
        alphaAnimation.setFillAfter(true);

        // Before Android O no channel is created and startForeground is never called. On O and
        // later the minimum-importance channel must exist before the notification that names it is
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            Log.i("onCreate", "onCreate: sssss");

            startForeground(NOTIFICATION_ID, notification);

        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each command rebuilds the preferences, system services and a new 0-to-1 value animator.
        // Views built after this point get the new animator, while a view already attached keeps
        // the one it was built with.
        context = this;
        appPrefrences = new LANNOVO_AppPrefrences(context);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartOffset(50);
        alphaAnimation.setFillAfter(true);
        Log.i("onStartCommand", "onStartCommand: ");
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_IN_COMING_NOTIFICATION":
                    // With LOCK_SCREEN_OPEN true the current view is detached first, so
                    // setEdgeLightingView always adds a fresh view instead of updating the old
                    // one.
                    if (intent.getBooleanExtra("LOCK_SCREEN_OPEN", false))
                        removeEdgeLightingView();
                    setEdgeLightingView(true);
                    break;

                case "ACTION_IN_COMING_CALL":
                    // The extra carries the ringing state sent by the receiver. False detaches the
                    // view so a new one is added. True on an attached view calls
                    // updateEdgeLighting(true) on that view.
                    if (!intent.getBooleanExtra("ACTION_IN_COMING_CALL", false))
                        removeEdgeLightingView();
                    setEdgeLightingView(true);
                    break;


                case "ACTION_CHANGE_EDGE_TOOLS":

                    // Turning the edge switch off detaches the view. stopService then ends the
                    // service only if the rounded corner switch is off too.
                    if (!appPrefrences.edge_switch_enable()) {
                        removeEdgeLightingView();
                        stopService();
                    } else {
                        setEdgeLightingView(false);
                    }
                    break;

                case "ACTION_SET_ROUNDED_VIEW":


                    Log.i("roundedCornerLayout", "onStartCommand: " + appPrefrences.round_corner_switch_enable());
                    if (!appPrefrences.round_corner_switch_enable()) {
                        removeRoundedCornerLayout();
                        stopService();
                    } else {
                        // With the switch on, the rounded corner layout is rebuilt from scratch,
                        // not updated in place.
                        initAfterCapturedLayout();
                    }
                    break;

                case "ACTION_SET_ROUNDED_RADIOUS":
                    Log.i("roundedCornerLayout", "onStartCommand: " + appPrefrences.round_corner_switch_enable());
                    // The radius, opacity and colour actions change nothing unless the corner
                    // switch is on and a layout exists. So they only take effect after
                    // ACTION_SET_ROUNDED_VIEW has added the layout.
                    if (appPrefrences.round_corner_switch_enable()) {
                        if (roundedCornerLayout != null) {
                            roundedCornerLayout.setCornerRadius(appPrefrences.key_radius_round());
                            updateRoundedCornerLayout();
                        }
                    }
                    break;

                case "ACTION_SET_ROUNDED_COLOR_OPECITY":
                    if (appPrefrences.round_corner_switch_enable()) {
                        if (roundedCornerLayout != null) {
                            // A layout with no background gets one from the screen colour first,
                            // so getBackground is non-null before its alpha is set.
                            if (roundedCornerLayout.getBackground() == null)
                                roundedCornerLayout.setBackgroundColor(appPrefrences.key_color_screen_round());
                            roundedCornerLayout.getBackground().setAlpha(appPrefrences.key_opacity_screen_round());
                            updateRoundedCornerLayout();
                        }
                    }
                    break;

                case "ACTION_SET_ROUNDED_OPECITY":
                    if (appPrefrences.round_corner_switch_enable()) {
                        if (roundedCornerLayout != null) {
                            roundedCornerLayout.setOpacity(appPrefrences.key_opacity_round());
                            updateRoundedCornerLayout();
                        }
                    }
                    break;

                case "ACTION_SET_ROUNDED_COLOR1":
                    if (appPrefrences.round_corner_switch_enable()) {
                        if (roundedCornerLayout != null) {
                            roundedCornerLayout.setColor(appPrefrences.key_color_round());
                            updateRoundedCornerLayout();
                        }
                    }
                    break;

                case "ACTION_SET_ROUNDED_COLOR2":
                    if (appPrefrences.round_corner_switch_enable()) {
                        // Unlike ACTION_SET_ROUNDED_COLOR_OPECITY, this action never creates a
                        // background. A layout without one is left unchanged.
                        if (roundedCornerLayout != null && roundedCornerLayout.getBackground() != null) {
                            roundedCornerLayout.setBackgroundColor(appPrefrences.key_color_screen_round());
                            roundedCornerLayout.getBackground().setAlpha(appPrefrences.key_opacity_screen_round());
                            updateRoundedCornerLayout();

                        }
                    }
                    break;

                default:
                    // This action is recognised by its hash code only; it re-creates the edge lighting view
                    if (action.hashCode() == 2055532950) {
                        if (appPrefrences.edge_switch_enable()) {
                            removeEdgeLightingView();
                            Log.e("ffff", "removeEdgeLighting fail " + edgeLightingViewAdded);
                            // The handler is built on the thread running onStartCommand. The view
                            // is added again 100 ms after removal, with isOn false.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setEdgeLightingView(false);
                                }
                            }, 100);
                        }
                    }
                    break;
            }
        }

        // The start mode returned is the default one of Service; no mode is chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the foreground notification on O and later; the overlay views are not detached
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mNotificationManager.cancel(NOTIFICATION_ID);
            stopForeground(true);
        }
    }

    /**
     * Does nothing below Android O, or while either switch is still on. Otherwise it detaches the
     * foreground notification, cancels it by id and stops the service.
     */
    private void stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (appPrefrences.round_corner_switch_enable() == false && appPrefrences.edge_switch_enable() == false) {
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }

                stopForeground(Service.STOP_FOREGROUND_DETACH);
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(NOTIFICATION_ID);

                }

                stopSelf();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The edge params are rebuilt from the new rotation rather than resized.
        // createEdgeLightingParams stores them in the shared layoutParams field, so the width and
        // height set next land on that same object.
        updateRoundedCornerLayout();
        int[] screenSize = getScreenSize(context);

        if (edgeLightingViewAdded && edgeLightingView != null && wm != null) {
            WindowManager.LayoutParams updatedParameters = createEdgeLightingParams();
            layoutParams.width = screenSize[0];
            layoutParams.height = screenSize[1];
            if (isDisplayRotated(context)) {
                updatedParameters.x = getNavigationBarHeight(context);
            } else {
                updatedParameters.x = 0;
            }
            wm.updateViewLayout(edgeLightingView, updatedParameters);
        }
    }

    /**
     * Refreshes the rounded corner layout and fits its window to the current screen.
     */
    private void updateRoundedCornerLayout() {
        // If the layout was never added, or has been removed and set to null, nothing happens.
        // When no params exist yet, fresh ones are built, which already carry the screen size and
        // offset. Otherwise the existing params are resized; for example, turning a 1080×2400
        // screen into landscape gives 2400×1080.
        if (roundedCornerLayout != null && wm != null) {
            roundedCornerLayout.invalidate();
            if (layoutParams == null) {
                layoutParams = createRoundedCornerParams();
            } else {
                int[] arrScreen = getScreenSize(context);
                layoutParams.width = arrScreen[0];
                layoutParams.height = arrScreen[1];
                if (isDisplayRotated(context)) {
                    layoutParams.x = getNavigationBarHeight(context);
                } else {
                    layoutParams.x = 0;
                }
            }

            wm.updateViewLayout(roundedCornerLayout, layoutParams);
        }
    }

    /**
     * Requires the window manager, a context and, from Android M on, the overlay permission. The
     * params it builds also become the shared layoutParams.
     */
    private void initAfterCapturedLayout() {
        if (wm != null && context != null && checkDrawOverlay()) {
            Log.e("ffff", "initAfterCapturedLayout: ");
            // Each call replaces the shown layout with a new one built from the current radius,
            // colour and opacity preferences. Without the overlay permission nothing is added.
            removeRoundedCornerLayout();
            roundedCornerLayout = new LANNOVO_RoundedCornerLayout(context, appPrefrences.key_radius_round(), appPrefrences.key_color_round(), appPrefrences.key_opacity_round());
            WindowManager.LayoutParams params = createRoundedCornerParams();
            wm.addView(roundedCornerLayout, params);

        }
    }

    /**
     * isOn is passed either to the live view or to the constructor of a new one. Which path is
     * taken depends only on edgeLightingViewAdded.
     */
    private void setEdgeLightingView(boolean isOn) {
        if (edgeLightingViewAdded) {

            edgeLightingView.updateEdgeLighting(isOn);
        } else {
            Log.e("callll", "callll");
            addEdgeLightingView(isOn);
        }
    }

    private boolean checkDrawOverlay() {
        // Below Android M the overlay permission is granted at install, so the check passes
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private void addEdgeLightingView(boolean isOn) {
        if (wm != null && context != null) {

            Log.i("onConfigurationChanged", "setEdgeLightingView: ");


            // Each call builds a new view, which replaces the reference to any earlier one. The
            // new view shares the service's listener and current value animator.
            edgeLightingView = new LANNOVO_EdgeLightingView(context, animatorListener, valueAnimator, isOn);

            try {
                wm.addView(edgeLightingView, createEdgeLightingParams());
                edgeLightingViewAdded = true;
            } catch (Exception e) {
                edgeLightingViewAdded = false;

            }

        }
    }

    private void removeEdgeLightingView() {
        if (edgeLightingViewAdded && edgeLightingView != null && wm != null) {
            try {

                wm.removeView(edgeLightingView);
                edgeLightingView.setVisibility(View.GONE);
                edgeLightingView = null;
                edgeLightingViewAdded = false;
            } catch (Exception e) {
                // When removal throws, the view counts as still attached and the reference is
                // kept, so a later call can retry the removal.
                edgeLightingViewAdded = true;

                e.printStackTrace();
            }
        }
    }

    private void removeRoundedCornerLayout() {
        Log.e("removeEdgeLighting", "removeEdgeLighting fail " + roundedCornerLayout);
        if (roundedCornerLayout != null && wm != null) {
            try {

                wm.removeView(roundedCornerLayout);
                // The reference is cleared only after a successful removal. After a failure the
                // layout stays referenced and the update actions keep applying to it.
                roundedCornerLayout = null;

            } catch (Exception e) {
                Log.e(TAG, "removeEdgeLighting fail " + e.toString());
            }
        }
    }


    /**
     * Create params of rounded corner layout.
     *
     * @return {@link WindowManager.LayoutParams}
     */
    private WindowManager.LayoutParams createRoundedCornerParams() {
        // The MATCH_PARENT sizes are replaced below by the physical screen size. The flags keep
        // the overlay from taking touch or focus, and let it show above the lock screen.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (isDisplayRotated(context)) {

            // When rotated to 270°, the window is moved right by the navigation bar height.
            // Otherwise x keeps its default of 0.
            layoutParams.x = getNavigationBarHeight(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_OVERLAY on O and later, since apps
            // there must use it for overlays.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        int[] arrScreen = getScreenSize(context);
        layoutParams.width = arrScreen[0];
        layoutParams.height = arrScreen[1];
        return layoutParams;
    }

    /**
     * Create the layout params when showing the edge lighting effect
     *
     * @return {@link WindowManager.LayoutParams}
     */
    private WindowManager.LayoutParams createEdgeLightingParams() {
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (isDisplayRotated(context)) {

            layoutParams.x = getNavigationBarHeight(context);
        }



        // Only below Android O, and only while the keyguard is locked, is the edge window given
        // TYPE_SYSTEM_ERROR. That check queries the app's own package name.
        if (isPackageInstalled(context.getPackageName(), context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {

            if (isKeyguardLocked(context)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        }
        int[] arrScreen = getScreenSize(context);
        layoutParams.width = arrScreen[0];
        layoutParams.height = arrScreen[1];

        return layoutParams;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any exception from the lookup, not only a missing package, yields false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whether the keyguard is showing, i.e. whether the lock screen is on.
     */
    public static boolean isKeyguardLocked(Context mContext) {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        // Uses the older inKeyguardRestrictedInputMode query; the keyguard manager is not
        // null-checked.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static int[] getScreenSize(Context context) {
        int[] arrScreen = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int realWidth;
        int realHeight;

        // From API 17 the real size includes the system bars, while API 13–16 gives the usable
        // area only. The pair follows the current rotation: a 1080×2400 phone held in landscape
        // yields [2400, 1080].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                realWidth = size.x;
                realHeight = size.y;
            } else {
                display.getSize(size);
                realWidth = size.x;
                realHeight = size.y;
            }
        } else {
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }
        arrScreen[0] = realWidth;
        arrScreen[1] = realHeight;

        return arrScreen;
    }

    public static boolean isDisplayRotated(Context context) {
        Resources resources = context.getResources();
        // True only when the system shows a navigation bar, the API is above 24 and the rotation
        // is exactly 270°. A 90° rotation returns false.
        if (hasNavigationBar(resources) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) {
                return true;
            }
        }
        return false;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Returns 0 when the platform dimension is missing (id 0) or when no navigation bar is
        // configured.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && hasNavigationBar(resources)) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private static boolean hasNavigationBar(Resources resources) {
        // getIdentifier returns 0 for a missing resource, so devices without this flag count as
        // having no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }



}
