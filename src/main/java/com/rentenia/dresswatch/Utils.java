package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap, camera, sharing and weather-icon helpers shared by the screens.
 */
public class Utils {

    /**
     * The weather icons, as characters of the font in assets/fontello.ttf.
     */
    static final String ICON_THUNDER = "\u26A1";
    static final String ICON_DRIZZLE = "\u2602";
    static final String ICON_RAIN = "\u2614";
    static final String ICON_SNOW = "\u2744";
    static final String ICON_FOG = "\u2261";
    static final String ICON_SUN = "\u2600";
    static final String ICON_MOON = "\u263E";
    static final String ICON_CLOUD = "\u2601";

    /**
     * Maps an OpenWeatherMap condition id to its icon. -1 (no forecast for that day) and unknown
     * ids give an empty string, so the day shows no icon.
     */
    public static String convertOpenWeatherToCode(int code) {
        if (code >= 200 && code < 300) {
            return ICON_THUNDER;
        } else if (code >= 300 && code < 400) {
            return ICON_DRIZZLE;
        } else if (code >= 500 && code < 600) {
            return ICON_RAIN;
        } else if (code >= 600 && code < 700) {
            return ICON_SNOW;
        } else if (code >= 700 && code < 800) {
            return ICON_FOG;
        } else if (code == 800) {
            return ICON_SUN;
        } else if (code > 800 && code < 900) {
            return ICON_CLOUD;
        }
        return "";
    }

    /**
     * Maps a Yahoo weather condition code (0-47) to its icon. -1, 3200 (not available) and
     * unknown codes give an empty string.
     */
    public static String convertYahooWeatherToCode(int code) {
        switch (code) {
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return ICON_THUNDER;
            case 5: case 6: case 7: case 13: case 14: case 15: case 16: case 18: case 25:
            case 41: case 42: case 43: case 46:
                return ICON_SNOW;
            case 8: case 9:
                return ICON_DRIZZLE;
            case 10: case 11: case 12: case 17: case 35: case 40:
                return ICON_RAIN;
            case 19: case 20: case 21: case 22: case 23: case 24:
                return ICON_FOG;
            case 26: case 27: case 28: case 29: case 30: case 44:
                return ICON_CLOUD;
            case 31: case 33:
                return ICON_MOON;
            case 32: case 34: case 36:
                return ICON_SUN;
            default:
                return "";
        }
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Clips the bitmap to a rectangle with corners of the given radius; a radius of half the side
     * or more gives a circle (or oval).
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(pixels, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Lays the view out at the screen's width and its own height and draws it into a bitmap.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the picture as a PNG in the cache's "shared" folder and offers it to other apps
     * through a share chooser, readable through the app's FileProvider.
     */
    public static void shareImage(Bitmap bitmap, Context context) {
        try {
            File dir = new File(context.getCacheDir(), "shared");
            dir.mkdirs();
            File file = new File(dir, "dresswatch_palette.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_palette_title)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the largest square of the bitmap centred on its middle, e.g. 400x300 gives the
     * 300x300 square starting at x = 50.
     */
    public static Bitmap cropBitmapToCenter(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Turns the camera preview so it stands upright in the activity's current display rotation.
     * The front camera's preview is mirrored, so its angle is mirrored too.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
