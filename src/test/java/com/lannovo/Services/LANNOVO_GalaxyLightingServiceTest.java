/*
 * Robolectric tests that drive the lighting service with action intents. They check the overlay
 * windows the service adds through the shadow window manager, the pixels and layout params of
 * those windows, and whether the service stops itself. Each test writes settings straight into the
 * package-named preferences file before sending an action. The paused choreographer keeps
 * animations still until a test advances the main looper clock.
 */
package com.lannovo.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.lannovo.EdgeLightingEffect.LANNOVO_EdgeLightingView;
import com.lannovo.edgelightingroundedcornerandwallpaper.LANNOVO_RoundedCornerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LANNOVO_GalaxyLightingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), 0);
    private ServiceController<LANNOVO_GalaxyLightingService> controller;

    @Before
    public void createService() {
        // Frames, and so the lighting animation, advance only as the clock does.
        ShadowChoreographer.setPaused(true);
        // Overlay permission is granted up front; the last corner test revokes it to check that no
        // layout is added without it.
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildService(LANNOVO_GalaxyLightingService.class).create();
    }

    private void send(String action, String extra, boolean value) {
        // The start id is 1 and the flags 0 on every call; the 100 ms of looper time afterwards
        // lets posted work and first frames run before the test looks.
        controller.withIntent(new Intent(action).putExtra(extra, value)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void send(String action) {
        send(action, "none", false);
    }

    private <T extends View> List<T> windows(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // Each view added to the window manager and not yet removed is matched against the type,
        // so windows(View.class) returns all of them.
        return wm.getViews().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private LANNOVO_RoundedCornerLayout corners() {
        List<LANNOVO_RoundedCornerLayout> layouts = windows(LANNOVO_RoundedCornerLayout.class);
        // Fails unless exactly one corner layout is showing, so a duplicate add is caught as well.
        assertEquals(1, layouts.size());
        return layouts.get(0);
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view into a fresh ARGB bitmap of its own size and reads one pixel; the view
        // must already be laid out at a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void showCorners(int radius, int color, int opacity) {
        preferences.edit().putBoolean("round_corner_switch_enable", true).putInt("key_radius_round", radius)
                .putInt("key_color_round", color).putInt("key_opacity_round", opacity).commit();
        send("ACTION_SET_ROUNDED_VIEW");
    }

    @Test
    public void foregroundNotificationIsOngoing() {
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The ongoing flag keeps the foreground notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void notificationLightsEdgeUntilItsAnimationEnds() {
        send("ACTION_IN_COMING_NOTIFICATION");
        LANNOVO_EdgeLightingView first = windows(LANNOVO_EdgeLightingView.class).get(0);
        // A second notification replaces the first view instead of adding another: one window
        // remains, and it is a new object.
        send("ACTION_IN_COMING_NOTIFICATION", "LOCK_SCREEN_OPEN", true);
        List<LANNOVO_EdgeLightingView> views = windows(LANNOVO_EdgeLightingView.class);
        assertEquals(1, views.size());
        assertNotSame(first, views.get(0));

        // At the default speed of 10 one turn lasts 20000 / 10 = 2000 ms, so three seconds is past
        // the animation's end, and the view must be gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(windows(LANNOVO_EdgeLightingView.class).isEmpty());
    }

    @Test
    public void ringingCallLightsEdge() {
        send("ACTION_IN_COMING_CALL", "ACTION_IN_COMING_CALL", true);
        assertEquals(1, windows(LANNOVO_EdgeLightingView.class).size());
    }

    @Test
    public void edgeSwitchAddsUnlitViewAndOffStopsService() {
        preferences.edit().putBoolean("edge_switch_enable", true).commit();
        send("ACTION_CHANGE_EDGE_TOOLS");
        // The view must still be there after five seconds: it is added unlit, so its animator is
        // not started and never ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, windows(LANNOVO_EdgeLightingView.class).size());

        preferences.edit().putBoolean("edge_switch_enable", false).commit();
        send("ACTION_CHANGE_EDGE_TOOLS");
        assertTrue(windows(LANNOVO_EdgeLightingView.class).isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void cornerSwitchAddsSavedLayoutAndOffRemovesIt() {
        showCorners(100, Color.RED, 255);
        send("ACTION_SET_ROUNDED_VIEW");
        LANNOVO_RoundedCornerLayout layout = corners();
        // With a 100-pixel radius, point (5,5) lies outside the corner's quarter circle and is
        // painted red; the centre lies inside the rounded rect and stays clear.
        assertEquals(Color.RED, pixel(layout, 5, 5));
        assertEquals(Color.TRANSPARENT, pixel(layout, layout.getWidth() / 2, layout.getHeight() / 2));

        preferences.edit().putBoolean("round_corner_switch_enable", false).putBoolean("edge_switch_enable", true).commit();
        send("ACTION_SET_ROUNDED_VIEW");
        assertTrue(windows(LANNOVO_RoundedCornerLayout.class).isEmpty());
        // The edge switch is still on here, so removing the corners must not stop the service.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(false);
        showCorners(100, Color.RED, 255);
        assertTrue(windows(LANNOVO_RoundedCornerLayout.class).isEmpty());
    }

    @Test
    public void cornerRadiusOpacityAndColourReachShownLayout() {
        showCorners(100, Color.RED, 255);
        preferences.edit().putInt("key_radius_round", 10).commit();
        send("ACTION_SET_ROUNDED_RADIOUS");
        // At radius 10, point (15,15) is inside the rounded rect and clear; at radius 100 it would
        // lie about 120 px from the arc centre (100,100), outside the circle, and be painted.
        assertEquals(Color.TRANSPARENT, pixel(corners(), 15, 15));

        preferences.edit().putInt("key_opacity_round", 0).commit();
        send("ACTION_SET_ROUNDED_OPECITY");
        assertEquals(Color.TRANSPARENT, pixel(corners(), 1, 1));

        preferences.edit().putInt("key_opacity_round", 255).putInt("key_color_round", Color.GREEN).commit();
        send("ACTION_SET_ROUNDED_OPECITY");
        send("ACTION_SET_ROUNDED_COLOR1");
        assertEquals(Color.GREEN, pixel(corners(), 1, 1));
    }

    @Test
    public void screenTintIsSetAndColour2RecoloursOnlyExistingTint() {
        showCorners(100, Color.RED, 255);
        preferences.edit().putInt("key_color_screen_round", Color.BLUE).putInt("key_opacity_screen_round", 128).commit();
        send("ACTION_SET_ROUNDED_COLOR2");
        // COLOR2 sets no background while there is none; it only recolours a tint that already
        // exists.
        assertNull(corners().getBackground());

        send("ACTION_SET_ROUNDED_COLOR_OPECITY");
        ColorDrawable tint = (ColorDrawable) corners().getBackground();
        // Only the RGB parts are compared, because the drawable's alpha holds the opacity, which
        // is checked next with a tolerance of 1.
        assertEquals(Color.BLUE & 0xFFFFFF, tint.getColor() & 0xFFFFFF);
        assertEquals(128, tint.getAlpha(), 1);

        preferences.edit().putInt("key_color_screen_round", Color.YELLOW).commit();
        send("ACTION_SET_ROUNDED_COLOR2");
        assertEquals(Color.YELLOW & 0xFFFFFF, ((ColorDrawable) corners().getBackground()).getColor() & 0xFFFFFF);
    }

    @Test
    public void configurationChangeResizesWindowsToRealScreen() {
        preferences.edit().putBoolean("edge_switch_enable", true).commit();
        send("ACTION_CHANGE_EDGE_TOOLS");
        showCorners(100, Color.RED, 255);
        RuntimeEnvironment.setQualifiers("w500dp-h900dp-mdpi");
        // At mdpi, w500dp-h900dp is 500x900 pixels; the service is handed the new configuration
        // directly.
        controller.get().onConfigurationChanged(context.getResources().getConfiguration());

        List<View> windows = windows(View.class);
        // Exactly two windows, the edge view and the corner layout, and each must be resized to
        // the full screen.
        assertEquals(2, windows.size());
        for (View window : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            assertEquals(500, params.width);
            assertEquals(900, params.height);
        }
    }
}
