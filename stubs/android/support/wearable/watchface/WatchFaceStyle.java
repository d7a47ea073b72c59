// Stand-in for android.support.wearable.watchface.WatchFaceStyle of the wearable support library (not served):
// the look a watch face asks the watch system for, kept by the stand-in engine.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;

    final ComponentName component;
    final int cardPeekMode;
    final boolean showSystemUiTime;

    WatchFaceStyle(ComponentName component, int cardPeekMode, boolean showSystemUiTime) {
        this.component = component;
        this.cardPeekMode = cardPeekMode;
        this.showSystemUiTime = showSystemUiTime;
    }

    public static class Builder {
        private final ComponentName component;
        private int cardPeekMode;
        private boolean showSystemUiTime = true;

        /**
         * Only component, peek mode and system UI time are kept; the library's builder offers many
         * more style setters.
         */
        public Builder(Service service) {
            component = new ComponentName(service, service.getClass());
        }

        public Builder setCardPeekMode(int mode) {
            cardPeekMode = mode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(component, cardPeekMode, showSystemUiTime);
        }
    }
}
