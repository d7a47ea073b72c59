package com.rentenia.dresswatch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A half disc in one colour. LEFT is the left half of a circle centred on the bounds' right edge,
 * RIGHT the right half of one centred on the left edge, so two views side by side make one disc.
 */
public class SemiCircleDrawable extends Drawable {

    public enum Direction {
        LEFT, RIGHT
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Direction direction;

    public SemiCircleDrawable(int color, Direction direction) {
        paint.setColor(color);
        this.direction = direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height() / 2f);
        float cx = direction == Direction.LEFT ? b.right : b.left;
        RectF oval = new RectF(cx - radius, b.exactCenterY() - radius, cx + radius, b.exactCenterY() + radius);
        canvas.drawArc(oval, direction == Direction.LEFT ? 90 : 270, 180, true, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
