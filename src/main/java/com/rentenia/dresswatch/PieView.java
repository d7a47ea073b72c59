/*
 * Draws a two-colour pie chart inside the largest square centred in the view. The primary colour
 * covers the given percentage of a full turn and the secondary colour covers the rest.
 * onSizeChanged fixes the square, and onDraw reads the current colours, mode and percentage. Only
 * setPercentage requests a redraw; the other setters take effect on the next draw.
 */
package com.rentenia.dresswatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {

    /**
     * Square the wedges are drawn in; it is empty until the first onSizeChanged call.
     */
    private RectF rect = new RectF();
    private Paint paint = new Paint();

    private int percentage;
    int primary_color = Color.WHITE;
    int secondary_color = Color.BLACK;
    Boolean external = false;

    int width = 0;
    int height = 0;

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public PieView(Context context) {
        this(context, null);
    }

    /**
     * The value is not clamped, so only 0 to 100 gives a sweep between 0 and 360 degrees.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setColors(int primary_color, int secondary_color) {
        this.primary_color = primary_color;
        this.secondary_color = secondary_color;
    }

    public void setExternal(Boolean external) {
        this.external = external;
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // For example, with w=320 and h=280 the square runs from x=20 to 300 and from y=0 to 280.
        if(w>h) {
            rect.set(w / 2 - h / 2, 0, w / 2 + h / 2, h);
        }else{
            rect.set(0, h / 2 - w / 2, w, h / 2 + w /2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // In external mode the whole canvas is filled with the primary colour; otherwise the fill
        // colour has alpha 0.
        if(external) {
            canvas.drawColor(primary_color);
        }else{
            canvas.drawColor(Color.argb(0,255,255,255));
        }

        paint.setColor(primary_color);
        // Integer math with the start at 0 degrees, three o'clock in Android: percentage 25 gives
        // 25*360/100 = 90 degrees, swept clockwise as a centre-joined wedge.
        canvas.drawArc(rect, 0, percentage * 360 / 100, true, paint);

        paint.setColor(secondary_color);
        // The secondary wedge starts where the primary one ends and sweeps the rest, so 25 gives a
        // 270-degree wedge from 90 degrees.
        canvas.drawArc(rect, percentage * 360 / 100, 360 - percentage * 360 / 100, true, paint);
    }
}
