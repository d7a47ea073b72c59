// Stand-in for android.support.wearable.watchface.CanvasWatchFaceService (+ Engine) of the wearable support
// library (not served). The watch system is the host: it creates the engine through the host* methods, sets
// visible/ambient, and reads the frames that invalidate() draws through onDraw(Canvas, Rect) onto a bitmap
// of the face's size.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public Engine onCreateEngine() {
        return new Engine();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private boolean visible;
        private boolean ambient;
        private boolean drawPending;
        private Bitmap frame;
        private WatchFaceStyle style;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onVisibilityChanged(boolean visible) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
            this.style = style;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        /** Schedules one frame on the main looper; calls before it is drawn share it. */
        public void invalidate() {
            if (drawPending || frame == null) {
                return;
            }
            drawPending = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawPending = false;
                    onDraw(new Canvas(frame), new Rect(0, 0, frame.getWidth(), frame.getHeight()));
                }
            });
        }

        // ---- Host (watch system) entry points ----

        /** The watch system creates the face's surface: width x height pixels, round or square screen. */
        public void hostCreate(int width, int height, boolean round) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            onCreate(null);
            onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
            onPropertiesChanged(new Bundle());
        }

        public void hostSetVisible(boolean visible) {
            if (this.visible != visible) {
                this.visible = visible;
                onVisibilityChanged(visible);
            }
        }

        public void hostSetAmbient(boolean ambient) {
            if (this.ambient != ambient) {
                this.ambient = ambient;
                onAmbientModeChanged(ambient);
            }
        }

        /** The minute tick the system sends (ambient mode relies on it). */
        public void hostTimeTick() {
            onTimeTick();
        }

        /** The last frame drawn (run the main looper first: frames are drawn there). */
        public Bitmap hostFrame() {
            return frame;
        }
    }
}
