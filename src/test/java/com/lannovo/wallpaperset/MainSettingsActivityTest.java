/*
 * Drives MainSettingsActivity through the same route the launcher takes, then checks that its
 * sliders, colour swatches, background image picker, back button and banner slot read from and
 * write to the app's shared preferences and files. Each test opens a fresh activity with open(),
 * and persistence is checked by opening it again after a change. Native graphics mode is used so
 * that PNGs written and read back here keep real pixel sizes.
 */
package com.lannovo.wallpaperset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.lannovo.edgelightingroundedcornerandwallpaper.LANNOVO_Splash;
import com.lannovo.edgelightingroundedcornerandwallpaper.R;
import com.lannovo.extra.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSettingsActivityTest {

    /** Opens the settings screen as the launcher does. */
    private static MainSettingsActivity open() {
        // The splash runs first so the settings screen gets the exact intent the splash starts,
        // including anything the splash adds to it.
        Activity splash = Robolectric.setupActivity(LANNOVO_Splash.class);
        return Robolectric.buildActivity(MainSettingsActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static SharedPreferences preferences(Activity activity) {
        // Preferences live in a file named after the package, and every key checked below is also
        // prefixed with the package name.
        return activity.getSharedPreferences(activity.getPackageName(), 0);
    }

    private static int progress(Activity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    private static int swatch(Activity activity, int id) {
        // The swatch colour is read from its GradientDrawable background, so a swatch with another
        // background type fails here with a ClassCastException.
        return ((GradientDrawable) activity.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static Bitmap savedBackground(Activity activity) throws Exception {
        // The saved background is expected at files/bg.png; if the file is missing, readAllBytes
        // throws and the test fails.
        byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "bg.png").toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void seekBarShowsDefaultThenSavedValue() {
        MainSettingsActivity activity = open();
        // Defaults before anything is saved: speed and border size 10, lock screen border 20, both
        // corner radii 70.
        assertEquals(10, progress(activity, R.id.seekBarSpeed));
        assertEquals(10, progress(activity, R.id.seekBarBorderSize));
        assertEquals(20, progress(activity, R.id.seekBarBorderSizeLockscreen));
        assertEquals(70, progress(activity, R.id.seekBarRadiusTop));
        assertEquals(70, progress(activity, R.id.seekBarRadiusBottom));

        ((SeekBar) activity.findViewById(R.id.seekBarBorderSizeLockscreen)).setProgress(42);
        // Setting the progress alone must already store it under the ".bordersizelockscreen" key,
        // and a newly opened activity must show 42 instead of the default 20.
        assertEquals(42, preferences(activity).getInt(activity.getPackageName() + ".bordersizelockscreen", 0));
        assertEquals(42, progress(open(), R.id.seekBarBorderSizeLockscreen));
    }

    @Test
    public void pickedColourColoursThatSwatchAlone() {
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.color_3).performClick();
        // Idling the main looper lets the colour dialog show before its OK button is pressed, and
        // idling again after the click lets its posted work finish.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Accepting the dialog unchanged is expected to give Color.BLUE for swatch 3. Swatch 2
        // keeps its default green and gets no saved key, so one pick touches only its own swatch.
        assertEquals(Color.BLUE, swatch(activity, R.id.color_3));
        assertEquals(Color.GREEN, swatch(activity, R.id.color_2));
        assertEquals(Color.BLUE, preferences(activity).getInt(activity.getPackageName() + ".color.3", 0));
        assertFalse(preferences(activity).contains(activity.getPackageName() + ".color.2"));
        assertEquals(Color.BLUE, swatch(open(), R.id.color_3));
    }

    @Test
    public void pickedImageIsSavedAtScreenSizeAndCancelDisablesIt() throws Exception {
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.pickImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File image = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 2000 by 3000 image is larger than the emulated screen, so the size check below
            // shows that the saved copy is scaled to the real display size.
            Bitmap.createBitmap(2000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        Bitmap saved = savedBackground(activity);
        assertEquals(screen.x, saved.getWidth());
        assertEquals(screen.y, saved.getHeight());
        String key = activity.getPackageName();
        // A successful pick marks the image as new and turns the image on.
        assertTrue(preferences(activity).getBoolean(key + ".hasnewimage", false));
        assertTrue(preferences(activity).getBoolean(key + ".enableimage", false));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // The default of true means this passes only if a cancelled pick actually writes false,
        // not if it leaves the key absent.
        assertFalse(preferences(activity).getBoolean(key + ".enableimage", true));
    }

    @Test
    public void unreadablePickSavesNothing() throws Exception {
        MainSettingsActivity activity = open();
        File corrupt = new File(activity.getCacheDir(), "corrupt.png");
        Files.write(corrupt.toPath(), new byte[]{1, 2, 3});
        // Both a file that does not exist and a three-byte file that is not an image are delivered
        // as picks with request code 1, by calling onActivityResult directly.
        for (File picked : new File[]{new File(activity.getCacheDir(), "deleted.png"), corrupt}) {
            activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Neither bad pick may leave a background file behind or set the new-image flag.
        assertFalse(new File(activity.getFilesDir(), "bg.png").exists());
        assertFalse(preferences(activity).getBoolean(activity.getPackageName() + ".hasnewimage", false));
    }

    @Test
    public void saveBitmapKeepsSmallerBitmapSize() throws Exception {
        MainSettingsActivity activity = open();
        // A 100 by 50 bitmap, smaller than the screen, is expected to be written unscaled, unlike
        // the oversized pick above.
        ImageUtils.saveBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), activity);
        Bitmap saved = savedBackground(activity);
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
    }

    @Test
    public void backFinishes() {
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.bckw).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerIsAddedOnlyWhenFromPlayStore() {
        // With no installer recorded, the banner container stays empty.
        assertEquals(0, ((FrameLayout) open().findViewById(R.id.ad_view_container)).getChildCount());

        MainSettingsActivity activity = open();
        // The installer is set after this open, so only the next open, which reruns the splash,
        // sees it; this activity is used only to reach the package manager.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        FrameLayout container = open().findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}
