package com.rentenia.dresswatch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.wearable.WearableHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Start examples, run by name (see README), not by the plain test command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Plays the watch system: starts the watch face, shows it interactive, saves its frame. */
    @Test
    @Config(qualifiers = "watch")
    public void watchface() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock reads the real time
        ServiceWatchFaceBackground service = Robolectric.setupService(ServiceWatchFaceBackground.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        engine.hostCreate(320, 320, true);
        engine.hostSetVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File("target/start/watchface.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            engine.hostFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Watch face frame saved to " + png.getAbsolutePath());
    }

    /** Plays Android and the watch: a watch with the app is connected, the phone's launcher starts Home, saves the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void home() throws Exception {
        WearableHost.connectPeer("watch", "Watch", "message_api_dresswatch");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(Home.pref_last_primary, 0xff0d3e52).putInt(Home.pref_last_secondary, 0xfff7c10f).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The face pager is built once the store answers; the loader over it fades 4 s later.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_watchfaces);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() != 6) {
            throw new IllegalStateException("the face pager is not up");
        }
        View v = home.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }
}
