/*
 * Builds a tutorial overlay entirely in code. In dispatchDraw, a translucent paint and an
 * inverse-filled path dim everything except a circular hole. A vertical panel holds the title, the
 * text and the button, and a separate dot view can be animated to demonstrate a gesture.
 * insertShowcaseView creates an overlay, fills in its text, sets its target and adds it over the
 * activity's decor view. setShowcase, setText and animateGesture change what is shown afterwards,
 * and hide stops the gesture and removes the overlay. The hole's centre is read from the target on
 * every draw, and during a move it is interpolated from the old centre by moveFraction.
 */
package com.rentenia.dresswatch.showcaseview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenia.dresswatch.R;
import com.rentenia.dresswatch.showcaseview.targets.ViewTarget;

/**
 * Tutorial overlay over a whole activity: the screen is dimmed except for a circle around the
 * target, with a title, a text and a button on the free side. The button hides the overlay
 * unless its click is overridden. Touches do not reach the screen below.
 */
public class ShowcaseView extends FrameLayout {

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final LinearLayout panel;
    private final TextView title;
    private final TextView text;
    private final Button button;
    private final View gestureDot;
    private ObjectAnimator gestureAnimator;
    private ViewTarget target;
    /**
     * Hole centre at the start of the latest glide; it is only used while moveFraction is below 1.
     */
    private Point moveFrom;
    /**
     * Progress of a glide, from 0 to 1. At 1 the hole sits exactly on the target.
     */
    private float moveFraction = 1f;

    public ShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        dimPaint.setColor(0xCC000000);
        // dp converts density-independent units to pixels for this screen.
        int pad = dp(16);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button = new Button(context);
        button.setText(R.string.showcase_button);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        panel.addView(title);
        panel.addView(text);
        panel.addView(button, buttonParams);
        // The panel spans the full width and wraps its height; its vertical place is set in
        // dispatchDraw through translationY.
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xAAFFFFFF);
        gestureDot = new View(context);
        gestureDot.setBackground(dot);
        gestureDot.setVisibility(GONE);
        // The dot is 40dp across, and animateGesture shifts it by half that so its centre lands on
        // the given point.
        addView(gestureDot, new LayoutParams(dp(40), dp(40)));
        // This is only the default action. A caller that overrides the button replaces this
        // listener entirely, and must call hide itself if the overlay should close.
        overrideButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Lays a showcase over the activity's whole window, highlighting target.
     */
    public static ShowcaseView insertShowcaseView(ViewTarget target, Activity activity, String title, String text) {
        ShowcaseView showcase = new ShowcaseView(activity);
        showcase.title.setText(title);
        showcase.text.setText(text);
        // There is no previous target yet, so there is nothing to glide from.
        showcase.setShowcase(target, false);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcase,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return showcase;
    }

    public void overrideButtonClick(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Highlights another target; with animate the circle glides there from the current one.
     */
    public void setShowcase(ViewTarget newTarget, boolean animate) {
        // A glide needs an old target; its centre at this moment becomes the starting point.
        if (animate && target != null) {
            moveFrom = target.getPoint();
            ValueAnimator move = ValueAnimator.ofFloat(0f, 1f);
            move.setDuration(300);
            move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame only stores the fraction and requests a redraw, and dispatchDraw
                    // works out the position.
                    moveFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // Set before start, so the first redraw after this call shows the hole at the old
            // centre instead of jumping to the new target.
            moveFraction = 0f;
            move.start();
        }
        // The target is swapped at once, and the glide runs from moveFrom to the new target's
        // point, which is read afresh on every frame.
        target = newTarget;
        invalidate();
    }

    public void setText(int titleId, int textId) {
        title.setText(titleId);
        text.setText(textId);
    }

    /**
     * Repeatedly slides a finger dot from one window point to another.
     */
    public void animateGesture(int fromX, int fromY, int toX, int toY) {
        // Any running animation is cancelled first, so only one animator ever moves the dot.
        stopgestureAnimation();
        int half = dp(20);
        gestureDot.setVisibility(VISIBLE);
        gestureAnimator = ObjectAnimator.ofPropertyValuesHolder(gestureDot,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX - half, toX - half),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY - half, toY - half));
        gestureAnimator.setDuration(1200);
        // The slide repeats until stopgestureAnimation or hide cancels it.
        gestureAnimator.setRepeatCount(ValueAnimator.INFINITE);
        gestureAnimator.start();
    }

    public void stopgestureAnimation() {
        if (gestureAnimator != null) gestureAnimator.cancel();
        gestureAnimator = null;
        gestureDot.setVisibility(GONE);
    }

    public void hide() {
        stopgestureAnimation();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the overlay itself is consumed, so nothing reaches the views below. The
        // button is a child of the overlay and still receives its clicks.
        return true;
    }

    /**
     * Draws the dimming with its hole, and puts the text panel below the hole when the target is
     * in the upper half, above it otherwise.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (target != null) {
            Point to = target.getPoint();
            float x = to.x, y = to.y;
            // Linear interpolation between the two centres; going from (100, 200) to (300, 600) at
            // fraction 0.5 gives (200, 400).
            if (moveFrom != null && moveFraction < 1f) {
                x = moveFrom.x + (to.x - moveFrom.x) * moveFraction;
                y = moveFrom.y + (to.y - moveFrom.y) * moveFraction;
            }
            // The hole is half the target's larger side plus a 12dp margin.
            float radius = target.getRadius() + dp(12);
            dimPath.reset();
            // INVERSE_WINDING fills everything outside the circle, which leaves the hole undimmed.
            dimPath.setFillType(Path.FillType.INVERSE_WINDING);
            dimPath.addCircle(x, y, radius, Path.Direction.CW);
            canvas.drawPath(dimPath, dimPaint);
            // When the target is in the upper half, the panel's top is placed at the hole's bottom
            // edge. Otherwise the panel's bottom goes at the hole's top edge, clamped at 0. For
            // example, with a height of 1000, y of 700, radius 100 and a panel 300 high, the
            // panel's top lands at 300.
            panel.setTranslationY(y < getHeight() / 2 ? y + radius : Math.max(0, y - radius - panel.getHeight()));
        }
        // Children are drawn after the dimming, so the panel and the dot appear on top of it.
        super.dispatchDraw(canvas);
    }

    private int dp(int value) {
        // applyDimension scales the value by the screen density, and the cast then truncates it to
        // whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
