package com.rentenia.dresswatch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Draws a wave shape whose arc can be stretched and animated.
 */
public class ViewWave extends View {

    /**Divisor applied to the arc offset when shaping the wave. */
    float arcScale = 30;
    /**How far the arc currently sticks out beyond the base width. */
    float arcOffset = 0;

    /**The width the view has if it is untouched. It is a calculated value, so this is only a placeholder.*/
    int baseWidth = 0;

    /**White is the default color. */
    int color = 0xFFFFFFFF;


    public ViewWave(Context context) {
        super(context);
        // A shadow layer on a path only renders in software, so the layer type is forced in every
        // constructor.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ViewWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ViewWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Generates the shape of the wave
     * It also takes the change in size to account in the wave shape.
     */
    private Path generateWaveShape(){

        // Three cubic segments start at (0,0) and end at (0,height). arcOffset/arcScale moves the
        // top control point down and the bottom one up. For example, with arcOffset 60, arcScale
        // 30 and height 400, they sit at y=32 and y=348 instead of 30 and 350.
        Path wave = new Path();
        //Starts in origin
        wave.cubicTo(0, 0,  getWidth()* 0.000625f, (getHeight() * 0.075f) + (arcOffset / arcScale),  getWidth() * 0.250f, getHeight() * 0.2f);
        // The control point at full width pulls the tip out to only about 0.58 of the width: 0.25
        // + 0.75·4/9. The wave therefore grows only when the view itself is widened.
        wave.cubicTo(getWidth() * 0.250f, getHeight() * 0.2f,  getWidth(), getHeight()/2,  getWidth() * 0.250f,getHeight() * 0.8f);
        wave.cubicTo(getWidth() * 0.250f, getHeight() * 0.8f, getWidth() * 0.000625f, (getHeight() * 0.875f) - (arcOffset / arcScale),  0,  getHeight());
        wave.close();

        return wave;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The 2dp shadow blur is what needs the software layer set in the constructors.
        paint.setShadowLayer(Home.dptopxreal(2, getContext()), 0, 0, Color.GRAY);
        canvas.drawPath(generateWaveShape(), paint);

    }

    //Use the onMeasure for the first calculated layoutvalues, these are used in the animations later
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measure is recorded. Later measures caused by the width changes below
        // leave it untouched.
        if(baseWidth == 0){
            baseWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resets the increase of this view
     */
    public void resetIncrease(){
        // Only the drawn arc is reset. The layout width set by setArc or the animations is left as
        // it is.
        arcOffset = 0f;
        requestLayout();
    }

    /**
     * Returns the arc to the basewidth
     */
    public void returnArc(){

        // Animates from the current width back to baseWidth over 200 ms. For example, with
        // baseWidth 300 and arcOffset 90, it runs from 390 to 300, and arcOffset is recomputed
        // every frame so shape and size stay in step.
        ValueAnimator arcChangLeftRight = ValueAnimator.ofInt(baseWidth+(int)arcOffset, baseWidth);
        arcChangLeftRight.setDuration(200);

        arcChangLeftRight.setInterpolator(new DecelerateInterpolator());
        arcChangLeftRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                arcOffset = width - baseWidth;
                getLayoutParams().width = width;
                requestLayout();
            }
        });

        arcChangLeftRight.start();

    }
    /**
     * Returns the arc to the basewidth with a slight bounce at the end
     */
    public void returnArcBounce(){

        //Determines how much the wave should bounce
        int bouncyness = 20;

        Log.w("returnvalue", bouncyness+"");

        // Three chained stages: overshoot inward, cross outward, then settle. With baseWidth 300,
        // arcOffset 90 and bouncyness 20, the width goes 390→270→320→300 over 800 ms.
        final ValueAnimator arcMoveLeft = ValueAnimator.ofInt(baseWidth+(int)arcOffset, baseWidth-bouncyness-10);
        final ValueAnimator arcMoveAcrossCenter = ValueAnimator.ofInt(baseWidth-bouncyness-10, baseWidth+bouncyness);
        final ValueAnimator arcMoveRight = ValueAnimator.ofInt(baseWidth+bouncyness, baseWidth);

        arcMoveLeft.setDuration(200);
        arcMoveLeft.setInterpolator(new DecelerateInterpolator());
        arcMoveLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                arcOffset = width - baseWidth;
                getLayoutParams().width = width;
                requestLayout();
            }
        });
        arcMoveLeft.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // cancel() on an Animator also calls onAnimationEnd, so cancelling a stage still
                // starts the next one.
                arcMoveAcrossCenter.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The later stages are configured synchronously below, before this 200 ms stage can end on
        // the UI thread.
        arcMoveLeft.start();

        arcMoveAcrossCenter.setDuration(300);
        arcMoveAcrossCenter.setInterpolator(new DecelerateInterpolator());
        arcMoveAcrossCenter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                arcOffset = width - baseWidth;
                getLayoutParams().width = width;
                Log.w("postvalues", width+"  "+(baseWidth+(int)arcOffset));
                requestLayout();
            }
        });
        arcMoveAcrossCenter.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                arcMoveRight.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        arcMoveRight.setDuration(300);
        arcMoveRight.setInterpolator(new DecelerateInterpolator());
        arcMoveRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                arcOffset = width - baseWidth;
                getLayoutParams().width = width;
                Log.w("postvalues", width+"  "+(baseWidth+(int)arcOffset));
                requestLayout();
            }
        });
        arcMoveRight.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Snaps to exactly baseWidth with no offset, regardless of where the last frame
                // landed.
                arcOffset = 0f;
                getLayoutParams().width = baseWidth;
                requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }


    /**
     *  Sets the range the wave arc should stick out by default
     *
     * @param arc The new range
     */
    public void setArc(float arc){
        arcOffset = arc;
        // The width uses the truncated offset while arcOffset keeps the fraction. For example, arc
        // 45.7 widens the view by 45. This needs the view to already have layout params.
        getLayoutParams().width = baseWidth+(int)arcOffset;
        Log.i("", getLayoutParams().width+"");
        requestLayout();
    }


    /**
     * Set the color of this view
     *
     * @param color Which color it should be
     */
    public void setColor(int color){
        // Nothing is invalidated here, so the new color appears on the next draw.
        this.color = color;
    }



}
