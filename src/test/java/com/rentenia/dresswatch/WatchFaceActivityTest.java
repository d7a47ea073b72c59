package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.widget.TextView;

import com.google.android.gms.wearable.WearableHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** W8: the older face activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchFaceActivityTest {

    @Test
    public void w8_showsTimeTakesColoursAndWeatherAndDimsWithTheDisplay() throws Exception {
        WearableHost.reset();
        WearableHost.connectPeer("phone", "Phone");
        WatchFace activity = Robolectric.buildActivity(WatchFace.class).setup().get();
        WatchFaceServiceTest.idle();
        TextView hour = (TextView) activity.findViewById(R.id.hour);
        TextView grade = (TextView) activity.findViewById(R.id.grade);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), hour.getText().toString());

        int p = WatchFaceServiceTest.P;
        int s = WatchFaceServiceTest.S;
        WearableHost.deliverMessage("phone", "/colors", ("{\"primary_color\":" + p + ",\"secondary_color\":" + s + "}").getBytes());
        WearableHost.deliverMessage("phone", "/weather", "{\"grade\":\"-3\",\"today\":800}".getBytes());
        assertEquals(p, hour.getCurrentTextColor());
        assertEquals(s, background(activity));
        assertEquals("-3°C", grade.getText().toString());

        Display display = activity.getWindowManager().getDefaultDisplay();
        shadowOf(display).setState(Display.STATE_DOZE);
        WatchFaceServiceTest.idle();
        assertEquals(Color.WHITE, hour.getCurrentTextColor());
        assertEquals(Color.BLACK, background(activity));

        shadowOf(display).setState(Display.STATE_ON);
        WatchFaceServiceTest.idle();
        assertEquals(p, hour.getCurrentTextColor());
        assertEquals(s, background(activity));
        WatchFaceServiceTest.awaitSent("/last_color_used", 1);
    }

    static int background(WatchFace activity) {
        return ((ColorDrawable) activity.findViewById(R.id.root_frame).getBackground()).getColor();
    }
}
