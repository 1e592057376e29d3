/*
 * Wraps the package-named preferences file with one getter per setting. Each getter returns the
 * saved value, or a fixed default when nothing is stored: switches off, corner radius 70, both
 * colours black, corner opacity 255 and screen opacity 0.
 */
package com.lannovo.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Switches and rounded-corner settings, read from the SharedPreferences file named after the
 * package, each under the key of its getter's name. Opacities run from 0 to 255.
 */
public class LANNOVO_AppPrefrences {
    /**
     * Opened once in the constructor, but each getter reads its value at call time, so changes
     * saved later show up without building a new object.
     */
    private final SharedPreferences preferences;

    public LANNOVO_AppPrefrences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean edge_switch_enable() {
        return preferences.getBoolean("edge_switch_enable", false);
    }

    public boolean edge_switch_enableCall() {
        return preferences.getBoolean("edge_switch_enableCall", false);
    }

    public boolean round_corner_switch_enable() {
        return preferences.getBoolean("round_corner_switch_enable", false);
    }

    public int key_radius_round() {
        return preferences.getInt("key_radius_round", 70);
    }

    public int key_color_round() {
        return preferences.getInt("key_color_round", Color.BLACK);
    }

    public int key_opacity_round() {
        return preferences.getInt("key_opacity_round", 255);
    }

    public int key_color_screen_round() {
        return preferences.getInt("key_color_screen_round", Color.BLACK);
    }

    public int key_opacity_screen_round() {
        return preferences.getInt("key_opacity_screen_round", 0);
    }
}
