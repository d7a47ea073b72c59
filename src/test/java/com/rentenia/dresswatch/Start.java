package com.rentenia.dresswatch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Start examples, run by name (see README), not by the plain test command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Plays the watch system: starts the watch face, shows it interactive, saves its frame. */
    @Test
    @Config(qualifiers = "watch")
    public void watchface() throws Exception {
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
}
