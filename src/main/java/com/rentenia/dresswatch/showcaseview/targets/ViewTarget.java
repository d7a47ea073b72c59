package com.rentenia.dresswatch.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * A view for the showcase to highlight, read where it is each time it is asked.
 */
public class ViewTarget {

    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public ViewTarget(int viewId, Activity activity) {
        this(activity.findViewById(viewId));
    }

    /**
     * Centre of the view in window coordinates.
     */
    public Point getPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    /**
     * Half the larger side of the view.
     */
    public int getRadius() {
        return Math.max(view.getWidth(), view.getHeight()) / 2;
    }
}
