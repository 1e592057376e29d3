/*
 * Holds four mutable static colors that the settings screen uses as fallback swatch colors. The
 * listener itself does nothing when a checked state changes.
 */
package com.lannovo.extra;

import android.graphics.Color;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static int defaultColor1 = Color.BLUE;
    public static int defaultColor2 = Color.GREEN;
    public static int defaultColor3 = Color.RED;
    public static int defaultColor4 = Color.BLUE;

    public CheckedChangeListener() {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
    }
}
