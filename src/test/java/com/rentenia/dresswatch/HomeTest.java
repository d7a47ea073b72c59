/*
 * Drives the Home activity under Robolectric and checks what it shows, stores in preferences and
 * files, and sends to a connected watch. setUp clears WearableHost, RemoteIntent and Owned and
 * seeds the stored primary and secondary colours before every test, so each test starts Home
 * afresh, mostly through launch. launch optionally connects a watch peer, builds Home, idles the
 * main looper and drains the activity starts queued during creation. Messages to the watch are
 * read back from WearableHost by path and parsed as UTF-8 JSON. They are sent off the main thread,
 * so sent polls through until. The home and prefs fields carry the current activity and the
 * default preferences between the helpers and the tests.
 */
package com.rentenia.dresswatch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.Owned;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableHost;
import com.google.android.wearable.intent.RemoteIntent;
import com.rentenia.dresswatch.showcaseview.ShowcaseView;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone app's jobs through Home as it runs with the stand-ins as host, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    /**
     * WATCH is the peer id that launch connects and that messages and remote intents are looked up
     * under. APP is the capability a peer needs to count as running the watch app; a test that
     * connects a peer without it gets the install dialog.
     */
    static final String WATCH = "watch", APP = "message_api_dresswatch";
    /**
     * Opaque ARGB colours used as test inputs. P and S are seeded as the stored colour pair, and
     * the rest are picked, saved or delivered as palettes.
     */
    static final int P = 0xff0d3e52, S = 0xfff7c10f, A = 0xffd32f2f, B = 0xff1976d2, C = 0xffffeb3b, D = 0xff1b5e20, X = 0xff795548, Y = 0xff9e9e9e;

    /**
     * Default shared preferences of the test application, which is where Home keeps the last
     * colours, face and formats.
     */
    SharedPreferences prefs;
    /**
     * The activity from the latest launch or build. The helpers below all act on it, so a relaunch
     * in mid-test redirects them.
     */
    Home home;

    @Before
    public void setUp() {
        // Resets peers, sent messages, remote intents and owned purchases, so nothing from an
        // earlier test reaches this one.
        WearableHost.reset();
        RemoteIntent.reset();
        Owned.clear();
        // Seeds P and S as the last used pair. Tests that assert P and S on launch depend on this.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt(Home.pref_last_primary, P).putInt(Home.pref_last_secondary, S).commit();
    }

    @After
    public void tearDown() {
        Owned.clear();
    }

    /** Starts Home as the launcher does and waits until the face pager is up and the loader gone. */
    Home launch(String... capabilities) {
        // Without capabilities no peer is connected here, but a peer connected earlier, as in the
        // install-dialog test, stays connected.
        if (capabilities.length > 0) WearableHost.connectPeer(WATCH, "Watch", capabilities);
        home = Robolectric.buildActivity(Home.class).setup().get();
        // Five seconds of looper time lets posted work finish, including the loader hiding and the
        // pager filling.
        idle(5000);
        // Drops the location permission request that onCreate makes.
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The second drain loop clears plain activity starts as well, so started() in a test only
        // sees starts caused by that test.
        return home;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Home sends from a worker thread whose listeners run on the main looper. */
    static boolean until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 200 times, sleeping 10 ms and then idling the main looper each time, so
        // about two seconds of wall time. The idle runs the listeners that the worker thread
        // posted.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check is returned as is, so callers can assert on it or simply go on when it
        // timed out.
        return done.call();
    }

    /** The last message sent to the watch on path, waiting for it; null when none came. */
    static JSONObject sent(String path, int count) throws Exception {
        // Waits until count messages on this path exist. Counting is over every message sent to
        // WATCH since setUp, including those from an earlier launch in the same test.
        until(() -> messages(path).size() >= count);
        List<MessageEvent> m = messages(path);
        // Returns null when fewer than count arrived. That lets a test prove that no further
        // message came, as assertNull(sent(path, 2)) does.
        return m.size() < count ? null : new JSONObject(new String(m.get(m.size() - 1).getData(), "UTF-8"));
    }

    static List<MessageEvent> messages(String path) {
        List<MessageEvent> out = new ArrayList<>();
        // Keeps only messages on the given path, in send order, so the last element is the newest.
        for (MessageEvent e : WearableHost.sentTo(WATCH)) if (e.getPath().equals(path)) out.add(e);
        return out;
    }

    /** Taps the view, then lets a second of frames run (drawers settle as they draw). */
    void click(int id) {
        home.findViewById(id).performClick();
        // The frames run after the click so that drawer open and close animations finish before
        // the next assertion.
        frames();
    }

    void frames() {
        View decor = home.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor view. This needs the window to be laid out
        // already, or the size would be zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps come to about one second of frames, each idling the looper and then
        // drawing the whole view tree.
        for (int i = 0; i < 60; i++) {
            idle(16);
            decor.draw(canvas);
        }
    }

    int color(int id) {
        // Works only while the view's background is a ColorDrawable, which is how the swatches
        // show their colour.
        return ((ColorDrawable) home.findViewById(id).getBackground()).getColor();
    }

    ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.pager_watchfaces);
    }

    View face(int page) {
        // Reads the face through the adapter's getItem for that page and returns that fragment's
        // view.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager().getAdapter()).getItem(page).getView();
    }

    IntentForResult started() {
        return shadowOf(home).getNextStartedActivityForResult();
    }

    File photo() throws Exception {
        // A 40x30 PNG filled with colour A, written to the cache directory. It serves as the
        // image_path for delivered palettes.
        File f = new File(home.getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(A);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** What Pick_pic and Select_palette return: the two chosen colours, the palette and the photo. */
    static Intent paletteResult(String path, Integer... colors) {
        // colors[0] becomes the primary and colors[1] the secondary, and the whole array becomes
        // the palette list, so at least two colours are needed.
        return new Intent().putExtra("primary_color_palette", (int) colors[0]).putExtra("secondary_color_palette", (int) colors[1])
                .putIntegerArrayListExtra("list_colors_picked", new ArrayList<>(Arrays.asList(colors))).putExtra("image_path", path);
    }

    void deliverPalette(Integer... colors) throws Exception {
        // Request code 20 is the same code that Home uses when it starts Select_palette from the
        // edit button.
        home.onActivityResult(20, Activity.RESULT_OK, paletteResult(photo().getPath(), colors));
        idle(1000);
    }

    GridView grid(int id) {
        return (GridView) home.findViewById(id);
    }

    void tapPalette(int position) {
        GridView g = grid(R.id.grid_left_drawer_down);
        // Builds the cell view from the adapter and clicks it as the grid would, so Home's item
        // listener gets the position.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
    }

    void assertColors(int p, int s) {
        // Checks both Home's static getters and the persisted preferences, so a change that was
        // shown but not stored still fails.
        assertEquals(p, Home.getPrimary_color());
        assertEquals(s, Home.getSecondary_color());
        assertEquals(p, prefs.getInt(Home.pref_last_primary, 0));
        assertEquals(s, prefs.getInt(Home.pref_last_secondary, 0));
    }

    @Test
    public void opensWithTheSixFacesInTheStoredColoursTheSwatchesAndTheSavedPairs() {
        launch(APP);
        assertEquals(6, pager().getAdapter().getCount());
        assertEquals(P, ((TextView) face(0).findViewById(R.id.hour)).getCurrentTextColor());
        assertEquals(P, color(R.id.home_select_color_1));
        assertEquals(S, color(R.id.home_select_color_2));
        // Five is the number of saved pairs present before the user saves any, and later tests
        // count from it.
        assertEquals(5, grid(R.id.grid_right_drawer_down).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.home_loader).getVisibility());

        // pax shows the time in the secondary colour
        String before = new SimpleDateFormat("HH mm").format(new Date());
        pager().setCurrentItem(3);
        idle(1000);
        View pax = face(3);
        String shown = text(pax, R.id.hour) + " " + text(pax, R.id.minute);
        assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("HH mm").format(new Date())));
        assertEquals(S, ((TextView) pax.findViewById(R.id.minute)).getCurrentTextColor());
    }

    @Test
    public void aSwatchPicksAColourWithSelectRgbThenThePairIsStoredSentAndDrawn() throws Exception {
        launch(APP);
        click(R.id.home_select_color_1);
        IntentForResult pick = started();
        assertEquals(Select_RGB.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(Home.PICK_PRIMARY, pick.requestCode);
        // Select_RGB gets the current primary split into channels. P is 0xff0d3e52, so red is 0x0d
        // and blue is 0x52.
        assertEquals(0x0d, pick.intent.getIntExtra("r_value", -1));
        assertEquals(0x52, pick.intent.getIntExtra("b_value", -1));
        // Feeds the picked colour back through Home's onActivityResult with the request code Home
        // used.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("color_pick", A));
        idle(1000);
        assertColors(A, S);
        // The first message on /colors carries the new primary together with the unchanged
        // secondary.
        JSONObject colors = sent("/colors", 1);
        assertEquals(A, colors.getInt("primary_color"));
        assertEquals(S, colors.getInt("secondary_color"));
        assertEquals(A, ((TextView) face(0).findViewById(R.id.hour)).getCurrentTextColor());
    }

    @Test
    public void theSwitchButtonAndASwipeOnASwatchSwapTheColours() throws Exception {
        launch(APP);
        click(R.id.home_switch_color_button);
        assertColors(S, P);
        assertEquals(S, sent("/colors", 1).getInt("primary_color"));
        View swatch = home.findViewById(R.id.home_select_color_1);
        long t = SystemClock.uptimeMillis();
        // A horizontal drag from x 5 to x 300 over 60 ms is what the swatch's touch handling takes
        // as a swipe.
        swatch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 12, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 12, 0));
        assertColors(P, S);
        assertEquals(P, color(R.id.home_select_color_1));
        assertEquals(P, sent("/colors", 2).getInt("primary_color"));
    }

    @Test
    public void savesTheCurrentPairAppliesASavedOneAndDeletesOneDroppedOnTheBin() throws Exception {
        launch(APP);
        // Passing false to change_color still sets the pair that the save button stores next.
        home.change_color(A, B, false);
        click(R.id.button_save_colors);
        // The new pair is inserted at index 0, ahead of the five existing ones.
        assertArrayEquals(new int[]{A, B}, home.savedColorPairs.get(0));
        assertEquals(home.getString(R.string.saved), ((TextView) home.findViewById(R.id.button_save_colors_text)).getText().toString());
        GridView saved = grid(R.id.grid_right_drawer_down);
        assertEquals(6, saved.getAdapter().getCount());
        // After the insert, grid position 2 holds the pair that was at index 1 before, which is
        // why the assertion reads primary_colors_array[1].
        saved.performItemClick(null, 2, 2);
        assertColors(Home.primary_colors_array[1], Home.secondary_colors_array[1]);

        View bin = home.findViewById(R.id.drag_drop_delete);
        View cell = new View(home);
        // The drop carries the index as plain clip text, and index 0 removes the newest pair, the
        // one just saved.
        bin.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(cell)
                .setClipData(ClipData.newPlainText("index", "0")).build());
        assertEquals(5, saved.getAdapter().getCount());
        assertEquals((int) Home.primary_colors_array[0], home.savedColorPairs.get(0)[0]);
        // The stored list shrinks too, so deletions are persisted as well as shown.
        assertEquals(5, ((List<?>) SerializeOBJ.readObjectFromMemory(home, Home.file_name_array)).size());

        // With every pair dropped, Home opens again with working swatches.
        while (!home.savedColorPairs.isEmpty())
            bin.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(cell)
                    .setClipData(ClipData.newPlainText("index", "0")).build());
        // Relaunching with an empty saved list checks that Home still opens and that its swatch
        // still starts Select_RGB.
        launch();
        click(R.id.home_select_color_1);
        assertEquals(Select_RGB.class.getName(), started().intent.getComponent().getClassName());
    }

    @Test
    public void theCameraPaletteFromPickPicIsStoredShownAndApplied() throws Exception {
        launch(APP);
        // Grants camera and storage first, since the photo buttons start Pick_pic only once these
        // are granted.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.home_select_pic_foreground);
        click(R.id.home_select_photo_2);
        IntentForResult shoot = started();
        assertEquals(Pick_pic.class.getName(), shoot.intent.getComponent().getClassName());
        String path = photo().getPath();
        // Delivers a three-colour palette with A as primary and B as secondary, on the request
        // Home started.
        shadowOf(home).receiveResult(shoot.intent, Activity.RESULT_OK, paletteResult(path, A, B, C));
        idle(1000);
        assertColors(A, B);
        assertEquals(B, sent("/colors", 1).getInt("secondary_color"));
        // The left drawer grid shows all three palette colours.
        assertEquals(3, grid(R.id.grid_left_drawer_down).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.home_no_photo).getVisibility());
        // The palette and photo path are serialized under obj_color_photo, so they are there on
        // the next launch.
        SaveObjectImageColors stored = (SaveObjectImageColors) SerializeOBJ.readObjectFromMemory(home, "obj_color_photo");
        assertEquals(Arrays.asList(A, B, C), stored.getColors());
        assertEquals(path, stored.getImage());
        tapPalette(2);
        // A and B are both checked, so tapping C makes C primary and moves the old primary A to
        // secondary.
        assertColors(C, A);
    }

    @Test
    public void theGalleryPaletteGoesThroughTheChooserTheCropAndSelectPalette() throws Exception {
        launch(APP);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.home_select_pic_foreground);
        click(R.id.home_select_pic_2);
        IntentForResult choose = started();
        // The gallery path starts with a GET_CONTENT chooser, and its result leads Home on to the
        // crop screen.
        assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
        shadowOf(home).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        idle(1000);
        IntentForResult crop = started();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The real crop screen crops the chosen copy and returns its output.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // It loads and saves on worker threads: tap done until the crop is ready and saved.
        assertTrue(until(() -> done.performClick() && cropper.isFinishing()));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(output.getPath()).length() > 0);
        // Passes the crop result on to Home, which then starts Select_palette on the cropped file.
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        IntentForResult palette = started();
        assertEquals(Select_palette.class.getName(), palette.intent.getComponent().getClassName());
        assertEquals(output.getPath(), palette.intent.getStringExtra("image_path"));
        shadowOf(home).receiveResult(palette.intent, Activity.RESULT_OK, paletteResult(output.getPath(), C, D));
        idle(1000);
        assertColors(C, D);
        // The stored palette points at the cropped output, not at the picked original.
        assertEquals(output.getPath(), ((SaveObjectImageColors) SerializeOBJ.readObjectFromMemory(home, "obj_color_photo")).getImage());
    }

    @Test
    public void sharesThePhotoPaletteAsAnImageAndEditsItsColoursAgain() throws Exception {
        launch(APP);
        deliverPalette(A, B, C);
        click(R.id.share_photo);
        // Sharing is a plain start rather than a start for result, so it is read with
        // getNextStartedActivity.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The send intent has to carry an image stream for the shared palette.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.edit_colors_photo);
        IntentForResult edit = started();
        assertEquals(Select_palette.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(20, edit.requestCode);
        // Editing reopens Select_palette on the photo delivered by deliverPalette.
        assertEquals(new File(home.getCacheDir(), "photo.png").getPath(), edit.intent.getStringExtra("image_path"));
    }

    @Test
    public void choosingAFaceStoresAndSendsItButPaidFacesStayLockedUntilBought() throws Exception {
        launch(APP);
        // Face 4 is free, so selecting it is stored and sent.
        pager().setCurrentItem(4);
        idle(1000);
        assertEquals(4, prefs.getInt("last_watchface", 0));
        assertEquals(4, sent("/last_settings_used", 1).getInt("last_watchface"));
        pager().setCurrentItem(2);
        idle(1000);
        assertEquals(4, prefs.getInt("last_watchface", 0));
        // Face 2 is paid and not owned, so the preference keeps 4 and no second settings message
        // is sent.
        assertNull(sent("/last_settings_used", 2));
        View buy = face(2).findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("€0.99", ((TextView) buy).getText().toString());
        ShadowLog.clear();
        buy.performClick();
        // Tapping buy starts the billing flow for the labyrinth face's product, as the
        // BillingClient log shows.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").get(0).msg.contains("purchase flow for watchface_labyrinth"));

        // Once owned, the relaunch shows face 2 unlocked. The second settings message overall is
        // the one from this launch, because messages are not reset between launches.
        Owned.add("watchface_labyrinth");
        launch();
        pager().setCurrentItem(2);
        idle(1000);
        assertEquals(2, prefs.getInt("last_watchface", 0));
        assertEquals(2, sent("/last_settings_used", 2).getInt("last_watchface"));
        assertEquals(View.GONE, face(2).findViewById(R.id.buy_button).getVisibility());
    }

    @Test
    public void theSettingsDrawerStoresTheFormatsAndSendsThemOnClose() throws Exception {
        launch(APP);
        click(R.id.home_settings);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.home_drawer);
        // The settings drawer opens from the left edge.
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.LEFT));
        ((Spinner) home.findViewById(R.id.settings_spinner_time)).setSelection(1);
        ((Spinner) home.findViewById(R.id.settings_spinner_date)).setSelection(1);
        ((Spinner) home.findViewById(R.id.settings_spinner_units)).setSelection(1);
        ((Switch) home.findViewById(R.id.switch_lost_my_phone)).setChecked(true);
        frames();
        // The changed formats go to the watch only after the drawer has closed.
        drawer.closeDrawers();
        frames();
        JSONObject settings = sent("/last_settings_used", 1);
        assertEquals("hh:mm", settings.getString("settings_time_format"));
        assertEquals("MM/dd", settings.getString("settings_date_format"));
        // Spinner entry 1 maps to a 12-hour time, a month-first date and Fahrenheit.
        assertEquals("fahr", settings.getString("settings_temp"));
        assertTrue(settings.getBoolean("lost_my_phone"));
        // array_colors lists the five saved pairs present at launch.
        assertEquals(5, settings.getJSONArray("array_colors").length());

        click(R.id.home_settings);
        click(R.id.settings_reset_tutorial);
        // Resetting the tutorial re-arms the pick-colour step, clears tutorial_home and puts a
        // ShowcaseView on the decor.
        assertTrue(prefs.getBoolean("tutorial_pick_color", false));
        assertFalse(prefs.getBoolean("tutorial_home", true));
        boolean shown = false;
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // Scans the decor's direct children only, which is where the showcase overlay is added.
        for (int i = 0; i < decor.getChildCount(); i++) shown |= decor.getChildAt(i) instanceof ShowcaseView;
        assertTrue(shown);

        click(R.id.settings_open_play_store_wear);
        // The store button launches the app's store listing on the watch through RemoteIntent.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.rentenia.dresswatch"),
                RemoteIntent.startedOn(WATCH).get(0).getData());
    }

    @Test
    public void theSettingsDrawerClosesBeforeBillingHasBuiltTheFacePager() {
        // Shown but not yet resumed, so billing init has not run.
        home = Robolectric.buildActivity(Home.class).create().start().postCreate(null).visible().get();
        click(R.id.home_settings);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.home_drawer);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.LEFT));
        drawer.closeDrawers();
        frames();
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.LEFT));
    }

    @Test
    public void aWatchWithoutTheAppGetsTheCompanionInstallDialog() throws Exception {
        // The peer lacks the APP capability, so Home treats the watch as missing the companion
        // app.
        WearableHost.connectPeer(WATCH, "Watch");
        launch();
        click(R.id.home_switch_color_button);
        // The dialog appears after the capability check on the worker thread, hence the polling.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_open_play_store_wear).getVisibility());
        // Nothing is sent while the watch lacks the app.
        assertTrue(WearableHost.sentTo(WATCH).isEmpty());
        // Accepting the dialog starts exactly one remote intent on the watch.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, RemoteIntent.startedOn(WATCH).size());
    }

    @Test
    public void theRaterAsksAfterEnoughLaunchesAndAnalyticsLogsTheEvents() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        // A first launch shows no rater dialog, and Analytics logs open_home.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("open_home"));
        // Six launches and a first launch four days ago meet the rater's thresholds, so the next
        // launch shows its dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
        home = Robolectric.buildActivity(Home.class).setup().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(home.getString(R.string.apprater_title), shadowOf(rate).getTitle().toString());
    }

    @Test
    public void savedPairsAreNewestFirstAtMostEightAndNeverTwiceInEitherOrder() {
        launch(APP);
        // Five pairs exist at launch, and adding four more makes nine, which is over the limit of
        // eight.
        int[][] added = {{A, B}, {C, D}, {X, Y}, {A, C}};
        for (int[] pair : added) {
            home.change_color(pair[0], pair[1], false);
            home.saveLastColor();
        }
        assertEquals(8, home.savedColorPairs.size());
        assertArrayEquals(new int[]{A, C}, home.savedColorPairs.get(0));
        assertArrayEquals(new int[]{A, B}, home.savedColorPairs.get(3));
        // With the newest first, index 7 holds the fourth of the original pairs, so the fifth was
        // dropped.
        assertArrayEquals(new int[]{Home.primary_colors_array[3], Home.secondary_colors_array[3]}, home.savedColorPairs.get(7));
        // C,A reverses the existing A,C pair and A,B repeats one, so neither is added and neither
        // moves.
        home.change_color(C, A, false);
        home.saveLastColor();
        home.change_color(A, B, false);
        home.saveLastColor();
        assertEquals(8, home.savedColorPairs.size());
        assertArrayEquals(new int[]{A, C}, home.savedColorPairs.get(0));
        assertEquals(8, ((List<?>) SerializeOBJ.readObjectFromMemory(home, Home.file_name_array)).size());
        // After the stored file is deleted, reading it returns null rather than an empty list.
        SerializeOBJ.deleteObjectFromMemory(home, Home.file_name_array);
        assertNull(SerializeOBJ.readObjectFromMemory(home, Home.file_name_array));
    }

    @Test
    public void paletteTapsFollowTheSelectionRules() throws Exception {
        launch(APP);
        // The palette A,B,C,D arrives with A as primary and B as secondary.
        deliverPalette(A, B, C, D);
        tapPalette(0); // A is checked already: nothing changes
        assertColors(A, B);
        tapPalette(2); // both checked: the tapped one becomes primary, the old primary secondary
        assertColors(C, A);
        home.change_color(C, X, false);
        tapPalette(3); // only the primary checked: the tapped one becomes secondary
        assertColors(C, D);
        home.change_color(X, C, false);
        tapPalette(1); // only the secondary checked: the tapped one becomes primary
        assertColors(B, C);
        home.change_color(X, Y, false);
        tapPalette(0); // none checked: the tapped one becomes primary
        assertColors(A, Y);
    }

    @Test
    public void viewsMeasuredInTheirOwnCodeTakeTheSizeTheirLayoutGives() {
        launch(APP);
        // The pie face drawn off screen at the 260 dp square that saveBitmapFromView sets.
        View pie = home.getLayoutInflater().inflate(R.layout.pie_watch_face, null);
        // Draws the pie face at the 260 dp square it is given, off screen, with no parent.
        int side = Home.dptopxreal(260, home);
        pie.setLayoutParams(new android.widget.FrameLayout.LayoutParams(side, side));
        Bitmap b = FragmentPie.loadBitmapFromView(pie);
        assertEquals(side, b.getWidth());
        assertEquals(side, b.getHeight());
        // The drawer wave, 40 dp wide, widens by its arc.
        ViewWave wave = (ViewWave) home.findViewById(R.id.left_arc);
        wave.setArc(12);
        // The wave's layout width is its 40 dp base plus the arc in pixels, so an arc of 12 adds
        // 12 px.
        assertEquals(Home.dptopxreal(40, home) + 12, wave.getLayoutParams().width);
    }

    @Test
    public void facesShowTheTimeAndTemperatureInTheChosenFormats() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now 15 h, so 24 h and 12 h differ.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Sets the zone offset so local time is 15 h. With UTC at 20 h, (15-20+36)%24-12 = -5,
            // and 20-5 = 15. With UTC at 3 h, 48%24-12 = -12, which gives 15 h of the previous
            // day.
            TimeZone.setDefault(new SimpleTimeZone((int) TimeUnit.HOURS.toMillis((15 - utcHour + 36) % 24 - 12), "T"));
            launch(APP);
            prefs.edit().putString("settings_time_format", "hh:mm").putString("settings_date_format", "MM/dd")
                    .putString("settings_temp", "fahr").putInt("grade", 21).commit();
            String[] shown = faces();
            assertTrue(shown[0], shown[0].startsWith("03:"));
            assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), shown[1]);
            assertEquals("69°F", shown[2]);
            assertEquals("03", shown[3]);
            assertEquals("69°", shown[4]);
            prefs.edit().putString("settings_time_format", "HH:mm").putString("settings_temp", "grade").commit();
            assertEquals("21°C", faces()[2]);
            // Without a stored grade, the faces show dashes in place of the temperature.
            prefs.edit().remove("grade").commit();
            shown = faces();
            assertTrue(shown[0], shown[0].startsWith("15:"));
            assertEquals("15", shown[3]);
            assertEquals("--°C", shown[2]);
            assertEquals("--°", shown[4]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Circular's hour, date and temperature, then overall's hour and temperature, freshly drawn. */
    String[] faces() {
        // New fragments are built on each call, so they read the preferences as they are right
        // now.
        Fragment circular = new FragmentCircular(), overall = new FragmentOverall();
        // commitNow attaches both fragments at once, so their views exist by the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circular).add(android.R.id.content, overall).commitNow();
        View c = circular.getView(), o = overall.getView();
        return new String[]{text(c, R.id.hour), text(c, R.id.date), text(c, R.id.grade), text(o, R.id.hour), text(o, R.id.grade)};
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
