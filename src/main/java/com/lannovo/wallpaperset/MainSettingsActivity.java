/*
 * Settings screen whose controls write straight into the SharedPreferences file named after the
 * package. Five seek bars store their progress as ints. Four color swatches each open an
 * AmbilWarna picker, and on OK applyColor updates the swatch, its field and its preference. The
 * pick-image button starts an image chooser, and onActivityResult passes the chosen Uri to
 * ImageUtils and sets the enableimage flag. A banner ad is loaded only when
 * LANNOVO_Splash.isFromPlayStore is set. onCreate must assign preferences before any seek bar or
 * swatch reads from it.
 */
package com.lannovo.wallpaperset;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lannovo.edgelightingroundedcornerandwallpaper.LANNOVO_Splash;
import com.lannovo.edgelightingroundedcornerandwallpaper.R;
import com.lannovo.extra.CheckedChangeListener;
import com.lannovo.extra.ImageUtils;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainSettingsActivity extends Activity {
    ImageView backButton;

    private TextView color1View, color2View, color3View, color4View;
    private int color1;
    int color2;
    int color3;
    int color4;
    /**
     * Tells applyColor which swatch the open picker belongs to. Each swatch click sets it before
     * showing the dialog.
     */
    int color_no = 1;
    /**
     * Static, so its value outlives this instance and is shared across instances.
     */
    public static int lastPickedColor;
    /**
     * Null until onCreate assigns it, so initSeekBar and the swatch setup must run after that.
     */
    SharedPreferences preferences;
    private static final int DIALOG_ID = 0;

    FrameLayout adContainerView;

    private AdView adView1;


    /**
     * Restores the bar's progress from key with a per-bar default: 10 for speed, 70 for either
     * radius, 10 for border size and 20 for lockscreen border size. An id outside the switch keeps
     * its layout progress. The listener is attached after setProgress, so restoring the value does
     * not write it back.
     */
    private void initSeekBar(int seekBarId, final String key) {
        SeekBar seekBar = findViewById(seekBarId);

        switch (seekBarId) {
            case R.id.seekBarSpeed: seekBar.setProgress(preferences.getInt(key, 10));
                break;
            case R.id.seekBarRadiusTop: seekBar.setProgress(preferences.getInt(key, 70));
                break;
            case R.id.seekBarRadiusBottom: seekBar.setProgress(preferences.getInt(key, 70));
                break;
            case R.id.seekBarBorderSize: seekBar.setProgress(preferences.getInt(key, 10));
                break;
            case R.id.seekBarBorderSizeLockscreen: seekBar.setProgress(preferences.getInt(key, 20));
                break;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so every step while dragging, and any change made from
                // code, is stored at once.
                MainSettingsActivity.this.preferences.edit().putInt(key, progress).apply();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * swatch is 1 to 4, and any other value changes nothing. color is updated in the swatch
     * background, the field and the .color.N preference together.
     */
    public final void applyColor(int swatch, int color) {
        Log.d("if_you_need_color", String.valueOf(color));

        // Each case casts the swatch background to GradientDrawable, so each swatch in the layout
        // needs that kind of background or a ClassCastException is thrown.
        switch (swatch) {
            case 1:
                ((GradientDrawable)this.color1View.getBackground()).setColor(color);
                this.color1 = color;
                // This is the same key onCreate reads when it restores swatch 1, so the pick
                // survives a restart.
                this.preferences.edit().putInt(getPackageName() + ".color.1", color).apply();
                break;
            case 2:
                ((GradientDrawable)this.color2View.getBackground()).setColor(color);
                this.color2 = color;
                this.preferences.edit().putInt(getPackageName() + ".color.2", color).apply();
                break;
            case 3:
                ((GradientDrawable)this.color3View.getBackground()).setColor(color);
                this.color3 = color;
                this.preferences.edit().putInt(getPackageName() + ".color.3", color).apply();
                break;
            case 4:
                ((GradientDrawable)this.color4View.getBackground()).setColor(color);
                this.color4 = color;
                this.preferences.edit().putInt(getPackageName() + ".color.4", color).apply();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one the pickImage button uses. A cancelled pick or any other
        // request code clears enableimage instead.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            if(intent != null) {
                // This activity is passed because ImageUtils casts the context to Activity.
                ImageUtils.saveImageFromUri(intent.getData(), MainSettingsActivity.this);
                // Runs after saveImageFromUri returns, which is after its write attempt.
                this.preferences.edit().putBoolean(this.getPackageName() + ".enableimage", true).apply();
                return;
            }
            else {
                this.preferences.edit().putBoolean(this.getPackageName() + ".enableimage", false).apply();
                return;
            }
        }
        else {
            this.preferences.edit().putBoolean(this.getPackageName() + ".enableimage", false).apply();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById below, including the ad container in
        // loadAdaptiveBanner.
        this.setContentView(R.layout.lannovo_activity_settings);

        // The banner loads only when LANNOVO_Splash.isFromPlayStore is set.
        if(LANNOVO_Splash.isFromPlayStore) {

            loadAdaptiveBanner();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        backButton = findViewById(R.id.bckw);
        // The result comes back to onActivityResult with request code 1.
        findViewById(R.id.pickImage).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1));

        // This is the same file ImageUtils writes its hasnewimage flag to.
        this.preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // Each key is the package name plus a suffix, for example "<package>.cyclespeed". On first
        // run that bar starts at 10.
        this.initSeekBar(R.id.seekBarSpeed, this.getPackageName() + ".cyclespeed");
        this.initSeekBar(R.id.seekBarBorderSize, this.getPackageName() + ".bordersize");
        this.initSeekBar(R.id.seekBarBorderSizeLockscreen, this.getPackageName() + ".bordersizelockscreen");
        this.initSeekBar(R.id.seekBarRadiusBottom, this.getPackageName() + ".radiusbottom");
        this.initSeekBar(R.id.seekBarRadiusTop, this.getPackageName() + ".radiustop");

        this.color1View = findViewById(R.id.color_1);
        // Shows the saved color, or the CheckedChangeListener default on first run, in the swatch's
        // GradientDrawable background.
        this.color1 = this.preferences.getInt(this.getPackageName() + ".color.1", CheckedChangeListener.defaultColor1);
        ((GradientDrawable)this.color1View.getBackground()).setColor(this.color1);
        // The picker always opens at Color.BLUE, not at the swatch's current color.
        this.color1View.setOnClickListener(v -> {
            this.color_no = 1;
            // The dialog is built on each click, so a new listener captures this activity every
            // time.
            final AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int pickedColor) {
                    // lastPickedColor is static, so it is shared by every instance. color_no is read
                    // when OK is pressed and holds the swatch clicked last.
                    MainSettingsActivity.lastPickedColor = pickedColor;


                    applyColor(color_no, MainSettingsActivity.lastPickedColor);
                    Toast.makeText(MainSettingsActivity.this.getApplicationContext(),
                            "main_color_pick" + "  " + MainSettingsActivity.lastPickedColor, Toast.LENGTH_SHORT).show();
                }
            });
            // The choice arrives later in onOk, so color_no must not change while the dialog is
            // open.
            ambilWarnaDialog.show();
        });

        this.color2View = findViewById(R.id.color_2);
        // On first run, with no ".color.2" value stored, the swatch shows
        // CheckedChangeListener.defaultColor2, which is green unless changed elsewhere.
        this.color2 = this.preferences.getInt(this.getPackageName() + ".color.2", CheckedChangeListener.defaultColor2);
        ((GradientDrawable)this.color2View.getBackground()).setColor(this.color2);
        // Same flow as swatch 1, with color_no set to 2 so applyColor updates the second swatch
        // and ".color.2".
        this.color2View.setOnClickListener(v -> {
            color_no = 2;
            AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int pickedColor) {
                    MainSettingsActivity.lastPickedColor = pickedColor;

                    applyColor(color_no, MainSettingsActivity.lastPickedColor);
                    Toast.makeText(MainSettingsActivity.this.getApplicationContext(),
                            "main_color_pick" + "  " + MainSettingsActivity.lastPickedColor, Toast.LENGTH_SHORT).show();
                }
            });
            ambilWarnaDialog.show();
        });

        this.color3View = findViewById(R.id.color_3);
        // Falls back to defaultColor3, which is red unless that static field has been reassigned.
        this.color3 = this.preferences.getInt(this.getPackageName() + ".color.3", CheckedChangeListener.defaultColor3);
        ((GradientDrawable)this.color3View.getBackground()).setColor(this.color3);
        this.color3View.setOnClickListener(v -> {
            color_no = 3;
            AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int pickedColor) {
                    MainSettingsActivity.lastPickedColor = pickedColor;

                    applyColor(color_no, MainSettingsActivity.lastPickedColor);
                    Toast.makeText(MainSettingsActivity.this.getApplicationContext(),
                            "main_color_pick" + "  " + MainSettingsActivity.lastPickedColor, Toast.LENGTH_SHORT).show();
                }
            });
            ambilWarnaDialog.show();
        });

        this.color4View = findViewById(R.id.color_4);
        // Falls back to defaultColor4, which is blue unless that static field has been reassigned.
        this.color4 = this.preferences.getInt(this.getPackageName() + ".color.4", CheckedChangeListener.defaultColor4);
        ((GradientDrawable)this.color4View.getBackground()).setColor(this.color4);
        this.color4View.setOnClickListener(new Color4ClickListener(this));
        // A view holds a single OnClickListener, so this lambda is the one that runs when swatch 4
        // is clicked.
        this.color4View.setOnClickListener(v -> {
            color_no = 4;
            AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int pickedColor) {
                    MainSettingsActivity.lastPickedColor = pickedColor;

                    applyColor(color_no, MainSettingsActivity.lastPickedColor);
                    Toast.makeText(MainSettingsActivity.this.getApplicationContext(),
                            "main_color_pick" + "  " + MainSettingsActivity.lastPickedColor, Toast.LENGTH_SHORT).show();
                }
            });
            ambilWarnaDialog.show();
        });

        // Routes through onBackPressed so both exits end in the same finish call.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The no-argument Handler uses the looper of the thread running onCreate, so irunnable
        // runs on that thread about one second later.
        new Handler().postDelayed(new irunnable(this), 1000);
        // Lets the window extend past the screen edges.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * super is not called, so leaving the screen relies only on finish.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds the AdView in code and adds it to the container. The ad unit id comes from the string
     * resource edge_setting_banner. The size is set before loadAd, and the request comes from
     * ConsentSDK.
     */
    private void loadAdaptiveBanner() {


        adContainerView = findViewById(R.id.ad_view_container);

        adView1 = new AdView(this);
        adView1.setAdUnitId(getString(R.string.edge_setting_banner));
        adContainerView.addView(adView1);


        AdSize adSize1 = getAdSize();
        adView1.setAdSize(adSize1);


        adView1.loadAd(ConsentSDK.getAdRequest(MainSettingsActivity.this));
    }

    /**
     * Converts the display width from pixels to density-independent units by truncation. For
     * example, 1080 px at density 2.75 gives 392.7, which becomes 392. The banner is sized for
     * that width in the current orientation.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
