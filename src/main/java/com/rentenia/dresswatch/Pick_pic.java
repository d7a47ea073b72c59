/*
 * Runs a camera screen that takes one photo, shows it, and lets the user choose two colours from a
 * strip of swatches drawn from that photo, then returns them to the calling activity. onResume and
 * startCamera build a CameraPreview, wire pinch zoom, tap focus, flash and zoom controls, and set
 * the JPEG rotation; the shutter button calls takePicture, whose JPEG arrives in onPictureTaken.
 * That callback saves and orients the image, shows it, and fills the strip through
 * setPaletteColors from Palette swatches plus colours the user sampled by touch with findColor.
 * The preview's shutted flag, mirrored in isPictureTaken, decides whether the shutter takes a
 * photo or returns to live view, and the Done button answers with the image path, all strip
 * colours and the two selected ones.
 */
package com.rentenia.dresswatch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * The activity serves as its own shutter and JPEG callback; the shutter button passes it as both
 * to takePicture.
 */
public class Pick_pic extends Activity implements Camera.ShutterCallback, Camera.PictureCallback {
    /**
     * Focus ring built in onCreate; handleFocus subtracts 50dp from each tap coordinate so that
     * this 100dp square is centred on the tapped point.
     */
    FrameLayout focusIndicator;
    /**
     * Public Pictures/DressWatchCameraImage folder, set in onPictureTaken and created there when
     * it does not exist.
     */
    File saveDirectory;
    /**
     * imagePath holds the saved JPEG's full path, or null when the folder could not be made; the
     * Done handler sends it back only when it is non-null. pickColorButton enters touch-sampling
     * mode and is slid in and out by showPicker and hidePicker.
     */
    String imagePath; ImageButton pickColorButton;
    /**
     * Round preview of the colour under the finger. Its visibility also acts as the switch that
     * lets the photo's touch listener sample colours.
     */
    FrameLayout pickedColorView;
    /**
     * Full-screen white dialog used only for front-camera shots; it is created anew for each such
     * shot and dismissed in onPictureTaken.
     */
    Dialog captureDialog;
    /**
     * Colours the user sampled by touch. They are appended after the Palette swatches on every
     * rebuild of the strip and cleared when the user goes back to live view.
     */
    ArrayList<Integer> paletteColors = new ArrayList<Integer>();
    /**
     * Last colour returned by findColor while sampling; the pick-colour Done handler appends it to
     * paletteColors.
     */
    int pickedColor = Color.BLACK;
    SeekBarVertical zoomSeekBar;
    /**
     * Current zoom index, shared by pinch, buttons and seek bar and kept equal to the seek bar's
     * progress.
     */
    int zoomLevel = 0;
    int maxZoom = 0;
    /**
     * Change in zoom index per pinch move, computed as maxZoom / zoomDivisor. zoomDivisor is reset
     * to half the camera's maximum each time a preview is built, so a maximum of 30 gives a
     * divisor of 15 and a step of 2.
     */
    int zoomStep = 1;
    int zoomDivisor = 2;
    /**
     * Position in the flash cycle OFF, AUTO, ON. It is reset to AUTO whenever a camera is
     * configured.
     */
    FlashMode flashMode = FlashMode.OFF;
    Boolean isLocked = false;
    /**
     * Chooses which camera onResume and startCamera open. It also decides mirroring, the
     * white-screen dialog and whether the flash button is shown.
     */
    Boolean isFrontCamera = false;
    /**
     * True from the moment a picture is taken until the user returns to live view. Each new
     * preview copies it into its shutted state, so a rebuilt preview keeps the same shutter mode.
     */
    Boolean isPictureTaken = false;
    Boolean isReady = false;
    /**
     * Every colour in the strip, in display order; setPaletteColors rebuilds it, and the Done
     * handler returns it as list_colors_picked.
     */
    ArrayList<Integer> pickedColors = new ArrayList<Integer>();
    /**
     * selectedIndices and selectedPaletteColors are parallel lists. Entry k of each names the same
     * selected swatch, first by its strip position and then by its colour, and the lists hold at
     * most two entries.
     */
    ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    ArrayList<Integer> selectedPaletteColors = new ArrayList<Integer>();
    /**
     * Camera container; the preview is always inserted at child index 0.
     */
    private FrameLayout mLayout;
    /**
     * Current camera surface. startCamera replaces it and onPause nulls it, so handlers always
     * reach the camera through this field rather than through a captured copy.
     */
    private CameraPreview mPreview;
    /**
     * Maps the touch point from view pixels to bitmap pixels by the ratio of their sizes, then
     * averages the RGB values of a square block around that point. For a 2000 px wide bitmap in a
     * 1000 px wide view, x = 300 becomes column 600, and columns 596 to 604 are read.
     */
    public static int findColor(View v, int x, int y) {
        try {
            ImageView iv = ((ImageView) v);
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            Bitmap bmap = drawable.getBitmap();
            int touchX = (int) (x * ((double) bmap.getWidth() / (double) iv.getWidth()));
            int touchY = (int) (y * ((double) bmap.getHeight() / (double) iv.getHeight()));
            // thresh 4 gives 2*4+1 = 9 pixels per side, so 81 pixels are read when the block lies
            // fully inside the bitmap.
            int thresh = 4;
            int count = 0;
            int totalr = 0, totalg = 0, totalb = 0;
            // Average the pixels around the touched point
            for (int i = touchX - thresh; i <= touchX + thresh; i++) {
                for (int j = touchY - thresh; j <= touchY + thresh; j++) {
                    try {
                        // getPixel throws for coordinates outside the bitmap. Such pixels are
                        // skipped and not counted, so near an edge the average uses only the
                        // pixels that exist.
                        int pixel = bmap.getPixel(i, j);
                        totalr += Color.red(pixel);
                        totalg += Color.green(pixel);
                        totalb += Color.blue(pixel);
                        count++;
                    } catch (Exception e) {

                    }
                }
            }
            try {
                // When every sampled pixel lay outside the bitmap, count is 0, the integer
                // division throws, and black is returned instead.
                return Color.rgb(totalr / count, totalg / count, totalb / count);
            } catch (Exception e) {

                return Color.BLACK;
            }
        } catch (Exception e) {

            // Any other failure, such as a view that is not an ImageView holding a BitmapDrawable,
            // also yields black.
            return Color.BLACK;
        }

    }

    /**
     * Slides the strip by animating its bottom margin over 400 ms. The margin runs from -size to 0
     * when isBottom is false, bringing the strip into view, and from 0 to -size when it is true,
     * pushing the strip below the edge. Callers pass 135dp in pixels, so at density 3 the margin
     * runs between 0 and -405.
     */
    public void animation_palette(final LinearLayout c, Boolean isBottom, int size) {
        int initial = -size; int end = 0;
        if (isBottom) {
            int temp = end;
            end = initial;
            initial = temp;
        }
        ValueAnimator slideAnimator = ValueAnimator
                .ofInt(initial, end);
        slideAnimator.setDuration(400);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update bottom margin
                int value = (Integer) valueAnimator.getAnimatedValue();

                // The params are read and written back on every frame; calling setLayoutParams
                // triggers the relayout that shows the new margin. The cast holds only while the
                // strip sits in a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) c.getLayoutParams();
                layoutParams.bottomMargin = value;
                c.setLayoutParams(layoutParams);
            }
        });
        slideAnimator.start();
    }

    /**
     * Mirrors src by a negative scale on one axis: (1, -1) turns it upside down and (-1, 1) swaps
     * left and right. A null direction returns src itself rather than a new bitmap.
     */
    public static Bitmap flip(Bitmap src, Direction direction) {
        Matrix matrix = new Matrix();

        if (direction == Direction.VERTICAL)
            matrix.preScale(1, -1);
        else if (direction == Direction.HORIZONTAL)
            matrix.preScale(-1, 1);
        else
            return src; // if invalid, return source

        // createBitmap applies the matrix to a new bitmap of the same size; the final true asks
        // for filtering during the transform.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Returns a new bitmap turned by degrees through the same createBitmap call. For 90 or 270
     * degrees the width and height swap, so 4000x3000 becomes 3000x4000.
     */
    public static Bitmap rotate(Bitmap src, int degrees) {
        int width = src.getWidth();
        int height = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * Converts dp to pixels for this screen and truncates the result; 100dp at density 2.625 gives
     * 262 px.
     */
    public int dptopx(int input) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input, getResources().getDisplayMetrics());
    }

    /**
     * Each call to finish, including those from the Done and Back buttons, plays the exit
     * animation set here after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_animation, R.anim.activity_exit);
    }

    /**
     * Hides the flash and camera-switch buttons while a photo is taken or shown;
     * showCameraInterface brings them back.
     */
    public void hideCameraInterface() {

        findViewById(R.id.camera_flash).setVisibility(View.GONE);
        findViewById(R.id.camera_switch).setVisibility(View.GONE);
    }

    /**
     * Plays the upward slide on the pick-colour button and hides the button when the slide ends.
     * isOut true, used on reshoot, hides the close button as the slide starts. False, used when
     * entering sampling mode, shows the close button so the user can leave sampling.
     */
    public void hidePicker(final Boolean isOut) {
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate_from_bottom_to_top);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (isOut)
                    findViewById(R.id.pick_pic_pick_color_close).setVisibility(View.GONE);
                else
                    findViewById(R.id.pick_pic_pick_color_close).setVisibility(View.VISIBLE);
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
     * Returns the position of strip index n within selectedIndices, or -1 when n is not selected.
     * The same position also indexes selectedPaletteColors.
     */
    public int isOnSelected(int n) {
        for (int i = 0; i < selectedIndices.size(); i++) {
            if (n == selectedIndices.get(i).intValue())
                return i;
        }
        return -1;
    }

    /**
     * Linear search for c. ss.get(i) == c unboxes the Integer, so values are compared rather than
     * objects, and a null element would throw while unboxing.
     */
    public Boolean isSupported(int c, List<Integer> ss) {
        for (int i = 0; i < ss.size(); i++) {
            if (ss.get(i) == c)
                return true;
        }
        return false;
    }

    /**
     * Wires the picker, palette and shutter buttons and builds the focus ring. The camera itself
     * is opened later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_pic);
        FrameLayout c = new FrameLayout(this);
        c.setLayoutParams(new FrameLayout.LayoutParams(100, 100));

        pickedColorView = (FrameLayout) findViewById(R.id.pick_pic_color_picked);
        pickColorButton = (ImageButton) findViewById(R.id.pick_pic_pick_color_button);
        // Hidden until a photo exists; showPicker makes it visible after the shot.
        pickColorButton.setVisibility(View.GONE);
        // Enters sampling mode. The selection Done button is hidden, the strip slides away and the
        // colour preview appears. The shutter is also hidden, so no reshoot can start while
        // sampling.
        pickColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.GONE);
                hidePicker(false);

                pickedColorView.setVisibility(View.VISIBLE);
                animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), true, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));
                findViewById(R.id.pick_pic_shutter_button).setVisibility(View.GONE);

            }
        });
        zoomSeekBar = (SeekBarVertical) findViewById(R.id.pick_pic_seek_zoom);
        // Leaves sampling mode without adding a colour. The strip is rebuilt from the shown image
        // and the current hand-picked colours. Because setPaletteColors clears selections, any
        // earlier two-colour choice has to be made again.
        findViewById(R.id.pick_pic_pick_color_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                findViewById(R.id.pick_pic_pick_color_done).setVisibility(View.GONE);
                showPicker();
                setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(((BitmapDrawable) ((ImageView) findViewById(R.id.image_taken)).getDrawable()).getBitmap()), paletteColors);
                pickedColorView.setVisibility(View.GONE);
                animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));

                findViewById(R.id.pick_pic_shutter_button).setVisibility(View.VISIBLE);
            }
        });
        // Leaves sampling mode and adds pickedColor to the strip.
        findViewById(R.id.pick_pic_pick_color_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                findViewById(R.id.pick_pic_pick_color_done).setVisibility(View.GONE);
                showPicker();
                int color = pickedColor;
                pickedColorView.setVisibility(View.GONE);
                animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));

                // The strip is capped at eight swatches. Palette supplies at most six, so at eight
                // there are at least two hand-picked colours. The list then shifts left by one,
                // dropping its oldest entry, and the new colour takes the last slot. For example,
                // six swatches plus [a, b] becomes six plus [b, new]; with only four Palette
                // swatches, the hand list grows to four before shifting starts.
                if (((LinearLayout) findViewById(R.id.pick_pic_select_palette_container)).getChildCount() >= 8) {
                    // Delete first element
                    int toDelete = paletteColors.get(0);
                    for (int i = 0; i < paletteColors.size(); i++) {
                        if (i + 1 < paletteColors.size())
                            paletteColors.set(i, paletteColors.get(i + 1));
                    }
                    paletteColors.set(paletteColors.size() - 1, color);
                } else
                    paletteColors.add(color);
                // The same centre crop that onPictureTaken uses feeds Palette here, so the derived
                // swatches come from the same region of the photo.
                setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(((BitmapDrawable) ((ImageView) findViewById(R.id.image_taken)).getDrawable()).getBitmap()), paletteColors);
                findViewById(R.id.pick_pic_shutter_button).setVisibility(View.VISIBLE);
            }
        });
        // Samples colours only while the colour preview is visible. DOWN and MOVE recolour the
        // preview's GradientDrawable background and store the sample in pickedColor, and UP
        // reveals the pick-colour Done button. Returning true on DOWN keeps the following MOVE and
        // UP events coming to this listener.
        findViewById(R.id.image_taken).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (pickedColorView.getVisibility() == View.VISIBLE) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            GradientDrawable dr = (GradientDrawable) pickedColorView.getBackground();
                            dr.setColor(findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY()));
                            pickedColor = findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY());
                            dr.invalidateSelf();

                            return true;
                        case MotionEvent.ACTION_MOVE:

                            dr = (GradientDrawable) pickedColorView.getBackground();
                            dr.setColor(findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY()));
                            pickedColor = findColor(findViewById(R.id.image_taken), (int) event.getX(), (int) event.getY());
                            dr.invalidateSelf();

                            return true;

                        case MotionEvent.ACTION_UP:

                            findViewById(R.id.pick_pic_pick_color_done).setVisibility(View.VISIBLE);

                            return true;
                    }
                    // Other actions, such as CANCEL, are left unconsumed.
                    return false;
                } else
                    return false;
            }
        });
        Typeface light = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
        Typeface.createFromAsset(getAssets(), "Intro-Regular.otf");

        ((TextView) findViewById(R.id.pick_pic_select_palette_text_two_colors)).setTypeface(light);

        // Two concentric rings share the rounded background: an outer 100dp square at 70% opacity
        // and a centred 70dp inner ring at 40%.
        focusIndicator = new FrameLayout(this);
        focusIndicator.setLayoutParams(new FrameLayout.LayoutParams(dptopx(100), dptopx(100)));
        focusIndicator.setAlpha(0.7f);
        FrameLayout focusInnerRing = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dptopx(70), dptopx(70));
        params.gravity = Gravity.CENTER;
        focusInnerRing.setLayoutParams(params);
        focusInnerRing.setBackgroundResource(R.drawable.rounded_focus_camera);
        focusInnerRing.setAlpha(0.4f);
        focusIndicator.setBackgroundResource(R.drawable.rounded_focus_camera);
        focusIndicator.addView(focusInnerRing);


        // Reachable only when exactly two swatches are selected, because setPaletteColors shows
        // this button only then, so get(0) and get(1) always exist. The first colour tapped
        // becomes primary and the second becomes secondary.
        findViewById(R.id.pick_pic_select_palette_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent result = new Intent();
                Log.i("ARRRAYLISTPICKED", "ARRAYSIZE: " + imagePath);
                if (imagePath != null)
                    result.putExtra("image_path", imagePath);
                // An ArrayList<Integer> goes into the intent through the Serializable overload of
                // putExtra.
                result.putExtra("list_colors_picked", pickedColors);
                result.putExtra("primary_color_palette", selectedPaletteColors.get(0));
                result.putExtra("secondary_color_palette", selectedPaletteColors.get(1));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
        findViewById(R.id.pick_pic_select_palette_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mLayout = (FrameLayout) findViewById(R.id.camera_layout);
        // The same button takes a picture while the preview is live and returns to the live camera
        // once a picture is shown. mPreview's shutted flag tells the two cases apart.
        findViewById(R.id.pick_pic_shutter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.GONE);
                    findViewById(R.id.image_taken).setVisibility(View.GONE);
                    if (!mPreview.getShutted()) {
                        try {
                            hideCameraInterface();
                            // For the front camera, a white full-screen dialog covers the screen
                            // during the capture; onPictureTaken dismisses it.
                            if (isFrontCamera) {

                                captureDialog = new Dialog(Pick_pic.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                FrameLayout whiteScreen = new FrameLayout(Pick_pic.this);
                                whiteScreen.setBackgroundColor(getResources().getColor(R.color.white));
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT);
                                whiteScreen.setLayoutParams(params);
                                captureDialog.setContentView(whiteScreen);
                                captureDialog.getWindow().getAttributes().windowAnimations = R.style.AnimationDialogPHoto;
                                captureDialog.show();
                            }
                            // Passes this activity as the shutter and JPEG callback with no raw or
                            // postview callback, so onPictureTaken receives compressed JPEG bytes.
                            mPreview.camera.takePicture(Pick_pic.this, null, null, Pick_pic.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the shutter state is reset, so the next press tries to
                            // take a picture again.
                            mPreview.setShutted(false);
                            isPictureTaken = false;
                            captureDialog.dismiss();
                        }
                    } else {
                        // Back to live view: hand-picked colours are dropped, the controls
                        // restored, and the strip slid out and emptied. The preview is then
                        // restarted, because the camera stops its preview after taking a picture.
                        paletteColors.clear();
                        hidePicker(true);
                        showCameraInterface();
                        mPreview.setShutted(false);
                        isPictureTaken = false;
                        findViewById(R.id.pick_pic_shut_frame).setBackgroundColor(getResources().getColor(R.color.new_gray));
                        ((ImageButton) findViewById(R.id.pick_pic_shutter_button)).setImageResource(R.drawable.shut_button_2);
                        animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), true, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));

                        findViewById(R.id.image_taken).setVisibility(View.GONE);
                        findViewById(R.id.pick_pic_seek_zoom).setVisibility(View.VISIBLE);
                        findViewById(R.id.camera_zoom_in).setVisibility(View.VISIBLE);
                        findViewById(R.id.camera_zoom_out).setVisibility(View.VISIBLE);
                        mPreview.camera.startPreview();
                        ((LinearLayout) findViewById(R.id.pick_pic_select_palette_container)).removeAllViews();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Stops and detaches the preview on every pause, and onResume builds a new one. With no
     * preview, the first call throws and the catch skips the rest.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            mPreview.stop();
            mLayout.removeView(mPreview);
            mPreview = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            if (isFrontCamera) {
                captureDialog.dismiss();
            }
            // The shutter is marked as used before decoding starts, so the next press means
            // reshoot even if decoding or saving fails later.
            mPreview.setShutted(true);
            isPictureTaken = true;

            Bitmap image;
            if (isFrontCamera) {
                // Front-camera images are mirrored horizontally before any rotation or display.
                image = flip(BitmapFactory.decodeByteArray(data, 0, data.length), Direction.HORIZONTAL);
            } else
                image = BitmapFactory.decodeByteArray(data, 0, data.length);

            try {
                File pictureFileDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                saveDirectory = new File(pictureFileDir, "DressWatchCameraImage");

                if (!saveDirectory.exists()) {
                    if (!saveDirectory.mkdirs()) {

                        Log.d("LOL", "Can't create directory to save image.");
                        // The photo is not saved and no path is returned, but it is still shown
                        // with its palette: the catch below goes on to show it.
                        imagePath = null;
                        throw new IOException("Can't create directory to save image.");
                    }
                }

                // The file is named by the current epoch time in milliseconds.
                String filename = "Picture_" + new Date().getTime() + ".jpg";
                imagePath = saveDirectory.getPath() + File.separator + filename;
                File pictureFile = new File(imagePath);

                // The JPEG bytes are written exactly as received, not the flipped or rotated
                // bitmap. A write failure is only logged, and imagePath keeps pointing at the
                // intended file.
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(data);
                } catch (Exception error) {
                    Log.d("ERR", "File not saved: " + error.getMessage());
                }
                // EXIF is read back from the saved file to learn how the camera oriented the JPEG.
                // That orientation depends on the rotation set through setRotation in onResume and
                // startCamera.
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(imagePath);
                    exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                    Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // EXIF orientation values 6, 8 and 3 mean the stored image must turn 90, 270 and
                // 180 degrees clockwise to stand upright; any other value leaves it unchanged.
                // Front images were mirrored already, and a mirror reverses the sense of rotation,
                // so their angles are negated.
                if (isFrontCamera) {
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                        image = rotate(image, -90);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                        image = rotate(image, -270);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                        image = rotate(image, -180);
                    }
                } else {
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                        image = rotate(image, 90);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                        image = rotate(image, 270);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                        image = rotate(image, 180);
                    }
                }


            } catch (Exception error) {
                error.printStackTrace();
            }

            // From here on, the screen switches from live camera to the photo with its swatch
            // strip.
            showPicker();

            findViewById(R.id.image_taken).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.image_taken)).setImageBitmap(image);
            // A new empty list means a fresh photo starts with Palette swatches only.
            setPaletteColors((LinearLayout) findViewById(R.id.pick_pic_select_palette_container), Utils.cropBitmapToCenter(image), new ArrayList<Integer>());
            findViewById(R.id.pick_pic_shut_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ((ImageButton) findViewById(R.id.pick_pic_shutter_button)).setImageResource(R.drawable.reshut_button);
            findViewById(R.id.pick_pic_seek_zoom).setVisibility(View.GONE);
            findViewById(R.id.camera_zoom_in).setVisibility(View.GONE);
            findViewById(R.id.camera_zoom_out).setVisibility(View.GONE);


            // Slides the strip up into view; the reshoot path slides it back out.
            animation_palette((LinearLayout) findViewById(R.id.pick_pic_select_palette_container_root), false, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()));
        } catch (Exception e) {
            // The dialog exists only after a front-camera shot, so its dismissal is guarded
            // separately.
            try {
                captureDialog.dismiss();
            } catch (Exception d) {

            }
            e.printStackTrace();

        }
    }

    /**
     * Opens the chosen camera, wires the preview's gestures and the flash, switch and zoom
     * controls, and sets the JPEG rotation. It then hands over to startCamera, which builds a
     * fresh preview configured the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            final int camera = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            mPreview = new CameraPreview(this, camera, CameraPreview.LayoutMode.NoBlank);
            mPreview.setZOrderMediaOverlay(false);
            mPreview.setZOrderOnTop(false);
            zoomDivisor = mPreview.camera.getParameters().getMaxZoom() / 2;
            // Two fingers zoom and one finger focuses; the listener keeps the finger spacing from
            // the previous event.
            mPreview.setOnTouchListener(new View.OnTouchListener() {
                float lastSpacing;

                // Euclidean distance between the first two pointers; offsets of 300 and 400 px on
                // the two axes give 500.
                private float getFingerSpacing(MotionEvent event) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    return (float) Math.sqrt(x * x + y * y);
                }

                // Moves the zoom one step per move event in the direction of the pinch. Spacing
                // larger than last time zooms in, smaller zooms out, and equal spacing does
                // nothing. Zooming in requires zoomLevel + zoomStep to stay strictly below
                // maxZoom, so with a maximum of 30 and a step of 2 it stops at 28.
                private void handleZoom(MotionEvent event, Camera.Parameters params) {
                    try {
                        float newDist = getFingerSpacing(event);

                        // Cameras with smooth zoom are driven by startSmoothZoom; otherwise the
                        // level is written through Camera.Parameters.
                        if (mPreview.camera.getParameters().isZoomSupported() && mPreview.camera.getParameters().isSmoothZoomSupported()) {

                            maxZoom = mPreview.camera.getParameters().getMaxZoom();
                            int zoom = 0;
                            zoomStep = maxZoom / zoomDivisor;
                            if (newDist > lastSpacing) {
                                if (maxZoom > zoomLevel + zoomStep) {
                                    zoom = zoomLevel + zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the zoom value and set
                                    mPreview.camera.startSmoothZoom(zoomLevel);

                                }
                            } else if (newDist < lastSpacing) {
                                if (zoomLevel > 0) {
                                    zoom = zoomLevel - zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the min zoom value and set
                                    mPreview.camera.startSmoothZoom(zoomLevel);

                                }
                            }
                        } else if (mPreview.camera.getParameters().isZoomSupported() && !mPreview.camera.getParameters().isSmoothZoomSupported()) {

                            maxZoom = mPreview.camera.getParameters().getMaxZoom();
                            int zoom = 0;
                            zoomStep = maxZoom / zoomDivisor;
                            if (newDist > lastSpacing) {
                                if (maxZoom > zoomLevel + zoomStep) {
                                    zoom = zoomLevel + zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the zoom value and set

                                    Camera.Parameters parameters = mPreview.camera.getParameters();
                                    parameters.setZoom(zoomLevel);
                                    mPreview.camera.setParameters(parameters);


                                }
                            } else if (newDist < lastSpacing) {
                                if (zoomLevel > 0) {
                                    zoom = zoomLevel - zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the min zoom value and set

                                    Camera.Parameters parameters = mPreview.camera.getParameters();
                                    parameters.setZoom(zoomLevel);
                                    mPreview.camera.setParameters(parameters);
                                }
                            }
                        }

                        // lastSpacing advances on every move, so each step compares with the
                        // previous event rather than with the start of the pinch.
                        lastSpacing = newDist;
                    } catch (Exception a) {

                    }
                }

                // Takes the first pointer's position to place the focus ring.
                public void handleFocus(MotionEvent event, Camera.Parameters params) {
                    try {
                        int pointerId = event.getPointerId(0);
                        int pointerIndex = event.findPointerIndex(pointerId);
                        // Get the pointer's current position
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        // Only cameras that offer auto focus mode get the ring moved and an
                        // autoFocus run. The callback ignores the result, and autoFocus receives
                        // no touch coordinates.
                        List<String> supportedFocusModes = params.getSupportedFocusModes();
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusIndicator.setX(x - dptopx(50));
                            focusIndicator.setY(y - dptopx(50));
                            mPreview.camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    // currently set to auto-focus on single touch
                                }
                            });

                        }
                    } catch (Exception e) {

                    }
                }

                // With two or more fingers, POINTER_DOWN records the starting spacing, and MOVE
                // cancels any running auto focus and then zooms. With one finger, lifting it
                // triggers focus. Returning true always claims the gesture, so later events keep
                // arriving.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        Camera.Parameters params = mPreview.camera.getParameters();
                        int action = event.getActionMasked();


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
                    } catch (Exception a) {

                    }
                    return true;
                }

            });

            // Flips the facing flag and rebuilds the preview. The flash button is shown only for
            // the back camera.
            findViewById(R.id.camera_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isFrontCamera) {

                        isFrontCamera = false;
                        startCamera();
                        findViewById(R.id.camera_flash).setVisibility(View.VISIBLE);
                    } else {

                        isFrontCamera = true;
                        startCamera();
                        findViewById(R.id.camera_flash).setVisibility(View.GONE);
                    }
                }
            });

            // Each tap advances the flash one step in the cycle OFF, AUTO, ON, back to OFF, and
            // sets the matching icon and camera mode.
            findViewById(R.id.camera_flash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Camera.Parameters parameters = mPreview.camera.getParameters();
                    switch (flashMode) {
                        case OFF:
                            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_auto);
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            mPreview.camera.setParameters(parameters);
                            flashMode = FlashMode.AUTO;
                            break;
                        case ON:
                            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_no);
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            mPreview.camera.setParameters(parameters);
                            flashMode = FlashMode.OFF;
                            break;
                        case AUTO:
                            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash);
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            mPreview.camera.setParameters(parameters);
                            flashMode = FlashMode.ON;
                            break;
                    }
                }
            });

            // There are three zoom setups. Smooth zoom uses startSmoothZoom, no zoom hides the
            // controls, and zoom without smooth support writes parameters.
            if (mPreview.camera.getParameters().isZoomSupported() && mPreview.camera.getParameters().isSmoothZoomSupported()) {
                maxZoom = mPreview.camera.getParameters().getMaxZoom();
                zoomStep = maxZoom / zoomDivisor;
                findViewById(R.id.camera_zoom_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Zooming in moves one step and stays strictly below maxZoom.
                            if (maxZoom > zoomLevel + zoomStep) {
                                zoomLevel += zoomStep;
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
                            // Zooming out moves twice the step and only when the result is not
                            // negative; from 6 with a step of 2 it goes to 2.
                            if ((zoomLevel - zoomStep * 2) >= 0) {
                                zoomLevel -= zoomStep * 2;
                                zoomSeekBar.setProgress(zoomLevel);
                                zoomSeekBar.updateThumb();
                                mPreview.camera.startSmoothZoom(zoomLevel);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                // The seek bar covers the full range from 0 to maxZoom, and dragging it sets
                // zoomLevel directly.
                zoomSeekBar.setMax(maxZoom);
                zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            zoomLevel = progress;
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
            } else if (!mPreview.camera.getParameters().isZoomSupported() || mPreview.camera.getParameters().isSmoothZoomSupported()) {

                findViewById(R.id.pick_pic_seek_zoom).setVisibility(View.GONE);
                findViewById(R.id.camera_zoom_in).setVisibility(View.GONE);
                findViewById(R.id.camera_zoom_out).setVisibility(View.GONE);

            } else {
                // In this setup, both zoom buttons move twice the step.
                maxZoom = mPreview.camera.getParameters().getMaxZoom();
                zoomStep = maxZoom / zoomDivisor;
                findViewById(R.id.camera_zoom_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (maxZoom > zoomLevel + (zoomStep * 2)) {
                                zoomLevel += zoomStep * 2;
                                zoomSeekBar.setProgress(zoomLevel);
                                zoomSeekBar.updateThumb();


                                Camera.Parameters parameters = mPreview.camera.getParameters();
                                parameters.setZoom(zoomLevel);
                                mPreview.camera.setParameters(parameters);
                            }
                        } catch (Exception e) {

                        }
                    }
                });


                findViewById(R.id.camera_zoom_out).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // zoomLevel * 2 > 0 holds exactly when zoomLevel is positive, within
                            // int range.
                            if ((zoomLevel * 2) > 0) {
                                zoomLevel -= zoomStep * 2;
                                zoomSeekBar.setProgress(zoomLevel);
                                zoomSeekBar.updateThumb();


                                Camera.Parameters parameters = mPreview.camera.getParameters();
                                parameters.setZoom(zoomLevel);
                                mPreview.camera.setParameters(parameters);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                zoomSeekBar.setMax(maxZoom);
                zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            zoomLevel = progress;


                            Camera.Parameters parameters = mPreview.camera.getParameters();
                            parameters.setZoom(zoomLevel);
                            mPreview.camera.setParameters(parameters);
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
            // Works out how far to turn the JPEG from the sensor orientation and the current
            // display rotation.
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(camera, info);
            int degrees = 0;
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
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

            int result;
            // Adding 360 keeps the value non-negative before the modulo. A sensor at 90 gives 90
            // in portrait and 0 at a 90-degree display rotation; a sensor at 0 with a 270 rotation
            // gives 90.
            result = (info.orientation - degrees + 360) % 360;
            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_auto);
            Camera.Parameters p = mPreview.camera.getParameters();
            // All settings are gathered in p and applied by a single setParameters call. The
            // exposure, focus and preview frame-rate choices come from the ZXing
            // CameraConfigurationUtils helpers.
            CameraConfigurationUtils.setBestExposure(p, true);
            CameraConfigurationUtils.setFocus(p, true, true, false);
            CameraConfigurationUtils.setBestPreviewFPS(p);
            Utils.setCameraDisplayOrientation(Pick_pic.this, camera, mPreview.camera);
            p.setRotation(result);
            // Only the back camera gets automatic flash. flashMode is set to AUTO in either case,
            // so the next flash tap moves to ON.
            if (!isFrontCamera)
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            flashMode = FlashMode.AUTO;
            try {
                if (mPreview != null)
                    mPreview.camera.setParameters(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            mPreview.setShutted(isPictureTaken);
            // Index 0 places the preview beneath the layout's other children.
            mLayout.addView(mPreview, 0, params);
            // startCamera then discards this preview and builds the one that stays on screen.
            startCamera();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onShutter() {

    }

    /**
     * Fixes the preview frame rate at the highest value found in any supported range.
     */
    public void setFPSCamera(Camera.Parameters params) {

        int maxv = 0;
        List<int[]> availableFPS = params.getSupportedPreviewFpsRange();
        for (int c = 0; c < availableFPS.size(); c++) {
            // Each supported range is a two-element [min, max] array in frames per second times
            // 1000. From [15000, 15000] and [7000, 30000] the loop picks 30000, and both ends are
            // then set to it.
            for (int a = 0; a < availableFPS.get(0).length; a++) {
                if (maxv == 0)
                    maxv = availableFPS.get(c)[a];
                if (availableFPS.get(c)[a] > maxv)
                    maxv = availableFPS.get(c)[a];
                Log.i("previewfpss " + c + " " + a, "" + availableFPS.get(c)[a]);
            }
        }

        params.setPreviewFpsRange(maxv, maxv);
    }

    /**
     * Rebuilds the swatch strip in cont. It adds up to six Palette swatches from b in a fixed
     * order (dark muted, dark vibrant, light muted, light vibrant, muted, vibrant), then each
     * colour in handPickedColors. Any current selection and pickedColors are cleared first.
     */
    public void setPaletteColors(LinearLayout cont, Bitmap b, ArrayList<Integer> handPickedColors) {

        // Selections and pickedColors are rebuilt from scratch, so after each rebuild the user
        // must choose two colours again.
        selectedIndices.clear();
        selectedPaletteColors.clear();
        pickedColors.clear();
        cont.removeAllViews();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        Palette palette;
        palette = Palette.from(b).generate();


        GradientDrawable dr;
        dr = new GradientDrawable();
        dr.setColor(Color.BLACK);
        dr.setCornerRadius(2000f);

        final ArrayList<Integer> colorsDraw = new ArrayList<Integer>();

        // Each cell is a square one eleventh of the screen width with 5dp margins; on a 1080 px
        // wide screen that is 98 px. The coloured circle inside is 2dp smaller than the cell.
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(width / 11, width / 11);
        containerLayout.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        containerLayout.gravity = Gravity.CENTER;

        int difference = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width / 11 - difference, width / 11 - difference);
        layout.gravity = Gravity.CENTER;

        FrameLayout container = new FrameLayout(this);
        FrameLayout colorView = new FrameLayout(this);
        container.setLayoutParams(containerLayout);
        colorView.setLayoutParams(layout);
        GradientDrawable d = new GradientDrawable();
        d.setColor(palette.getDarkMutedColor(0));
        d.setCornerRadius(2000f);
        d.setStroke(10, getResources().getColor(R.color.gray_dark));
        colorView.setBackground(d);
        container.addView(colorView);
        // Palette returns the given default when it has no such swatch, so comparing with 99999
        // tests whether the swatch exists. Only existing swatches enter cont, pickedColors and
        // colorsDraw, which keeps the three aligned.
        if (palette.getDarkMutedColor(99999) != 99999) {
            pickedColors.add(palette.getDarkMutedColor(0));
            colorsDraw.add(palette.getDarkMutedColor(0));
            cont.addView(container);
        }
        container = new FrameLayout(this);
        colorView = new FrameLayout(this);
        container.setLayoutParams(containerLayout);
        colorView.setLayoutParams(layout);

        d = new GradientDrawable();
        d.setColor(palette.getDarkVibrantColor(0));
        d.setCornerRadius(2000f);
        d.setStroke(10, getResources().getColor(R.color.gray_dark));

        colorView.setBackground(d);
        container.addView(colorView);
        if (palette.getDarkVibrantColor(99999) != 99999) {
            pickedColors.add(palette.getDarkVibrantColor(0));
            colorsDraw.add(palette.getDarkVibrantColor(0));
            cont.addView(container);
        }
        container = new FrameLayout(this);
        colorView = new FrameLayout(this);
        container.setLayoutParams(containerLayout);
        colorView.setLayoutParams(layout);

        d = new GradientDrawable();
        d.setColor(palette.getLightMutedColor(0));
        d.setCornerRadius(2000f);
        d.setStroke(10, getResources().getColor(R.color.gray_dark));

        colorView.setBackground(d);
        container.addView(colorView);
        if (palette.getLightMutedColor(99999) != 99999) {
            pickedColors.add(palette.getLightMutedColor(0));
            colorsDraw.add(palette.getLightMutedColor(0));
            cont.addView(container);
        }
        container = new FrameLayout(this);
        colorView = new FrameLayout(this);
        container.setLayoutParams(containerLayout);
        colorView.setLayoutParams(layout);

        d = new GradientDrawable();
        d.setColor(palette.getLightVibrantColor(0));
        d.setCornerRadius(2000f);
        d.setStroke(10, getResources().getColor(R.color.gray_dark));

        colorView.setBackground(d);
        container.addView(colorView);
        if (palette.getLightVibrantColor(99999) != 99999) {
            pickedColors.add(palette.getLightVibrantColor(0));
            colorsDraw.add(palette.getLightVibrantColor(0));

            cont.addView(container);
        }
        container = new FrameLayout(this);
        colorView = new FrameLayout(this);
        container.setLayoutParams(containerLayout);
        colorView.setLayoutParams(layout);

        d = new GradientDrawable();
        d.setColor(palette.getMutedColor(0));
        d.setCornerRadius(2000f);
        d.setStroke(10, getResources().getColor(R.color.gray_dark));

        colorView.setBackground(d);
        container.addView(colorView);
        if (palette.getMutedColor(99999) != 99999) {
            pickedColors.add(palette.getMutedColor(0));
            colorsDraw.add(palette.getMutedColor(0));
            cont.addView(container);
        }
        container = new FrameLayout(this);
        colorView = new FrameLayout(this);
        container.setLayoutParams(containerLayout);
        colorView.setLayoutParams(layout);

        d = new GradientDrawable();
        d.setColor(palette.getVibrantColor(0));
        d.setCornerRadius(2000f);
        d.setStroke(10, getResources().getColor(R.color.gray_dark));

        colorView.setBackground(d);
        container.addView(colorView);
        if (palette.getVibrantColor(99999) != 99999) {
            pickedColors.add(palette.getVibrantColor(0));
            colorsDraw.add(palette.getVibrantColor(0));
            cont.addView(container);
        }
        // Hand-picked colours always follow the Palette swatches, in the order they were picked.
        for (int i = 0; i < handPickedColors.size(); i++) {
            container = new FrameLayout(this);
            colorView = new FrameLayout(this);
            container.setLayoutParams(containerLayout);
            colorView.setLayoutParams(layout);

            d = new GradientDrawable();
            d.setColor(handPickedColors.get(i));
            d.setCornerRadius(2000f);
            d.setStroke(10, getResources().getColor(R.color.gray_dark));

            colorView.setBackground(d);

            container.addView(colorView);
            pickedColors.add(handPickedColors.get(i));
            colorsDraw.add(handPickedColors.get(i));
            cont.addView(container);
        }
        // colorsDraw receives one entry for every child added to cont, in the same order, so the
        // colour of child i is colorsDraw.get(i).
        for (int i = 0; i < cont.getChildCount(); i++) {
            final int index = i;
            cont.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ImageView checkOverlay = (ImageView) LayoutInflater.from(Pick_pic.this).inflate(R.layout.check_foreground, null);
                    // Tapping an unselected cell adds a check overlay and records it, but only
                    // while fewer than two cells are selected; tapping a selected cell undoes that
                    // selection.
                    int location = isOnSelected(index);
                    if (location == -1) {
                        if (selectedPaletteColors.size() < 2) {
                            ((FrameLayout) v).addView(checkOverlay);
                            selectedPaletteColors.add(colorsDraw.get(index));
                            selectedIndices.add(index);
                        }
                    } else {

                        // The check overlay is the last child added to the cell, so removing the
                        // last child undoes the earlier addView.
                        selectedPaletteColors.remove(location);
                        selectedIndices.remove(location);
                        ((FrameLayout) v).removeViewAt(((FrameLayout) v).getChildCount() - 1);
                    }
                    // The Done button is shown only when exactly two colours are selected.
                    if (selectedPaletteColors.size() == 2)
                        findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.pick_pic_select_palette_done).setVisibility(View.GONE);

                }
            });
        }
    }

    /**
     * The flash button comes back only for the back camera, while the switch button always does.
     */
    public void showCameraInterface() {

        if (!isFrontCamera)
            findViewById(R.id.camera_flash).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_switch).setVisibility(View.VISIBLE);
    }

    /**
     * Slides the pick-colour button into view. The tutorial overlay appears only on the first call
     * ever, because the preference is turned off before it is shown.
     */
    public void showPicker() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.getBoolean("tutorial_pick_color", true)) {
            pref.edit().putBoolean("tutorial_pick_color", false).commit();
            ShowcaseView.insertShowcaseView(new ViewTarget(R.id.pick_pic_pick_color_button, this), this
                    , getResources().getString(R.string.tutorial_pick_color_title), getResources().getString(R.string.tutorial_pick_color_body));
        }
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate_from_top_to_bottom);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                pickColorButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                findViewById(R.id.pick_pic_pick_color_close).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pickColorButton.startAnimation(translate);
    }

    /**
     * Replaces the current preview with a new one for the selected camera. mPreview must be
     * non-null on entry; otherwise the first call throws and no preview is built.
     */
    public void startCamera() {
        try {

            mPreview.stop();
            mLayout.removeView(mPreview);

            mPreview = null;
            final int camera = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            mPreview = new CameraPreview(this, camera, CameraPreview.LayoutMode.NoBlank);
            mPreview.setZOrderMediaOverlay(false);
            mPreview.setZOrderOnTop(false);
            zoomDivisor = mPreview.camera.getParameters().getMaxZoom() / 2;
            // The new camera starts unzoomed.
            zoomLevel = 0;
            zoomSeekBar.setProgress(0);
            // Same gesture handling as the listener built in onResume: two fingers zoom by one
            // step per move, and lifting a single finger focuses.
            mPreview.setOnTouchListener(new View.OnTouchListener() {
                float lastSpacing;

                private float getFingerSpacing(MotionEvent event) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    return (float) Math.sqrt(x * x + y * y);
                }

                private void handleZoom(MotionEvent event, Camera.Parameters params) {
                    try {
                        float newDist = getFingerSpacing(event);

                        // Stepping rules match onResume: zoom in while below maxZoom, zoom out
                        // while the level is positive.
                        if (mPreview.camera.getParameters().isZoomSupported() && mPreview.camera.getParameters().isSmoothZoomSupported()) {

                            maxZoom = mPreview.camera.getParameters().getMaxZoom();
                            int zoom = 0;
                            zoomStep = maxZoom / zoomDivisor;
                            if (newDist > lastSpacing) {
                                if (maxZoom > zoomLevel + zoomStep) {
                                    zoom = zoomLevel + zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the zoom value and set
                                    mPreview.camera.startSmoothZoom(zoomLevel);


                                }
                            } else if (newDist < lastSpacing) {
                                if (zoomLevel > 0) {
                                    zoom = zoomLevel - zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the min zoom value and set
                                    mPreview.camera.startSmoothZoom(zoomLevel);

                                }
                            }
                        } else if (mPreview.camera.getParameters().isZoomSupported() && !mPreview.camera.getParameters().isSmoothZoomSupported()) {

                            maxZoom = mPreview.camera.getParameters().getMaxZoom();
                            int zoom = 0;
                            zoomStep = maxZoom / zoomDivisor;
                            if (newDist > lastSpacing) {
                                if (maxZoom > zoomLevel + zoomStep) {
                                    zoom = zoomLevel + zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the zoom value and set

                                    Camera.Parameters parameters = mPreview.camera.getParameters();
                                    parameters.setZoom(zoomLevel);
                                    mPreview.camera.setParameters(parameters);


                                }
                            } else if (newDist < lastSpacing) {
                                if (zoomLevel > 0) {
                                    zoom = zoomLevel - zoomStep;
                                    zoomLevel = zoom;
                                    zoomSeekBar.setProgress(zoomLevel);
                                    zoomSeekBar.updateThumb();
                                    // Calculate the min zoom value and set

                                    Camera.Parameters parameters = mPreview.camera.getParameters();
                                    parameters.setZoom(zoomLevel);
                                    mPreview.camera.setParameters(parameters);
                                }
                            }
                        }

                        // Each move compares with the previous event's spacing.
                        lastSpacing = newDist;
                    } catch (Exception a) {

                    }
                }

                public void handleFocus(MotionEvent event, Camera.Parameters params) {
                    try {
                        int pointerId = event.getPointerId(0);
                        int pointerIndex = event.findPointerIndex(pointerId);
                        // Get the pointer's current position
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        List<String> supportedFocusModes = params.getSupportedFocusModes();
                        // The ring is moved only when auto focus mode is supported; autoFocus
                        // receives no touch coordinates.
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            focusIndicator.setX(x - dptopx(50));
                            focusIndicator.setY(y - dptopx(50));
                            mPreview.camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    // currently set to auto-focus on single touch
                                }
                            });

                        }
                    } catch (Exception a) {

                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {

                        Camera.Parameters params = mPreview.camera.getParameters();
                        int action = event.getActionMasked();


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
                    } catch (Exception a) {

                    }
                    return true;
                }

            });


            // Same rotation formula as onResume, computed for the newly opened camera.
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(camera, info);
            int degrees = 0;
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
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

            int result;
            result = (info.orientation - degrees + 360) % 360;
            Camera.Parameters p = mPreview.camera.getParameters();
            p.setRotation(result);
            CameraConfigurationUtils.setBestExposure(p, true);
            CameraConfigurationUtils.setFocus(p, true, true, false);
            CameraConfigurationUtils.setBestPreviewFPS(p);
            if (!isFrontCamera)
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            // The flash button follows the new camera's mode, as in onResume.
            ((ImageButton) findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_auto);
            flashMode = FlashMode.AUTO;
            // If setParameters throws here, the method ends before the preview is added to
            // mLayout.
            mPreview.camera.setParameters(p);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            // The new preview goes beneath the layout's other children, and its shutter mode
            // follows isPictureTaken.
            mLayout.addView(mPreview, 0, params);
            mPreview.setShutted(isPictureTaken);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Mirror axis for flip: VERTICAL turns an image upside down, HORIZONTAL swaps left and right.
     */
    public enum Direction {
        VERTICAL, HORIZONTAL
    }

    /**
     * Flash state stepped by the flash button in the order OFF, AUTO, ON and back to OFF.
     */
    private enum FlashMode {AUTO, ON, OFF}
}
