package com.lannovo.EdgeLightingEffect;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.view.View;

import com.lannovo.Services.LANNOVO_GalaxyLightingService;
import com.lannovo.extra.CheckedChangeListener;

/**
 * Draws a light border along the screen's edges in the four colours of the settings screen, with
 * its border size and corner radii. The given animator turns the colours once around the border;
 * the given listener hears when it ends.
 */
public class LANNOVO_EdgeLightingView extends View {
    private final ValueAnimator valueAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();
    private final int[] colors;
    private final float borderSize;
    private final float radiusTop;
    private final float radiusBottom;
    private boolean isOn;

    public LANNOVO_EdgeLightingView(Context context, AnimatorListenerAdapter listener, ValueAnimator valueAnimator, boolean isOn) {
        super(context);
        String key = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        int color1 = preferences.getInt(key + ".color.1", CheckedChangeListener.defaultColor1);
        colors = new int[]{color1,
                preferences.getInt(key + ".color.2", CheckedChangeListener.defaultColor2),
                preferences.getInt(key + ".color.3", CheckedChangeListener.defaultColor3),
                preferences.getInt(key + ".color.4", CheckedChangeListener.defaultColor4),
                color1};
        // The settings screen's defaults: border 10, lock-screen border 20, radii 70, speed 10.
        borderSize = LANNOVO_GalaxyLightingService.isKeyguardLocked(context)
                ? preferences.getInt(key + ".bordersizelockscreen", 20)
                : preferences.getInt(key + ".bordersize", 10);
        radiusTop = preferences.getInt(key + ".radiustop", 70);
        radiusBottom = preferences.getInt(key + ".radiusbottom", 70);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);

        // A faster speed gives a shorter turn: 2 seconds at the default speed of 10.
        this.valueAnimator = valueAnimator;
        valueAnimator.setDuration(20000L / Math.max(1, preferences.getInt(key + ".cyclespeed", 10)));
        valueAnimator.addUpdateListener(animation -> invalidate());
        valueAnimator.addListener(listener);
        updateEdgeLighting(isOn);
    }

    /**
     * Lights the border and starts the animation, or leaves the border unlit.
     */
    public void updateEdgeLighting(boolean isOn) {
        this.isOn = isOn;
        if (isOn && !valueAnimator.isStarted()) {
            valueAnimator.start();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float inset = borderSize / 2;
        path.reset();
        path.addRoundRect(inset, inset, w - inset, h - inset, new float[]{radiusTop, radiusTop, radiusTop, radiusTop,
                radiusBottom, radiusBottom, radiusBottom, radiusBottom}, Path.Direction.CW);
        paint.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isOn || paint.getShader() == null) {
            return;
        }
        matrix.setRotate(360 * valueAnimator.getAnimatedFraction(), getWidth() / 2f, getHeight() / 2f);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawPath(path, paint);
    }
}
