/*
 * Starts the RGB picker with a colour split into r, g, b and a extras, checks that the green bar
 * starts at its channel, moves that bar, and checks that Done finishes the activity with RESULT_OK
 * and the rebuilt colour under color_pick.
 */
package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectRgbTest {

    @Test
    public void doneReturnsThePickedColourAsColorPick() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Select_RGB.class)
                .putExtra("r_value", 13).putExtra("g_value", 62).putExtra("b_value", 82).putExtra("a_value", 255);
        Select_RGB activity = Robolectric.buildActivity(Select_RGB.class, intent).setup().get();

        SeekBar green = (SeekBar) activity.findViewById(R.id.select_rgb_green);
        assertEquals(62, green.getProgress());
        // Only green changes, so the result must be Color.argb(255, 13, 200, 82): alpha, red and
        // blue pass through from the extras unchanged.
        green.setProgress(200);
        activity.findViewById(R.id.select_rgb_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Color.argb(255, 13, 200, 82), shadowOf(activity).getResultIntent().getIntExtra("color_pick", 0));
    }
}
