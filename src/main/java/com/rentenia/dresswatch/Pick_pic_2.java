/*
 * Runs a capture screen that takes a photo, shows it, builds a row of color swatches from it and
 * returns two colors the user chooses. The shutter button asks the hosted Camera2BasicFragment for
 * a picture. The older Camera path in onResume, startCamera and onPictureTaken builds a
 * CameraPreview with pinch zoom, tap focus and flash cycling, and saves and rotates the JPEG it
 * receives. Both paths put the bitmap in image_taken and call setPaletteColors, which rebuilds the
 * swatch row from Palette swatches plus colors the user sampled by touching the image through
 * findColor. Zoom state is shared between pinch, buttons and seek bar through zoomLevel, zoomStep
 * and maxZoom.
 */
package com.rentenia.dresswatch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.rentenia.dresswatch.showcaseview.ShowcaseView;
import com.rentenia.dresswatch.showcaseview.targets.ViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class Pick_pic_2  extends Activity implements Camera.PictureCallback , Camera.ShutterCallback {

    /**
     * Legacy camera preview. It is rebuilt by onResume and startCamera and set to null in onPause,
     * and the touch, flash and zoom handlers all reach the camera through it, so they act on
     * whichever preview is current when they run.
     */
    private CameraPreview mPreview;
    private FrameLayout mLayout;
    /**
     * Colors the user sampled from the shown image and confirmed with the done button.
     * setPaletteColors adds one tile per entry after the Palette swatches. The list is cleared
     * whenever a new picture arrives, so samples never carry over to another image.
     */
    ArrayList<Integer> paletteColors= new ArrayList<>();
    FrameLayout colorPickedView;
    /**
     * Last color sampled by touching image_taken. It starts as black, which is also what findColor
     * returns on failure, and the done handler copies it into paletteColors.
     */
    int pickedColor=Color.BLACK;
    ImageButton pickColorButton;
    /**
     * Current zoom index, shared by pinch zoom, the zoom buttons and the seek bar, so each control
     * continues from where another left it.
     */
    int zoomLevel=0;
    int maxZoom = 0;
    /**
     * Zoom increment, recomputed as maxZoom / zoomDivisor. With maxZoom 30, zoomDivisor is 15 and
     * zoomStep is 2. With maxZoom 3, zoomDivisor is 1 and zoomStep is 3.
     */
    int zoomStep = 1;
    /**
     * Set to half the camera's maximum zoom in startCamera and onResume. When the maximum is 0 or
     * 1 this becomes 0, and any later maxZoom / zoomDivisor throws ArithmeticException, which the
     * surrounding catch absorbs.
     */
    int zoomDivisor=2;

    Camera2BasicFragment cameraFragment;

    /**
     * Axis for flip: VERTICAL negates y and HORIZONTAL negates x.
     */
    public enum Direction {VERTICAL, HORIZONTAL}
    Dialog dialog;
    /**
     * Flash states cycled by the flash button in the order AUTO, ON, OFF, then AUTO again. The
     * field starts at OFF, but onResume sets it to AUTO to match the icon it shows.
     */
    private enum FlashMode{AUTO,ON,OFF}
    FlashMode flashMode=FlashMode.OFF;
    Boolean flagUnused = false;
    /**
     * Focus marker built in onCreate as a 100dp square. handleFocus moves it so that its center
     * sits on the touched point.
     */
    FrameLayout focusIndicator;
    SeekBarVertical zoomSeekBar;
    String imagePath;
    Boolean flagUnusedTwo = false;
    /**
     * Chooses the front or back camera id. It also decides whether the flash button is shown and
     * whether onPictureTaken mirrors the picture and negates its rotation.
     */
    Boolean isFrontCamera = false;
    /**
     * Set once onPictureTaken has a picture, and handed to the next preview that onResume builds.
     */
    Boolean wasShutted = false;
    File saveDirectory;

    /**
     * Every color shown as a tile in the swatch row, in tile order. It is rebuilt by
     * setPaletteColors and returned as list_colors_picked.
     */
    ArrayList<Integer> pickedColors = new ArrayList<>();
    /**
     * Tile positions currently selected. It is kept parallel to selectedPalette: entry i here is
     * the position of the color at entry i there.
     */
    ArrayList<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Colors of the selected tiles, at most two. The done button reads entries 0 and 1 as the
     * primary and secondary colors.
     */
    ArrayList<Integer> selectedPalette = new ArrayList<>();

    /**
     * Builds a mirrored copy of src with a negative scale on one axis. createBitmap shifts the
     * result back into positive coordinates, so the copy keeps the source width and height.
     */
    public static Bitmap flip(Bitmap src, Direction type) {
// create new matrix for transformation
        Matrix matrix = new Matrix();

// if vertical
        if(type == Direction.VERTICAL) {
// y = y * -1
            matrix.preScale(1.0f, -1.0f);
        }
// if horizonal
        else if(type == Direction.HORIZONTAL) {
// x = x * -1
            matrix.preScale(-1.0f, 1.0f);
// unknown direction
        } else {
            // A null direction ends here and returns the very same Bitmap object, not a new one.
            return src;
        }

// return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Rotates about the origin with postRotate. createBitmap sizes the output to the rotated
     * bounds, so a 400x300 bitmap turned by 90 or -90 comes back 300x400. Negative degrees turn
     * the other way, and -270 gives the same picture as 90.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Samples the color under a touch in an ImageView. The view coordinates are scaled to bitmap
     * coordinates by the bitmap-to-view ratio on each axis, which assumes the bitmap is stretched
     * to fill the whole view. The result is the average of a 9x9 pixel block around that point.
     */
    public static int findColor(View view, int x,int y) {
        try {
            int coly = 0, colx = 0;
            ImageView iv = (ImageView) view;
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            // With a view 1080 wide, a bitmap 4032 wide and x = 540, the ratio is 3.733 and colx
            // becomes 2016, the middle of the bitmap. The int cast truncates toward zero.
            colx = (int) (x * ((double) bitmap.getWidth() / (double) iv.getWidth()));
            coly = (int) (y * ((double) bitmap.getHeight() / (double) iv.getHeight()));
            int r = 0;
            int g = 0;
            int b = 0;
            // Counts only the pixels actually read. At corner (0,0) only the 5x5 block inside the
            // bitmap is read, so the average is taken over 25 pixels, not 81.
            int count = 0;
            // average the pixels of a 9x9 square around the touched point, skipping those outside the bitmap
            for (int i = colx - 4; i <= colx + 4; i++)
                for (int j = coly - 4; j <= coly + 4; j++) {
                    // getPixel throws for coordinates outside the bitmap. The empty catch skips
                    // those pixels, so they add nothing to the sums or to count.
                    try {
                        int pixel = bitmap.getPixel(i, j);
                        r += Color.red(pixel);
                        g += Color.green(pixel);
                        b += Color.blue(pixel);
                        count++;
                    } catch (Exception e) {
                    }
                }

            // If no sampled pixel was inside the bitmap, count is 0 and the division throws.
            // The outer catch then returns black, as it also does when the view does not hold a
            // BitmapDrawable.
            r = r / count;
            g = g / count;
            b = b / count;
            return Color.rgb(r, g, b);
        }
        catch (Exception e) {
            // Any failure, including a view that is not an ImageView, gives black, the same value
            // pickedColor starts with.
            return Color.BLACK;
        }
    }

    /**
     * Linear search. colors.get(i) is unboxed for the == test, so values are compared rather than
     * Integer identities, and a null entry would throw NullPointerException.
     */
    public Boolean isSupported(int color, List<Integer> colors) {
        for(int i=0;i<colors.size();i++)
            if(colors.get(i)==color)
                return true;
        return false;
    }

    /**
     * Rebuilds the legacy preview for the camera that isFrontCamera selects. It stops and drops
     * the current preview, creates a new CameraPreview, installs pinch zoom and tap focus, then
     * sets JPEG rotation, exposure, focus, preview fps and back-camera flash in one setParameters
     * call. If mPreview is already null, the first line throws and the catch skips the whole
     * rebuild.
     */
    public void startCamera() {
        try {
            mPreview.stop();
            mPreview = null;
            int cameraId = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

            mPreview = new CameraPreview(this, cameraId, CameraPreview.LayoutMode.NoBlank);

            mPreview.setZOrderMediaOverlay(false);
            mPreview.setZOrderOnTop(false);
            // Makes zoomStep come out near 2 for most ranges. For example, max 30 gives divisor 15
            // and step 2, and max 99 gives divisor 49 and step 2.
            zoomDivisor=mPreview.camera.getParameters().getMaxZoom()/2;
            mPreview.setOnTouchListener(new View.OnTouchListener() {
                // Distance between the first two pointers at the last POINTER_DOWN or zoom move.
                // It is compared with the current spacing to tell whether a pinch is opening or
                // closing.
                float lastSpacing;
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Camera.Parameters params = mPreview.camera.getParameters();
                        int action = event.getAction();

                        // Two or more pointers mean a pinch: POINTER_DOWN records the starting
                        // spacing and MOVE zooms. With a single pointer, only a finger lift
                        // triggers focus.
                        if (event.getPointerCount() > 1) {
                            // handle multi-touch events
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                lastSpacing = getFingerSpacing(event);
                            } else if (action == MotionEvent.ACTION_MOVE) {
                                // Cancels any autofocus still running before the zoom changes.
                                mPreview.camera.cancelAutoFocus();
                                handleZoom(event, params);
                            }


                        } else {
                            // handle single touch events
                            if (action == MotionEvent.ACTION_UP) {
                                handleFocus(event, params);
                            }
                        }
                    }
                    catch (Exception e) {}
                    // Every event is reported as consumed, even one that threw, so the preview
                    // keeps receiving the rest of the gesture.
                    return true;
                }

                // Moves the zoom by one zoomStep for each move event whose finger spacing differs
                // from the last one. It uses startSmoothZoom when the camera supports it,
                // otherwise setZoom through a fresh setParameters call. The seek bar is moved to
                // match either way.
                private void handleZoom(MotionEvent event, Camera.Parameters params) {
                    try {
                        float fingerSpacing = getFingerSpacing(event);
                        if (mPreview.camera.getParameters().isZoomSupported() && mPreview.camera.getParameters().isSmoothZoomSupported()) {
                            maxZoom = mPreview.camera.getParameters().getMaxZoom();
                            zoomStep = maxZoom / zoomDivisor;
                            if (fingerSpacing > lastSpacing) {
// Zoom-in
                                if (maxZoom > (zoomLevel + zoomStep)) {
                                    zoomLevel = zoomLevel + zoomStep;
                                    // setProgress also fires the seek bar listener installed in
                                    // onResume, which requests the same zoom level again.
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    mPreview.camera.startSmoothZoom(zoomLevel);
                                }
                            } else if (fingerSpacing < lastSpacing) {
// Zoom-out
                                if (zoomLevel > 0) {
                                    zoomLevel = zoomLevel - zoomStep;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    mPreview.camera.startSmoothZoom(zoomLevel);
                                }
                            }
                        } else {
                            // Cameras that zoom but cannot zoom smoothly get the level written
                            // straight into their parameters, re-read from the camera so that no
                            // other setting is overwritten with stale values.
                            if (mPreview.camera.getParameters().isZoomSupported() && !mPreview.camera.getParameters().isSmoothZoomSupported()) {
                                maxZoom = mPreview.camera.getParameters().getMaxZoom();
                                zoomStep = maxZoom / zoomDivisor;
                                if (fingerSpacing > lastSpacing) {
// Zoom-in
                                    if (maxZoom > (zoomLevel + zoomStep)) {
                                        zoomLevel = zoomLevel + zoomStep;
                                        zoomSeekBar.setProgress(zoomLevel);
                                        zoomSeekBar.updateThumb();
                                        Camera.Parameters p = mPreview.camera.getParameters();
                                        p.setZoom(zoomLevel);
                                        mPreview.camera.setParameters(p);
                                    }
                                } else if (fingerSpacing < lastSpacing) {
// Zoom-out
                                    if (zoomLevel > 0) {
                                        zoomLevel = zoomLevel - zoomStep;
                                        zoomSeekBar.setProgress(zoomLevel);
                                        zoomSeekBar.updateThumb();
                                        Camera.Parameters p = mPreview.camera.getParameters();
                                        p.setZoom(zoomLevel);
                                        mPreview.camera.setParameters(p);
                                    }
                                }
                            }
                        }
                        // Updated after every move, so each step compares against the previous
                        // event rather than the start of the pinch. A slow pinch therefore zooms
                        // one step per event.
                        lastSpacing = fingerSpacing;
                    } catch (Exception e) {
                    }
                }

                // Straight-line distance between pointers 0 and 1. The caller calls this only when
                // at least two pointers are down, so both indices exist.
                private float getFingerSpacing(MotionEvent event) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    return (float) Math.sqrt(x * x + y * y);
                }
                // Centers the focus marker on the touch by subtracting half its 100dp size. It
                // starts autofocus only when auto focus mode is supported. No focus area is set
                // here, and the empty callback means nothing happens once focusing ends.
                public void handleFocus(MotionEvent event, Camera.Parameters params) {
                    try {
                        // Looks up the id of pointer 0 and then that id's index, which yields the
                        // first pointer's index in this event.
                        int pointerId = event.getPointerId(0);
                        int pointerIndex = event.findPointerIndex(pointerId);
// Get the pointer's current position
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        List<String> supportedFocusModes = params.getSupportedFocusModes();
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusIndicator.setX(x - dptopx(50));
                            focusIndicator.setY(y - dptopx(50));

                            mPreview.camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean b, Camera camera) {

                                }
                            });
                        }
                    }
                    catch (Exception e) {}
                }
            });

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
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

            // Angle between the sensor and the current screen rotation. For example, a back camera
            // with orientation 90 gives 90 at ROTATION_0, 0 at ROTATION_90 and (90 - 270 + 360) %
            // 360 = 180 at ROTATION_270. Adding 360 keeps the value non-negative before the
            // modulo.
            int result = (info.orientation - degrees + 360) % 360;

            Camera.Parameters parameters = mPreview.camera.getParameters();
            // Camera.Parameters.setRotation sets the rotation applied to captured JPEGs, either as
            // rotated pixels or as an EXIF orientation tag, which onPictureTaken later reads.
            parameters.setRotation(result);
            // Helpers from the zxing camera utilities choose exposure, focus mode and preview fps
            // on the parameters object. Nothing takes effect until setParameters below.
            CameraConfigurationUtils.setBestExposure(parameters, true);
            CameraConfigurationUtils.setFocus(parameters, true, true, false);
            CameraConfigurationUtils.setBestPreviewFPS(parameters);
            // Flash is set only for the back camera. The front camera keeps whatever flash setting
            // the new preview already has.
            if(!isFrontCamera) {

                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }

            // All changes above are applied together in one setParameters call. If the camera
            // rejects them, the exception goes to the outer catch.
            mPreview.camera.setParameters(parameters);


            FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            previewLayoutParams.gravity = Gravity.TOP;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the largest value among all supported preview fps ranges and fixes both ends of the
     * preview range to it. For ranges [15000,15000] and [15000,30000] it sets 30000 to 30000. An
     * empty list leaves max at 0, giving a 0 to 0 range.
     */
    public void setFPSCamera(Camera.Parameters params) {
        List<Integer[]> fpsList = new ArrayList<>();
        List<int[]> fpsListpreview = params.getSupportedPreviewFpsRange();


        int max = 0;

        for(int i=0;i<fpsListpreview.size();i++)
            for(int j=0;j<fpsListpreview.get(0).length;j++)
            {
                // Seeds max with the first value read. The loop reads entry 0's length for every
                // row, which is the same for each row as long as every range has two ends.
                if(max==0) max = fpsListpreview.get(i)[j];
                if(fpsListpreview.get(i)[j]>max) max = fpsListpreview.get(i)[j];
                Log.i("previewfpss "+i+" "+j, fpsListpreview.get(i)[j]+"");
            }

        params.setPreviewFpsRange(max,max);

    }

    /**
     * Builds the legacy preview for the current camera, wires the camera switch, flash and zoom
     * controls, and prepares orientation, exposure, focus, fps and flash settings. It then calls
     * startCamera, which stops this preview and builds another one with the same setup. Any
     * exception is printed, and the remaining steps are skipped.
     */
    @Override
    protected void onResume() {

        super.onResume();

        try {

            int cameraId = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

            mPreview = new CameraPreview(this, cameraId, CameraPreview.LayoutMode.NoBlank);

            mPreview.setZOrderMediaOverlay(false);
            mPreview.setZOrderOnTop(false);
            // Same divisor rule as in startCamera. The zoom buttons below read zoomStep computed
            // from it.
            zoomDivisor=mPreview.camera.getParameters().getMaxZoom()/2;
            // Same pinch-zoom and tap-focus handler as in startCamera, attached to the preview
            // built here.
            mPreview.setOnTouchListener(new View.OnTouchListener() {
                float lastSpacing;
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Camera.Parameters params = mPreview.camera.getParameters();
                        int action = event.getAction();

                        if (event.getPointerCount() > 1) {
                            // handle multi-touch events
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                lastSpacing = getFingerSpacing(event);
                            } else if (action == MotionEvent.ACTION_MOVE) {
                                mPreview.camera.cancelAutoFocus();
                                handleZoom(event, params);
                            }


                        } else {
                            // handle single touch events
                            if (action == MotionEvent.ACTION_UP) {
                                handleFocus(event, params);
                            }
                        }
                    }
                    catch (Exception e) {}
                    return true;
                }

                private void handleZoom(MotionEvent event, Camera.Parameters params) {
                    try {
                        float fingerSpacing = getFingerSpacing(event);
                        if (mPreview.camera.getParameters().isZoomSupported() && mPreview.camera.getParameters().isSmoothZoomSupported()) {
                            maxZoom = mPreview.camera.getParameters().getMaxZoom();
                            zoomStep = maxZoom / zoomDivisor;
                            if (fingerSpacing > lastSpacing) {
// Zoom-in
                                if (maxZoom > (zoomLevel + zoomStep)) {
                                    zoomLevel = zoomLevel + zoomStep;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    mPreview.camera.startSmoothZoom(zoomLevel);
                                }
                            } else if (fingerSpacing < lastSpacing) {
// Zoom-out
                                if (zoomLevel > 0) {
                                    zoomLevel = zoomLevel - zoomStep;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    mPreview.camera.startSmoothZoom(zoomLevel);
                                }
                            }
                        } else {
                            if (mPreview.camera.getParameters().isZoomSupported() && !mPreview.camera.getParameters().isSmoothZoomSupported()) {
                                maxZoom = mPreview.camera.getParameters().getMaxZoom();
                                zoomStep = maxZoom / zoomDivisor;
                                if (fingerSpacing > lastSpacing) {
// Zoom-in
                                    if (maxZoom > (zoomLevel + zoomStep)) {
                                        zoomLevel = zoomLevel + zoomStep;
                                        zoomSeekBar.setProgress(zoomLevel);
                                        zoomSeekBar.updateThumb();
                                        Camera.Parameters p = mPreview.camera.getParameters();
                                        p.setZoom(zoomLevel);
                                        mPreview.camera.setParameters(p);
                                    }
                                } else if (fingerSpacing < lastSpacing) {
// Zoom-out
                                    if (zoomLevel > 0) {
                                        zoomLevel = zoomLevel - zoomStep;
                                        zoomSeekBar.setProgress(zoomLevel);
                                        zoomSeekBar.updateThumb();
                                        Camera.Parameters p = mPreview.camera.getParameters();
                                        p.setZoom(zoomLevel);
                                        mPreview.camera.setParameters(p);
                                    }
                                }
                            }
                        }
                        lastSpacing = fingerSpacing;
                    } catch (Exception e) {
                    }
                }

                private float getFingerSpacing(MotionEvent event) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    return (float) Math.sqrt(x * x + y * y);
                }
                public void handleFocus(MotionEvent event, Camera.Parameters params) {
                    try {
                        int pointerId = event.getPointerId(0);
                        int pointerIndex = event.findPointerIndex(pointerId);
// Get the pointer's current position
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        List<String> supportedFocusModes = params.getSupportedFocusModes();
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusIndicator.setX(x - dptopx(50));
                            focusIndicator.setY(y - dptopx(50));

                            mPreview.camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean b, Camera camera) {

                                }
                            });
                        }
                    }
                    catch (Exception e) {}
                }
            });



            // The flag is flipped before startCamera because startCamera reads it to choose the
            // camera id. The flash button is hidden while the front camera is in use.
            findViewById(R.id.camera_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isFrontCamera)
                    {
                        isFrontCamera = false;
                        startCamera();
                        findViewById(R.id.camera_flash).setVisibility(View.VISIBLE);


                    }
                    else
                    {
                        isFrontCamera = true;
                        startCamera();
                        findViewById(R.id.camera_flash).setVisibility(View.GONE);
                    }

                }
            });

            // Each tap advances the flash mode one place, applies it to fresh camera parameters,
            // and sets the icon of the new mode: ON uses flash, OFF uses flash_no and AUTO uses
            // flash_auto.
            findViewById(R.id.camera_flash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Camera.Parameters p = mPreview.camera.getParameters();

                    switch (flashMode) {
                        case AUTO:

                            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            mPreview.camera.setParameters(p);
                            flashMode = FlashMode.ON;
                            break;
                        case ON:

                            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_no);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            mPreview.camera.setParameters(p);
                            flashMode = FlashMode.OFF;
                            break;
                        case OFF:

                            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_auto);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            mPreview.camera.setParameters(p);
                            flashMode = FlashMode.AUTO;
                            break;
                    }
                }
            });


            // Three cases: smooth zoom drives the camera with startSmoothZoom, plain zoom writes
            // setZoom through parameters, and no zoom hides all three zoom controls.
            if (mPreview.camera.getParameters().isZoomSupported() && mPreview.camera.getParameters().isSmoothZoomSupported()) {
                maxZoom = mPreview.camera.getParameters().getMaxZoom();
                zoomStep = maxZoom / zoomDivisor;
                findViewById(R.id.camera_zoom_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Zoom in by one step, staying below maxZoom. With maxZoom 30, step 2
                            // and level 26, the level becomes 28, and a further tap does nothing.
                            if (maxZoom > (zoomLevel + zoomStep)) {
                                zoomLevel = zoomLevel + zoomStep;
                                zoomSeekBar.setProgress(zoomLevel);
                                zoomSeekBar.updateThumb();
                                mPreview.camera.startSmoothZoom(zoomLevel);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                findViewById(R.id.camera_zoom_out).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Zoom out by two steps, but only if the result stays non-negative.
                            // Level 4 with step 2 goes to 0, while level 2 stays at 2 because 2 -
                            // 4 is below zero.
                            if ((zoomLevel - (zoomStep * 2) >= 0)) {
                                zoomLevel = zoomLevel - (zoomStep * 2);

                                zoomSeekBar.setProgress(zoomLevel);
                                zoomSeekBar.updateThumb();
                                mPreview.camera.startSmoothZoom(zoomLevel);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // The seek bar's maximum is maxZoom, so its progress value is used directly as the
                // zoom index.
                zoomSeekBar.setMax(maxZoom);
                zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
                        try {
                            // Slider moves overwrite zoomLevel, so later pinch or button steps
                            // continue from the slider position. This also runs when setProgress
                            // is called from code.
                            zoomLevel = progresValue;

                            mPreview.camera.startSmoothZoom(zoomLevel);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else {
                if(mPreview.camera.getParameters().isZoomSupported() && !mPreview.camera.getParameters().isSmoothZoomSupported()) {
                    maxZoom = mPreview.camera.getParameters().getMaxZoom();
                    zoomStep = maxZoom / zoomDivisor;
                    findViewById(R.id.camera_zoom_in).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Without smooth zoom, the in button moves two steps at once and
                                // still stays strictly below maxZoom.
                                if (maxZoom > ((zoomLevel + zoomStep * 2))) {
                                    zoomLevel = zoomLevel + zoomStep * 2;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();

                                    Camera.Parameters p = mPreview.camera.getParameters();
                                    p.setZoom(zoomLevel);
                                    mPreview.camera.setParameters(p);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    findViewById(R.id.camera_zoom_out).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // zoomLevel * 2 > 0 holds exactly when zoomLevel is positive, so
                                // the two-step decrease is applied whenever the level is above
                                // zero.
                                if ((zoomLevel * 2) > 0) {
                                    zoomLevel = zoomLevel - zoomStep * 2;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    Camera.Parameters p = mPreview.camera.getParameters();
                                    p.setZoom(zoomLevel);
                                    mPreview.camera.setParameters(p);

                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    zoomSeekBar.setMax(maxZoom);
                    zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
                            try {
                                // Writes the slider value straight into the camera parameters,
                                // because this camera cannot zoom smoothly.
                                zoomLevel = progresValue;
                                Camera.Parameters p = mPreview.camera.getParameters();
                                p.setZoom(zoomLevel);
                                mPreview.camera.setParameters(p);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
                else {
                    // Without zoom support, the slider and both zoom buttons are removed from the
                    // layout.
                    findViewById(R.id.pick_pic_seek_zoom).setVisibility(View.GONE);
                    findViewById(R.id.camera_zoom_in).setVisibility(View.GONE);
                    findViewById(R.id.camera_zoom_out).setVisibility(View.GONE);
                }

            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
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

            // Same rotation formula as in startCamera.
            int result = (info.orientation - degrees + 360) % 360;

            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_auto);
            Camera.Parameters parameters = mPreview.camera.getParameters();
            parameters.setRotation(result);
            CameraConfigurationUtils.setBestExposure(parameters, true);
            CameraConfigurationUtils.setFocus(parameters, true, true, false);
            CameraConfigurationUtils.setBestPreviewFPS(parameters);
            // Passes the activity, camera id and camera to the Utils helper for the preview's
            // display orientation. The JPEG rotation was set on the parameters object separately.
            Utils.setCameraDisplayOrientation(this, cameraId, mPreview.camera);
            parameters.setRotation(result);
            if(!isFrontCamera) {

                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            // Matches the flash_auto icon set above, and is set for the front camera too.
            flashMode = FlashMode.AUTO;

            try {
                if (mPreview != null) mPreview.camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            previewLayoutParams.gravity = Gravity.TOP;

            // Passes the shutter state from the last capture on to the new preview.
            mPreview.setShutted(wasShutted);

            // Runs last, after all buttons are wired. It replaces the preview built above with a
            // new one for the same camera.
            startCamera();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts dp to whole pixels for the current display, truncating. At density 3.0, 50dp gives
     * 150px.
     */
    public int dptopx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Returns the position of index within selectedIndexes, or -1 when that tile is not selected.
     * Because selectedPalette is kept parallel, the same position also locates the tile's color
     * there.
     */
    public int isOnSelected(int index) {
        for(int i=0;i<selectedIndexes.size();i++)
        {
            if(index==selectedIndexes.get(i)) return i;
        }
        return -1;
    }

    /**
     * Rebuilds the swatch row for bitmap and resets every selection. It adds a tile for each
     * Palette profile color the bitmap yields, in the order dark muted, dark vibrant, light muted,
     * light vibrant, muted, vibrant. It then adds one tile per entry of paletteColors and attaches
     * the select handler to every tile. Tapping tiles selects up to two colors, and the done
     * button is visible only when exactly two are selected.
     */
    public void setPaletteColors(final LinearLayout container, Bitmap bitmap, ArrayList<Integer> paletteColors) {
        selectedIndexes.clear();
        selectedPalette.clear();
        pickedColors.clear();
        // Removing the old tiles together with clearing the lists keeps tile positions and list
        // positions in step from zero.
        container.removeAllViews();

        final Display display    = getWindowManager().getDefaultDisplay();
        final Point   outputSize = new Point();
        display.getSize( outputSize );
        int screenWidth = outputSize.x;

        // Generates the palette synchronously on the calling thread, which is the UI thread in
        // every shown caller.
        Palette p = Palette.from(bitmap).generate();


        GradientDrawable gradientDrawable= new GradientDrawable();
        gradientDrawable.setColor(Color.BLACK);
        gradientDrawable.setCornerRadius(2000);
        final ArrayList<Integer> colorList = new ArrayList<>();

        // Each tile is a square one eleventh of the screen width. On a 1080px screen that is 98px,
        // with a 5dp margin on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/11, screenWidth/11);
        params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        params.gravity=Gravity.CENTER;

        int strokeWidth = (int ) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The inner circle is smaller than the outer frame by the 2dp stroke width, so a ring of
        // the outer frame shows around it.
        FrameLayout.LayoutParams paramsInner = new FrameLayout.LayoutParams((screenWidth/11)-strokeWidth, (screenWidth/11)-strokeWidth);
        paramsInner.gravity = Gravity.CENTER;


        FrameLayout frame = new FrameLayout(this);
        FrameLayout frameForeground = new FrameLayout(this);

        frame.setLayoutParams(params);
        frameForeground.setLayoutParams(paramsInner);
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(p.getDarkMutedColor(0));
        // A 2000px corner radius is larger than half of any tile here, so the shape is drawn as a
        // circle.
        shape.setCornerRadius(2000);
        shape.setStroke(10, getResources().getColor(R.color.gray_dark));
        frameForeground.setBackground(shape);
        frame.addView(frameForeground);

        // Palette returns the supplied default when the image has no such swatch. Passing 99999
        // tells a missing swatch apart from a real color, and a missing swatch's tile is built but
        // never added.
        if(p.getDarkMutedColor(99999)!=99999) {
            // The color goes into pickedColors and colorList and the tile goes into the container
            // together, so tile position i and list entry i describe the same color.
            pickedColors.add(p.getDarkMutedColor(0));
            colorList.add(p.getDarkMutedColor(0));
            container.addView(frame);

        }





        frame = new FrameLayout(this);
        frameForeground = new FrameLayout(this);

        frame.setLayoutParams(params);
        frameForeground.setLayoutParams(paramsInner);

        shape = new GradientDrawable();


        shape.setColor(p.getDarkVibrantColor(0));
        shape.setCornerRadius(2000);
        shape.setStroke(10, getResources().getColor(R.color.gray_dark));
        frameForeground.setBackground(shape);
        frame.addView(frameForeground);

        if(p.getDarkVibrantColor(99999)!=99999) {
            pickedColors.add(p.getDarkVibrantColor(0));
            colorList.add(p.getDarkVibrantColor(0));
            container.addView(frame);

        }



        frame = new FrameLayout(this);
        frameForeground = new FrameLayout(this);

        frame.setLayoutParams(params);
        frameForeground.setLayoutParams(paramsInner);

        shape = new GradientDrawable();

        shape.setColor(p.getLightMutedColor(0));
        shape.setCornerRadius(2000);
        shape.setStroke(10, getResources().getColor(R.color.gray_dark));
        frameForeground.setBackground(shape);
        frame.addView(frameForeground);
        if(p.getLightMutedColor(99999)!=99999) {
            pickedColors.add(p.getLightMutedColor(0));
            colorList.add(p.getLightMutedColor(0));
            container.addView(frame);

        }


        frame = new FrameLayout(this);
        frameForeground = new FrameLayout(this);

        frame.setLayoutParams(params);
        frameForeground.setLayoutParams(paramsInner);

        shape = new GradientDrawable();

        shape.setColor(p.getLightVibrantColor(0));
        shape.setCornerRadius(2000);
        shape.setStroke(10, getResources().getColor(R.color.gray_dark));
        frameForeground.setBackground(shape);
        frame.addView(frameForeground);
        if(p.getLightVibrantColor(99999)!=99999) {
            pickedColors.add(p.getLightVibrantColor(0));
            colorList.add(p.getLightVibrantColor(0));
            container.addView(frame);

        }


        frame = new FrameLayout(this);
        frameForeground = new FrameLayout(this);

        frame.setLayoutParams(params);
        frameForeground.setLayoutParams(paramsInner);

        shape = new GradientDrawable();

        shape.setColor(p.getMutedColor(0));
        shape.setCornerRadius(2000);
        shape.setStroke(10, getResources().getColor(R.color.gray_dark));
        frameForeground.setBackground(shape);
        frame.addView(frameForeground);

        if(p.getMutedColor(99999)!=99999) {
            pickedColors.add(p.getMutedColor(0));
            colorList.add(p.getMutedColor(0));
            container.addView(frame);

        }


        frame = new FrameLayout(this);
        frameForeground = new FrameLayout(this);

        frame.setLayoutParams(params);
        frameForeground.setLayoutParams(paramsInner);

        shape = new GradientDrawable();

        shape.setColor(p.getVibrantColor(0));
        shape.setCornerRadius(2000);
        shape.setStroke(10, getResources().getColor(R.color.gray_dark));
        frameForeground.setBackground(shape);
        frame.addView(frameForeground);
        if(p.getVibrantColor(99999)!=99999) {
            pickedColors.add(p.getVibrantColor(0));
            colorList.add(p.getVibrantColor(0));
            container.addView(frame);

        }



        // User-sampled colors come after the swatches and are always shown. Their tiles are added
        // without a presence check.
        for(int i=0;i<paletteColors.size();i++)
        {
            final FrameLayout frameLayout = new FrameLayout(this);
            FrameLayout frameLayoutInner = new FrameLayout(this);


            frameLayout.setLayoutParams(params);
            frameLayoutInner.setLayoutParams(paramsInner);

            shape = new GradientDrawable();

            shape.setColor(paletteColors.get(i));
            shape.setCornerRadius(2000);
            shape.setStroke(10, getResources().getColor(R.color.gray_dark));
            frameLayoutInner.setBackground(shape);
            frameLayout.addView(frameLayoutInner);
            pickedColors.add(paletteColors.get(i));
            colorList.add(paletteColors.get(i));
            container.addView(frameLayout);

        }



        // A child's position, index, also indexes colorList. This holds because every tile
        // added to the container above appends its color to colorList in the same order.
        for(int i=0;i<container.getChildCount();i++)
        {
            // A final copy of the loop index for the click handler, which uses it both as the
            // tile's position in colorList and as the key in selectedIndexes.
            final int index = i;
            container.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FrameLayout frameLayout = (FrameLayout) view;


                    // The check overlay is inflated on every tap but added only when a tile
                    // becomes selected.
                    ImageView check = (ImageView) LayoutInflater.from(Pick_pic_2.this).inflate(R.layout.check_foreground,null);
                    int location = isOnSelected(index);
                    if(location == -1) {
                            // A third selection is ignored. The tile stays unchecked until one of
                            // the two selected tiles is tapped again.
                            if(selectedPalette.size()<2) {
                                frameLayout.addView(check);
                                selectedPalette.add(colorList.get(index));
                                selectedIndexes.add(index);
                            }
                    }
                    else
                    {
                        // location is a primitive int, so remove(int) drops the entry at that position
                        // instead of searching for an equal Integer. selectedPalette and
                        // selectedIndexes are always added to, removed from and cleared together,
                        // so the same position matches in both.
                        selectedPalette.remove(location);
                        selectedIndexes.remove(location);
                        // Removes the tile's last child, which is the check overlay added when it
                        // was selected, because the inner circle was added first.
                        frameLayout.removeViewAt(frameLayout.getChildCount()-1);
                    }

                    // The done button reads entries 0 and 1 of selectedPalette, so it is shown
                    // only when both exist.
                    if(selectedPalette.size()==2) {
                        findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.VISIBLE);
                    }
                    else {
                        findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.GONE);
                    }
                }
            });
        }

    }


    /**
     * Slides the palette panel by animating its bottom margin over 400ms. With down true the
     * margin goes from 0 to -height, pushing the panel down out of view. With down false it goes
     * back from -height to 0. The view's layout params have to be LinearLayout.LayoutParams, or
     * the cast in the update listener throws.
     */
    public void animation_palette(final LinearLayout view, Boolean down , final int height ){

        int start = down? 0 : -height ;
        int end = down? -height : 0;


        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // The animator emits Integer values because it was built with ofInt, so this cast
                // holds.
                layoutParams.bottomMargin = value;

                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Restores the camera controls. The flash button returns only for the back camera, matching
     * the switch handler.
     */
    public void showCameraInterface() {
        if(!isFrontCamera) {
            findViewById(R.id.camera_flash).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.camera_switch).setVisibility(View.VISIBLE);
    }

    public void hideCameraInterface(){
        findViewById(R.id.camera_flash).setVisibility(View.GONE);
        findViewById(R.id.camera_switch).setVisibility(View.GONE);
    }

    /**
     * Shows the color-picker button by sliding it in from the top and hides the close button when
     * the slide ends. On first use it also shows a one-time tutorial. The tutorial flag is cleared
     * with commit, which writes synchronously, before the tutorial is shown.
     */
    public void showPicker(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if(sharedPreferences.getBoolean("tutorial_pick_color",true))
        {
            sharedPreferences.edit().putBoolean("tutorial_pick_color",false).commit();
            ShowcaseView.insertShowcaseView(new ViewTarget(R.id.pick_pic_pick_color_button, this), this, getResources().getString(R.string.tutorial_pick_color_title), getResources().getString(R.string.tutorial_pick_color_body));
        }

        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate_from_top_to_bottom);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ( pickColorButton).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.pick_pic_pick_color_close).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ( pickColorButton).startAnimation(translate);
    }


    /**
     * Slides the picker button back out and hides it when the slide ends. hideClose decides at the
     * start whether the close button is hidden or shown.
     */
    public void hidePicker(final Boolean hideClose){
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate_from_bottom_to_top);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.pick_pic_pick_color_close).setVisibility(hideClose ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pickColorButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pickColorButton.startAnimation(translate);
    }

    /**
     * Releases the legacy preview when the activity leaves the foreground. The catch also covers a
     * preview that is already null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            mPreview.stop();
            mPreview = null;
        }
        catch (Exception e) {

        }
    }

    /**
     * Sets up the screen. It wires color picking on the shown image, the pick, close and done
     * buttons of the picker, the palette done and back buttons, and the shutter button. It also
     * puts Camera2BasicFragment into camera_layout, which captures the pictures.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_pick_pic);


        FrameLayout frame = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100,100);
        frame.setLayoutParams(params);



        colorPickedView = (FrameLayout) findViewById(R.id.pick_pic_color_picked);
        pickColorButton = ((ImageButton) findViewById(R.id.pick_pic_pick_color_button));

        // The pick button stays hidden until a picture is shown, when showPicker brings it in.
        pickColorButton.setVisibility(View.GONE);
        // Enters picking mode: the palette slides down, the sampled-color swatch and close button
        // appear, and the shutter is hidden so that no capture starts while picking.
        pickColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.GONE);
                hidePicker(false);
                colorPickedView.setVisibility(View.VISIBLE);
                // 135dp is the panel height passed to animation_palette. At density 3.0 it is
                // 405px, so the bottom margin goes from 0 to -405.
                animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), true, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));
                findViewById(R.id.pick_pic_shutter_button).setVisibility(View.GONE);
            }
        });

        zoomSeekBar = (SeekBarVertical) findViewById(R.id.pick_pic_seek_zoom);

        // Leaves picking mode without keeping the sampled color. The swatch row is rebuilt from
        // the shown image and the unchanged paletteColors, which also clears any tile selection.
        findViewById(R.id.pick_pic_pick_color_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.pick_pic_pick_color_done).setVisibility(View.GONE);
                showPicker();
                // The row is built from Utils.cropBitmapToCenter of the image currently shown, the
                // same helper used when a picture first arrives.
                setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(((BitmapDrawable)(((ImageView) findViewById(R.id.image_taken)).getDrawable())).getBitmap()),paletteColors);

                colorPickedView.setVisibility(View.GONE);
                animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));
                findViewById(R.id.pick_pic_shutter_button).setVisibility(View.VISIBLE);
            }
        });


        findViewById(R.id.pick_pic_pick_color_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.pick_pic_pick_color_done).setVisibility(View.GONE);
                showPicker();
                // One-element array holding the sampled color at the moment done is tapped.
                final int[] palColor = {pickedColor};

                colorPickedView.setVisibility(View.GONE);

                animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));


                // once the palette row is full, drop the oldest picked color and append the new one
                if(((LinearLayout) findViewById(R.id.pick_pic_select_palette_container)).getChildCount()>=8)
                {
                    int temp = paletteColors.get(0);
                    for(int i=0;i<paletteColors.size();i++)
                    {
                        // Shifts every sampled color one place toward the front, overwriting the
                        // oldest, and leaves the last place for the new color.
                        if(i+1<paletteColors.size()) paletteColors.set(i,paletteColors.get(i+1));
                    }
                    paletteColors.set(paletteColors.size()-1,palColor[0]);
                }
                else paletteColors.add(palColor[0]);
                // Rebuilding the row also resets selectedPalette and selectedIndexes, so the user
                // has to choose the two colors again.
                setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(((BitmapDrawable)(((ImageView) findViewById(R.id.image_taken)).getDrawable())).getBitmap()),paletteColors);
                findViewById(R.id.pick_pic_shutter_button).setVisibility(View.VISIBLE);
            }
        });

        Typeface tf =  Typeface.createFromAsset(getAssets(), "Intro-Light.otf");

        Typeface tb = Typeface.createFromAsset(getAssets(), "Intro-Regular.otf");

        ((TextView) findViewById(R.id.pick_pic_select_palette_text_two_colors)).setTypeface(tf);

        // While the sampled-color swatch is visible, touching the image samples the color under
        // the finger on down and move, and a lift shows the done button. Otherwise the listener
        // returns false so the event is not consumed.
        findViewById(R.id.image_taken).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(colorPickedView.getVisibility()==View.VISIBLE) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // The swatch background is cast to GradientDrawable and recolored in
                            // place. invalidateSelf asks the drawable to redraw with the new
                            // color.
                            GradientDrawable shape = (GradientDrawable) colorPickedView.getBackground();
                            shape.setColor(findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY()));
                            // findColor is called a second time with the same point, so the stored
                            // color equals the one just painted while the bitmap is unchanged.
                            pickedColor =findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY());
                            shape.invalidateSelf();


                            return true;
                        case MotionEvent.ACTION_MOVE:

                            shape = (GradientDrawable) colorPickedView.getBackground();
                            shape.setColor(findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY()));
                            pickedColor =findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY());
                            shape.invalidateSelf();


                            return true;

                        case MotionEvent.ACTION_UP:
                            findViewById(R.id.pick_pic_pick_color_done).setVisibility(View.VISIBLE);

                            return true;
                    }
                }
                return false;

            }
        });

        // Focus marker: a 100dp square with a 70dp ring centered inside it, both drawn with
        // rounded_focus_camera at reduced alpha.
        focusIndicator = new FrameLayout(this);
        focusIndicator.setLayoutParams(new FrameLayout.LayoutParams(dptopx(100), dptopx(100)));
        focusIndicator.setAlpha(0.7f);
        FrameLayout frameInner = new FrameLayout(this);

        FrameLayout.LayoutParams paramsIn = new FrameLayout.LayoutParams(dptopx(70), dptopx(70));
        paramsIn.gravity = Gravity.CENTER;
        frameInner.setLayoutParams(paramsIn );
        frameInner.setBackgroundResource(R.drawable.rounded_focus_camera);
        frameInner.setAlpha(0.4f);
        focusIndicator.setBackgroundResource(R.drawable.rounded_focus_camera);
        focusIndicator.addView(frameInner);

        // Returns the result to the caller and closes. The extras carry the saved image path when
        // there is one, every tile color and the two selected colors. The button is visible only
        // when two colors are selected, so get(0) and get(1) both exist.
        findViewById(R.id.pick_pic_select_palette_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                Log.i("ARRRAYLISTPICKED","ARRAYSIZE: "+imagePath);

                if (imagePath!=null) resultIntent.putExtra("image_path", imagePath);
                // An ArrayList<Integer> matches the Serializable overload of putExtra, so the
                // receiver reads it back as a Serializable extra.
                resultIntent.putExtra("list_colors_picked",pickedColors);
                resultIntent.putExtra("primary_color_palette", selectedPalette.get(0));
                resultIntent.putExtra("secondary_color_palette", selectedPalette.get(1));
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
            }
        });
        // Finishing without setResult returns RESULT_CANCELED to the caller.
        findViewById(R.id.pick_pic_select_palette_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mLayout = (FrameLayout) findViewById(R.id.camera_layout);

        // The fragment fills camera_layout. The shutter button captures through it, not through
        // mPreview.
        cameraFragment = Camera2BasicFragment.newInstance();

        getFragmentManager().beginTransaction()
                .replace(R.id.camera_layout, cameraFragment)
                .commit();

        // Hides the done button and the previous image, registers a fresh shut listener, then asks
        // the fragment to take a picture. The listener is set first so that it is in place when
        // the picture arrives.
        findViewById(R.id.pick_pic_shutter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try {
                    findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.GONE);
                        findViewById(R.id.image_taken).setVisibility(View.GONE);
                        cameraFragment.setShutListener(new Camera2BasicFragment.shutListener() {
                            @Override
                            public void onShut(final Bitmap bitmap) {
                                // The view changes are posted with runOnUiThread, so they run on
                                // the UI thread whatever thread delivers onShut.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Bitmap bitmapToshow = bitmap;
                                        // Colours picked on the previous image do not belong to this one.
                                        paletteColors.clear();

                                        showPicker();

                                        findViewById(R.id.image_taken).setVisibility(View.VISIBLE);
                                        ((ImageView) findViewById(R.id.image_taken)).setImageBitmap(bitmapToshow);
                                        // Both paletteColors and the list passed here are empty,
                                        // so the new row holds only Palette swatches from the
                                        // center crop of the new picture.
                                        setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(bitmapToshow), new ArrayList<Integer>());
                                        findViewById(R.id.pick_pic_shut_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                        ((ImageButton) findViewById(R.id.pick_pic_shutter_button)).setImageResource(R.drawable.reshut_button);
                                        findViewById(R.id.pick_pic_seek_zoom).setVisibility(View.GONE);
                                        findViewById(R.id.camera_zoom_in).setVisibility(View.GONE);
                                        findViewById(R.id.camera_zoom_out).setVisibility(View.GONE);

                                        // down false slides the palette panel up into view, from a
                                        // -height margin back to 0.
                                        animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));
                                    }
                                });
                            }
                        });
                        cameraFragment.takePicture();

                }
                catch (Exception e) {

                }
            }


        });


    }

    /**
     * Swaps in custom transition animations for the exit, after super.finish has been called.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_animation, R.anim.activity_exit);
    }


    /**
     * Legacy capture callback. It decodes the JPEG, mirrors front-camera shots, saves the raw
     * bytes under Pictures, rotates the bitmap by the saved file's EXIF orientation, and then
     * shows the image with a fresh swatch row. If saving or rotating fails, the bitmap is shown
     * unrotated.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            if(isFrontCamera && dialog != null)dialog.dismiss();
            // Records that a picture was taken. wasShutted hands this state to the next preview
            // that onResume builds.
            mPreview.setShutted(true);
            wasShutted = true;



            // Decodes the full JPEG. Front-camera shots are mirrored left to right to match what
            // the preview showed.
            Bitmap bitmapToshow = isFrontCamera ? flip(BitmapFactory.decodeByteArray(data, 0, data.length), Direction.HORIZONTAL) :  BitmapFactory.decodeByteArray(data, 0, data.length);




            try {
                File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                saveDirectory = new File(externalStoragePublicDirectory, "DressWatchCameraImage");

                // When the folder can neither be found nor created, the photo is not saved and no
                // path is returned, but the catch below goes on to show the image, picker and
                // palette.
                if (! saveDirectory.exists() && ! saveDirectory.mkdirs()) {
                    Log.d("LOL", "Can't create directory to save image.");
                    imagePath = null;
                    throw new IOException("Can't create directory to save image.");
                }
                String filename = "Picture_" + (new Date()).getTime() + ".jpg";
                // The path is built from the epoch milliseconds, such as
                // Picture_1700000000000.jpg, and stored in imagePath so the done button can return
                // it.
                imagePath = saveDirectory.getPath() + File.separator + filename;
                File pictureFile = new File(imagePath);
                // try-with-resources closes the stream even when write fails. A failed write is
                // only logged, and the code goes on to read EXIF from the path.
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(data);
                }
                catch (Exception error) {
                    Log.d("ERR", "File not saved: " + error.getMessage());
                }

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(imagePath);
                    String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // Mirroring then turning by -a gives the same picture as turning by a then
                // mirroring. The front-camera branch therefore negates each angle used for the
                // back camera, because its bitmap was mirrored first.
                if(isFrontCamera) {
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                        bitmapToshow = rotate(bitmapToshow, -90);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                        bitmapToshow = rotate(bitmapToshow, -270);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                        bitmapToshow = rotate(bitmapToshow, -180);
                    }

                }
                else
                {
                    // The tag values 6, 8 and 3 turn the bitmap by 90, 270 and 180 degrees. Any
                    // other value leaves it as decoded.
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                        bitmapToshow = rotate(bitmapToshow, 90);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                        bitmapToshow = rotate(bitmapToshow, 270);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                        bitmapToshow = rotate(bitmapToshow, 180);
                    }
                }

                }
                catch (Exception e) {
                e.printStackTrace();
            }

            // Colors sampled on an earlier picture are dropped before the row for this picture is
            // built.
            paletteColors.clear();
            showPicker();
            findViewById(R.id.image_taken).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.image_taken)).setImageBitmap(bitmapToshow);

            // Same display steps as the fragment path: show the bitmap, build swatches from its
            // center crop, switch the shutter icon, hide zoom and slide the palette into view.
            setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(bitmapToshow ),new ArrayList<Integer>());

            findViewById(R.id.pick_pic_shut_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((ImageButton) findViewById(R.id.pick_pic_shutter_button)).setImageResource(R.drawable.reshut_button);
            findViewById(R.id.pick_pic_seek_zoom).setVisibility(View.GONE);
            findViewById(R.id.camera_zoom_in).setVisibility(View.GONE);
            findViewById(R.id.camera_zoom_out).setVisibility(View.GONE);

            animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));
        } catch (Exception e)
        {

            // Closes the dialog if one exists. Its own failure is swallowed so that the original
            // exception is still printed.
            try {
                dialog.dismiss();
            }
            catch (Exception ex)
            {

            }
            e.printStackTrace();
        }
    }

    /**
     * Required by Camera.ShutterCallback. Nothing is done at the moment of the shutter.
     */
    @Override
    public void onShutter() {

    }
}
