/*
 * Draws a progress ring as a custom view. Each setter stores one value or paint colour and calls
 * invalidate, and onDraw rebuilds all the geometry from the current size on every pass. The two
 * paints are shared by the background ring, the progress arc, the marker and the thumb, so onDraw
 * resets their stroke width to wheelSize on every draw.
 */
package com.rentenia.dresswatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring of wheel size thickness inside the view's square: the background colour all round, the
 * progress colour clockwise from twelve o'clock over the progress fraction (0–1). The thumb is a
 * disc at the end of the progress arc, the marker a tick at twelve o'clock.
 */
public class HoloCircularProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;
    /**
     * Stroke width in pixels. It is also the thumb disc's radius, so the disc is twice as wide as
     * the ring.
     */
    private int wheelSize = 10;
    private boolean thumbEnabled = true;
    private boolean markerEnabled = true;

    public HoloCircularProgressBar(Context context) {
        super(context);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setWheelSize(int size) {
        wheelSize = size;
        invalidate();
    }

    public void setThumbEnabled(boolean enabled) {
        thumbEnabled = enabled;
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        markerEnabled = enabled;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamps the value to 0..1, so the arc never sweeps less than nothing or more than one
        // turn; for example 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the radius, so wheelSize is taken off before halving. In a
        // 200x300 view with wheelSize 10 the radius is 95, and the stroke's outer edge reaches
        // exactly 100 from the centre.
        float radius = (Math.min(getWidth(), getHeight()) - wheelSize) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        backgroundPaint.setStrokeWidth(wheelSize);
        progressPaint.setStrokeWidth(wheelSize);
        canvas.drawArc(ring, 0, 360, false, backgroundPaint);
        // A start of -90 degrees is twelve o'clock, and the sweep is progress * 360; a progress of
        // 0.25 ends the arc at three o'clock.
        canvas.drawArc(ring, -90, progress * 360, false, progressPaint);
        if (markerEnabled) {
            // The tick crosses the whole stroke width at the top of the ring.
            canvas.drawLine(cx, cy - radius - wheelSize / 2f, cx, cy - radius + wheelSize / 2f, progressPaint);
        }
        if (thumbEnabled) {
            // Uses the same -90 offset as the arc, converted to radians; progress 0.5 gives 90
            // degrees, where cos is 0 and sin is 1, so the thumb sits at the bottom of the ring.
            double angle = Math.toRadians(progress * 360 - 90);
            // The disc needs FILL, and the style is set back to STROKE afterwards because the next
            // draw's arcs and marker reuse this same paint.
            progressPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), wheelSize, progressPaint);
            progressPaint.setStyle(Paint.Style.STROKE);
        }
    }
}
