package com.rentenia.dresswatch;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its font until the text fits the view's width. The size set in
 * the layout or by setTextSize is the largest it uses.
 */
public class FontFitTextView extends TextView {
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    /**
     * Halves the range between 2 px and the largest size until it is within half a pixel, keeping
     * the biggest size whose text still fits.
     */
    private void refitText(String text, int viewWidth) {
        int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        // TextView's constructor sets the text before maxTextSize is known.
        if (targetWidth <= 0 || text.isEmpty() || maxTextSize == 0) {
            return;
        }
        Paint testPaint = new Paint(getPaint());
        float hi = maxTextSize;
        float lo = 2;
        while (hi - lo > 0.5f) {
            float size = (hi + lo) / 2;
            testPaint.setTextSize(size);
            if (testPaint.measureText(text) > targetWidth) {
                hi = size;
            } else {
                lo = size;
            }
        }
        testPaint.setTextSize(hi);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, testPaint.measureText(text) <= targetWidth ? hi : lo);
    }

    /**
     * A size set from outside becomes the new largest size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText(getText().toString(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    // Fitting while measuring, so the height follows the fitted size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            refitText(getText().toString(), MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
