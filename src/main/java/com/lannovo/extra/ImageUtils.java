/*
 * Writes an image to bg.png in the app's files directory and sets a hasnewimage flag in the
 * SharedPreferences file named after the package. If the image is wider or taller than the
 * display's real size, it is first replaced by a bitmap of exactly the display's size.
 * saveImageFromUri decodes the bitmap from a content Uri first, while saveBitmap starts from one
 * already in memory. Both methods cast the Context to Activity to read the display, so callers
 * must pass an Activity. A successful write overwrites any earlier bg.png.
 */
package com.lannovo.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageUtils {
    public static void saveImageFromUri(Uri targetUri, Context context) {
        // The same fixed path is used by both methods, so the last saved image wins.
        File rfile = new File(context.getFilesDir() + File.separator + "bg.png");
        Log.e("BL##", "Decode start: " + System.nanoTime());
        Bitmap bm = null;
        // The try-with-resources closes the input stream even when decoding fails. decodeStream
        // returns null for data it cannot decode, which the check below handles.
        try (InputStream in = context.getContentResolver().openInputStream(targetUri)) {
            bm = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("BL##", "Decode End: " + System.nanoTime());
        // Content that cannot be opened or decoded saves nothing.
        if (bm == null) return;
        Point realSize = new Point();

        ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(realSize);

        int device_width = realSize.x;
        int device_height = realSize.y;

        Log.e("BL##", String.format("DW: %d, OW: %d, DH: %d, OH: %d",
                device_width, bm.getWidth(), device_height, bm.getHeight()));

        // Either dimension alone triggers the resize. For example, a 4000x3000 image on a
        // 1080x2400 display is too wide, so it becomes a 1080x2400 bitmap, which changes its
        // aspect ratio. A 1000x2000 image on the same display is kept as is.
        if(device_width < bm.getWidth() || device_height < bm.getHeight()) {
            Log.e("BL##", "Image resized");
            bm = ThumbnailUtils.extractThumbnail(bm, device_width, device_height);
        }
        else {
            Log.e("BL##", "Image not resized");
        }

        OutputStream out;
        try {
            out = new FileOutputStream(rfile);
            Log.e("BL##", "Compress start: " + System.nanoTime());
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.e("BL##", "Compress end: " + System.nanoTime());

            // The flag is written only when opening the file and compressing throw no IOException.
            // The key is the package name plus ".hasnewimage", in the same preferences file the
            // settings screen uses.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .edit().putBoolean(context.getPackageName() + ".hasnewimage", true).apply();

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap must be non-null, because its width and height are read without a check. The
     * steps match saveImageFromUri after its decode step.
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {
        File rfile = new File(context.getFilesDir() + File.separator + "bg.png");
        Log.e("BL##", "Decode start: " + System.nanoTime());
        Bitmap bm = bitmap;
        Log.e("BL##", "Decode End: " + System.nanoTime());
        Point realSize = new Point();

        ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(realSize);

        int device_width = realSize.x;
        int device_height = realSize.y;

        Log.e("BL##", String.format("DW: %d, OW: %d, DH: %d, OH: %d",
                device_width, bm.getWidth(), device_height, bm.getHeight()));

        // Uses the same either-dimension rule as the Uri path: for example, a 1200x800 bitmap on a
        // 1080x2400 display is resized because 1200 > 1080.
        if(device_width < bm.getWidth() || device_height < bm.getHeight()) {
            Log.e("BL##", "Image resized");
            bm = ThumbnailUtils.extractThumbnail(bm, device_width, device_height);
        }
        else {
            Log.e("BL##", "Image not resized");
        }

        OutputStream out;
        try {
            out = new FileOutputStream(rfile);
            Log.e("BL##", "Compress start: " + System.nanoTime());
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.e("BL##", "Compress end: " + System.nanoTime());

            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .edit().putBoolean(context.getPackageName() + ".hasnewimage", true).apply();

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
