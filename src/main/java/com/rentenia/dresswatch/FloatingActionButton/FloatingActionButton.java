/*
 * Draws a filled circle across the view's smaller side and, when an icon is set, the icon as a
 * square centred within the padding. Both setters store the value and invalidate, so the change
 * shows on the next draw.
 */
package com.rentenia.dresswatch.FloatingActionButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button: a filled circle with its icon centred on it. The icon comes from android:src
 * or setIconDrawable; its size is setFabIconSize's, or the whole view less padding.
 */
public class FloatingActionButton extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private int iconSize;

    {
        // The instance initializer runs for both constructors, so the circle always gets this
        // colour.
        circlePaint.setColor(0xFF616161);
    }

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        icon = a.getDrawable(0);
        a.recycle();
        setClickable(true);
    }

    public void setFabIconSize(int size) {
        iconSize = size;
        invalidate();
    }

    public void setIconDrawable(Drawable drawable) {
        icon = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the smaller side, so a 120×80 view gets a circle 80 px across in its
        // centre.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        if (icon == null) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With 16 px padding on a 100×100 view, w = h = 68: iconSize 0 draws the icon 68 px wide
        // at 16,16; setFabIconSize(48) draws it at 26,26.
        int size = iconSize > 0 ? iconSize : Math.min(w, h);
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        icon.setBounds(left, top, left + size, top + size);
        icon.draw(canvas);
    }
}
