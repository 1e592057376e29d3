/*
 * Opens the colour picker when swatch 4 is tapped and, on OK, passes the picked colour to the
 * settings activity; cancelling changes nothing.
 */
package com.lannovo.wallpaperset;

import android.graphics.Color;
import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Click listener of colour swatch 4: opens the colour picker and applies the picked colour.
 */
public final class Color4ClickListener implements View.OnClickListener {
    private final MainSettingsActivity activity;

    public Color4ClickListener(MainSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Stored on the activity before the dialog opens; onOk reads the number back from there
        // rather than passing 4 directly.
        activity.color_no = 4;
        new AmbilWarnaDialog(activity, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int pickedColor) {
                activity.applyColor(activity.color_no, pickedColor);
            }
        }).show();
    }
}
