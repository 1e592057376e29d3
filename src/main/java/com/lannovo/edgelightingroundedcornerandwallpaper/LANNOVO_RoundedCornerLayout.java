package com.lannovo.edgelightingroundedcornerandwallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

/**
 * Fills the four corners of the screen, outside a quarter circle of the corner radius, in one
 * colour at an opacity from 0 to 255. The rest stays clear but for the background.
 */
public class LANNOVO_RoundedCornerLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int cornerRadius;
    private int color;
    private int opacity;

    public LANNOVO_RoundedCornerLayout(Context context, int cornerRadius, int color, int opacity) {
        super(context);
        setWillNotDraw(false);
        path.setFillType(Path.FillType.EVEN_ODD);
        this.cornerRadius = cornerRadius;
        this.color = color;
        this.opacity = opacity;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        paint.setColor(color);
        paint.setAlpha(opacity);
        canvas.drawPath(path, paint);
    }
}
