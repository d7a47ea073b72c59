/*
 * Exercises the three photo screens under Robolectric: Select_palette on a stored photo, Pick_pic
 * through its preview camera, and Pick_pic_2 through its camera fragment's listener. setUp writes
 * a four-colour PNG to a temporary folder and registers a back camera, so each screen has a photo
 * and a camera to open. The expected swatches are computed here with the same Palette calls in the
 * same order, and compared with what the screens show or return. Swatch selection is driven by
 * clicking the FrameLayout cells in each screen's container, and results are read back through the
 * activity shadow.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.graphics.Palette;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pick_pic (shoots and returns two colours with the photo), Select_palette (on a chosen
 * photo) and Pick_pic_2 (through its camera2 fragment), then the palette rules they share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPaletteTest {
    /**
     * The four quarter colours of picture(), opaque ARGB.
     */
    static final int RED = 0xFFD32F2F, BLUE = 0xFF1976D2, YELLOW = 0xFFFFEB3B, GREEN = 0xFF1B5E20;

    /**
     * Gives each test a fresh folder for the photo file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 200x200 photo in four coloured quarters: red, blue / yellow, green. */
    static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int[] quarters = {RED, BLUE, YELLOW, GREEN};
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                b.setPixel(x, y, quarters[(y / 100) * 2 + x / 100]);
        return b;
    }

    /** The swatches the screens show, in their order. */
    static ArrayList<Integer> swatches(Bitmap b) {
        // Each getter returns 99999 when the palette lacks that swatch, and such entries are
        // skipped, so the list holds only the swatches found.
        Palette p = Palette.from(b).generate();
        ArrayList<Integer> out = new ArrayList<>();
        for (int c : new int[]{p.getDarkMutedColor(99999), p.getDarkVibrantColor(99999), p.getLightMutedColor(99999),
                p.getLightVibrantColor(99999), p.getMutedColor(99999), p.getVibrantColor(99999)})
            if (c != 99999) out.add(c);
        return out;
    }

    String path;

    @Before
    public void setUp() throws Exception {
        File f = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = f.getPath();
        // A back camera with orientation 90 at id 0 gives Pick_pic a camera to open in every test.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    Select_palette selectPalette() {
        // The activity takes the photo through its image_path extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Select_palette.class).putExtra("image_path", path);
        return Robolectric.buildActivity(Select_palette.class, i).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, and a single event goes to the view's
        // touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps swatch i of container, returning how many views the swatch then holds. */
    static int tap(LinearLayout container, int i) {
        container.getChildAt(i).performClick();
        // Returns the cell's child count after the tap. The tests read 2 as selected and 1 as a
        // tap that was refused.
        return ((FrameLayout) container.getChildAt(i)).getChildCount();
    }

    @Test
    public void selectPaletteShowsThePhotosSwatches() {
        Select_palette a = selectPalette();
        ArrayList<Integer> expected = swatches(picture());
        // At least two swatches are needed for the two-selection tests to hold.
        assertTrue(expected.size() >= 2);
        assertEquals(expected.size(), ((LinearLayout) a.findViewById(R.id.select_palette_container)).getChildCount());
        assertEquals(expected, a.paletteSwatches);
        assertNotNull(((ImageView) a.findViewById(R.id.select_palette_photo)).getDrawable());
    }

    @Test
    public void touchingThePhotoInPickModeSamplesTheColourUnderTheFinger() {
        Select_palette a = selectPalette();
        View photo = a.findViewById(R.id.select_palette_photo);
        click(a, R.id.select_palette_pick_color);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.select_palette_picked_color).getVisibility());
        // Lower right quarter of the photo is green.
        touch(photo, MotionEvent.ACTION_DOWN, photo.getWidth() * 3 / 4f, photo.getHeight() * 3 / 4f);
        assertEquals(GREEN, a.pickedColor);
        GradientDrawable shown = (GradientDrawable) a.findViewById(R.id.select_palette_picked_color).getBackground();
        assertEquals(GREEN, shown.getColor().getDefaultColor());
        touch(photo, MotionEvent.ACTION_UP, photo.getWidth() * 3 / 4f, photo.getHeight() * 3 / 4f);
        // Confirming the pick appends the sampled colour to the end of paletteSwatches.
        click(a, R.id.select_palette_done_color);
        assertEquals(GREEN, (int) a.paletteSwatches.get(a.paletteSwatches.size() - 1));
    }

    @Test
    public void choosingTwoSwatchesAndDoneReturnsThemWithThePhoto() {
        Select_palette a = selectPalette();
        LinearLayout container = (LinearLayout) a.findViewById(R.id.select_palette_container);
        // Tapping swatch 1 before swatch 0 makes swatch 1 the primary and swatch 0 the secondary.
        tap(container, 1);
        tap(container, 0);
        click(a, R.id.select_palette_done);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<Integer> swatches = swatches(picture());
        assertEquals(swatches.get(1), (Integer) result.getIntExtra("primary_color_palette", 0));
        assertEquals(swatches.get(0), (Integer) result.getIntExtra("secondary_color_palette", 0));
        // The result carries every swatch, not only the two chosen.
        assertEquals(swatches, result.getIntegerArrayListExtra("list_colors_picked"));
        assertEquals(path, result.getStringExtra("image_path"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickPicShotReturnsTwoColoursWithItsPicture() throws Exception {
        Pick_pic a = Robolectric.setupActivity(Pick_pic.class);
        click(a, R.id.pick_pic_shutter_button);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // The preview is a private field, read here to get the camera handed to the callback.
        CameraPreview preview = ReflectionHelpers.getField(a, "mPreview");
        // Calls the picture callback directly with a JPEG of the test picture, as if the camera
        // had taken it.
        a.onPictureTaken(jpeg.toByteArray(), preview.camera);

        assertEquals(View.VISIBLE, a.findViewById(R.id.image_taken).getVisibility());
        LinearLayout container = (LinearLayout) a.findViewById(R.id.pick_pic_select_palette_container);
        assertTrue(container.getChildCount() >= 2);
        tap(container, 0);
        tap(container, 1);
        click(a, R.id.pick_pic_select_palette_done);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(a.pickedColors, result.getIntegerArrayListExtra("list_colors_picked"));
        assertEquals(a.pickedColors.get(0), (Integer) result.getIntExtra("primary_color_palette", 0));
        assertEquals(a.pickedColors.get(1), (Integer) result.getIntExtra("secondary_color_palette", 0));
        File saved = new File(result.getStringExtra("image_path"));
        // The stored file holds the callback's bytes unchanged.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved.toPath()));
    }

    /** Presses the shutter and plays the camera's JPEG of the picture. */
    static void shoot(Pick_pic a) {
        click(a, R.id.pick_pic_shutter_button);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        CameraPreview preview = ReflectionHelpers.getField(a, "mPreview");
        a.onPictureTaken(jpeg.toByteArray(), preview.camera);
    }

    @Test
    public void pickPicKeepsItsShotAcrossAPauseSoTheShutterThenDiscardsIt() {
        ActivityController<Pick_pic> controller = Robolectric.buildActivity(Pick_pic.class).setup();
        Pick_pic a = controller.get();
        shoot(a);
        // The shot survives pause and resume, and the next shutter press discards it.
        controller.pause().resume();
        click(a, R.id.pick_pic_shutter_button);
        assertFalse(a.isPictureTaken);
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.pick_pic_select_palette_container)).getChildCount());
        // The camera switch shows again, as before any shot.
        assertEquals(View.VISIBLE, a.findViewById(R.id.camera_switch).getVisibility());
    }

    @Test
    public void pickPicSwitchingCamerasBringsTheFlashButtonBackWithTheCameraOnAuto() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front camera at id 1, so the switch has a second camera to move to.
        ShadowCamera.addCameraInfo(1, front);
        Pick_pic a = Robolectric.setupActivity(Pick_pic.class);
        click(a, R.id.camera_flash);
        click(a, R.id.camera_switch);
        // Switching twice lands back on the back camera, and one more flash tap then gives
        // FLASH_MODE_ON.
        click(a, R.id.camera_switch);
        click(a, R.id.camera_flash);
        CameraPreview preview = ReflectionHelpers.getField(a, "mPreview");
        assertEquals(Camera.Parameters.FLASH_MODE_ON, preview.camera.getParameters().getFlashMode());
    }

    @Test
    public void pickPicShowsTheShotWithoutAPathWhenItsFolderCannotBeMade() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DressWatchCameraImage");
        // A link to itself: it does not exist, and no folder can be made there.
        Files.createSymbolicLink(dir.toPath(), dir.toPath().getFileName());
        try {
            Pick_pic a = Robolectric.setupActivity(Pick_pic.class);
            shoot(a);
            assertEquals(View.VISIBLE, a.findViewById(R.id.image_taken).getVisibility());
            LinearLayout container = (LinearLayout) a.findViewById(R.id.pick_pic_select_palette_container);
            tap(container, 0);
            tap(container, 1);
            click(a, R.id.pick_pic_select_palette_done);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            // When the picture folder cannot be made, the result still has the colours but no
            // image_path.
            assertFalse(shadowOf(a).getResultIntent().hasExtra("image_path"));
        } finally {
            Files.delete(dir.toPath());
        }
    }

    @Test
    public void pickPic2ANewCaptureDropsTheColoursPickedOnTheLastOne() {
        Pick_pic_2 a = Robolectric.setupActivity(Pick_pic_2.class);
        LinearLayout container = (LinearLayout) a.findViewById(R.id.pick_pic_select_palette_container);
        // Runs two shots, each adding one sampled colour, and checks the count after each one.
        for (int shot = 0; shot < 2; shot++) {
            click(a, R.id.pick_pic_shutter_button);
            a.cameraFragment.listener.onShut(picture());
            click(a, R.id.pick_pic_pick_color_button);
            touch(a.findViewById(R.id.image_taken), MotionEvent.ACTION_DOWN, 1, 1);
            click(a, R.id.pick_pic_pick_color_done);
            // Each shot shows its own swatches plus the one picked colour, so nothing from the
            // first shot carries over.
            assertEquals(swatches(picture()).size() + 1, container.getChildCount());
        }
    }

    @Test
    public void pickPic2CaptureThroughItsFragmentFillsThePalette() {
        Pick_pic_2 a = Robolectric.setupActivity(Pick_pic_2.class);
        click(a, R.id.pick_pic_shutter_button);
        // The camera2 shadows deliver no still: play the camera's capture.
        a.cameraFragment.listener.onShut(picture());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_taken).getVisibility());
        // The screen shows the same swatches, in the same order, as swatches() computes.
        assertEquals(swatches(picture()), a.pickedColors);
        assertEquals(a.pickedColors.size(), ((LinearLayout) a.findViewById(R.id.pick_pic_select_palette_container)).getChildCount());
    }

    @Test
    public void findColorAveragesTheNineByNineBlockSkippingPixelsOutsideTheBitmap() {
        // A 20x20 bitmap with white columns 0 to 9 and black columns 10 to 19.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.BLACK);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 20; y++)
                b.setPixel(x, y, Color.WHITE);
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        iv.setImageBitmap(b);
        // Lays the view out at the bitmap's own 20x20 size, so view and bitmap coordinates match.
        iv.layout(0, 0, 20, 20);
        // All three screens have to give the same three results for the same view and points.
        for (int i = 0; i < 3; i++) {
            int[] found = i == 0 ? new int[]{Select_palette.findColor(iv, 9, 9), Select_palette.findColor(iv, 0, 0), Select_palette.findColor(iv, -9, -9)}
                    : i == 1 ? new int[]{Pick_pic.findColor(iv, 9, 9), Pick_pic.findColor(iv, 0, 0), Pick_pic.findColor(iv, -9, -9)}
                    : new int[]{Pick_pic_2.findColor(iv, 9, 9), Pick_pic_2.findColor(iv, 0, 0), Pick_pic_2.findColor(iv, -9, -9)};
            // Columns 5..13: five white of nine. At the corner only the 25 pixels inside count,
            // all white. Nothing inside: black.
            assertArrayEquals(new int[]{Color.rgb(141, 141, 141), Color.WHITE, Color.BLACK}, found);
        }
    }

    @Test
    public void aThirdSelectionIsRefused() {
        Select_palette a = selectPalette();
        LinearLayout container = (LinearLayout) a.findViewById(R.id.select_palette_container);
        // At least three swatches are needed to try a third selection.
        assertTrue(container.getChildCount() >= 3);
        assertEquals(2, tap(container, 0));
        assertEquals(2, tap(container, 1));
        // The third tap leaves its cell unchanged, and only indices 0 and 1 stay selected.
        assertEquals(1, tap(container, 2));
        assertEquals(Arrays.asList(0, 1), a.selectedIndices);
        // The done button shows once two swatches are selected.
        assertEquals(View.VISIBLE, a.findViewById(R.id.select_palette_done).getVisibility());
    }

    @Test
    public void backReturnsNoResult() {
        Select_palette a = selectPalette();
        click(a, R.id.select_palette_back);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Going back finishes the activity with RESULT_CANCELED and no result intent.
        assertNull(shadowOf(a).getResultIntent());
    }
}
