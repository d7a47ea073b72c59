/*
 * Drives the home screen where the user picks a primary and a secondary color, keeps a short list
 * of saved pairs, pulls palettes from a photo and chooses a watch face, and each change is sent to
 * connected wearable nodes as JSON messages. change_color is the central path: it updates the two
 * static colors, stores them in default SharedPreferences, repaints the swatches and sends
 * "/colors". Saved pairs and the photo palette persist through SerializeOBJ and fill two grids in
 * a bottom DrawerLayout. Photos pass through the chooser or Pick_pic, a square crop and
 * Select_palette, whose result under request 20 rebuilds the left grid.
 */
package com.rentenia.dresswatch;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.rentenia.dresswatch.FloatingActionButton.FloatingActionButton;
import com.rentenia.dresswatch.showcaseview.ShowcaseView;
import com.rentenia.dresswatch.showcaseview.targets.ViewTarget;
import github.chenupt.springindicator.viewpager.ScrollerViewPager;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own Wearable capability, data and message listener and its own
 * ImageChooserListener, so chosen images come back through onImageChosen and onImagesChosen on
 * this instance. The data and message callbacks only log what arrives.
 */
public class Home extends FragmentActivity
        implements CapabilityClient.OnCapabilityChangedListener, DataClient.OnDataChangedListener,
        MessageClient.OnMessageReceivedListener, ImageChooserListener {

    public static final String FROM_BACKGROUND = "/background";
    public static final String FROM_FOREGROUND = "/foreground";
    /**
     * Preference keys for the last primary and secondary ARGB ints. change_color writes them;
     * onCreate, onResume and the settings drawer's close handler read them back with the defaults
     * 0xFF000000 (opaque black) and 0xFFFFFFFF (opaque white).
     */
    public final static String pref_last_primary = "last_primary_color";
    public final static String pref_last_secondary = "last_secondary_color";
    /**
     * SerializeOBJ key for the saved pairs, stored as an ArrayList<int[]> where each element is
     * {primary, secondary}. The same file is read again whenever the "array_colors" part of the
     * settings snapshot is built for the watch.
     */
    public final static String file_name_array = "cron_colors";
    private final static String WRONG_FRAGMENT_TAG = "WrongFragment";
    /**
     * Capability that sendMessage looks up in the capability map; only nodes advertising it
     * receive messages.
     */
    private static final String MESSAGE_API_CAPABILITY_NAME = "message_api_dresswatch";
    /**
     * Six default colors per array, paired by index. Only indexes 0 to 4 seed the saved list when
     * none is stored. primary_colors_array is boxed Integer, so each use inside new int[]{...}
     * unboxes it.
     */
    public static Integer[] primary_colors_array = {0xff000000, 0xff0d3e52, 0xff009688, 0xff413249, 0xff52bc7e, 0xff4ecab9};
    public static int[] secondary_colors_array = {0xffffffff, 0xfff7c10f, 0xffcddc39, 0xfffF545E, 0xfff3e048, 0xfff1ecd0};

    /**
     * SerializeOBJ key for the SaveObjectImageColors built from the last processed photo, holding
     * its palette list and its image path.
     */
    private static final String URL_PHOTO_COLOR_OBJ = "obj_color_photo";
    /**
     * The current colors are static, so every Home instance and every caller of getPrimary_color
     * and getSecondary_color share one pair. They are reloaded from preferences in onCreate, in
     * onResume and when the settings drawer closes.
     */
    private static int primary_color;
    private static int secondary_color;
    private static String TIME_FORMAT_DISPLAYED = "HH:mm";
    /**
     * Node id picked by pickBestNodeId each time updateWatchCapability receives capability info.
     */
    String watchNodeId;
    public BillingHandler billingHandler;
    /**
     * Saved pairs behind the right grid and the preset adapter. saveLastColor inserts new pairs at
     * index 0 and caps the list at 8, the drag-to-delete target removes by index, and
     * saveColorsOnMemory persists the whole list.
     */
    ArrayList<int[]> savedColorPairs;
    int maxSavedColors = 10;
    Boolean enabled = true;
    ViewPager presetPager;
    PagerAdapter presetAdapter;
    /**
     * Page count reported by ScreenSlidePagerAdapter. getItem only builds fragments for indexes 0
     * to 5, so raising this needs a matching branch there.
     */
    int pageCount = 6;
    GridView leftPaletteGrid;
    GridView rightSavedGrid;
    ArrayList<Integer> selectedColors = new ArrayList<>();
    /**
     * Settings drawer, R.id.home_drawer. onCreate later declares a local drawerLayout for the
     * bottom color drawer, which shadows this field inside onCreate; code there reaches the
     * settings drawer only through Home.this.drawerLayout.
     */
    DrawerLayout drawerLayout;
    AdapterPalettes palettesAdapter;
    /**
     * Palette and image path from the last photo. It stays null until a photo has been processed
     * or read back from storage, and while it is null the left grid stays hidden and the "no
     * photo" view shows.
     */
    SaveObjectImageColors savedPhotoColors;
    /**
     * Translations of the two select buttons, recorded by selectImage each time the menu opens.
     */
    float photoTranslateX, photoTranslateY, picTranslateX, picTranslateY;
    /**
     * Permission request codes. onRequestPermissionsResult acts on the storage, camera and restore
     * codes; a result under the location code falls to the default case and does nothing.
     */
    final int locationPermissionRequest = 101;
    final int storagePermissionRequest = 102;
    final int cameraPermissionRequest = 103;
    final int restorePermissionRequest = 104;
    /**
     * Activity request codes. PICK_PRIMARY and PICK_SECONDARY get a "color_pick" int back from
     * Select_RGB and PICK_FROM_CAMERA triggers doCrop, while the palette screens use the literal
     * 20, the image chooser 291 and the crop screen 6709.
     */
    private final static int PICK_FROM_CAMERA = 1;
    private final static int CROP_FROM_CAMERA = 2;
    private final static int PICK_FROM_FILE = 3;
    public static final int PICK_SECONDARY = 21;
    public static final int PICK_PRIMARY = 22;
    private static final int SETTINGS = 23;
    private final ResultReceiver mResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    };
    private Uri mImageCaptureUri;
    private ScrollerViewPager pager_watchfaces;
    private PagerAdapter mPagerAdapter;
    /**
     * Keeps askForWearCompanionAppInstall to one dialog per Activity instance; nothing sets it
     * back to false.
     */
    boolean companionDialogShown = false;
    /**
     * Chooser state kept across the pick: chooserType is the request code (291) and filePath is
     * what choose() returned. reinitializeImageChooser uses both to rebuild the manager when it is
     * null at the time the result arrives.
     */
    private ImageChooserManager imageChooserManager;
    private String filePath;
    private int chooserType;
    File tempFile = null;
    /**
     * Toggled only by selectImage. The two secondary buttons react to clicks and forward touches
     * only while it is true.
     */
    Boolean selectMenuOpen = false;

    /**
     * Called from onResume; it only writes a log line.
     */
    public void addWearableListeners() {
        Log.i("WEARABLE_TEST", "Adding Wearable listeners");
    }

    /**
     * Shows the companion-app dialog once and reveals the settings entry that opens the store page
     * on the watch. sendMessage calls it when the capability map comes back empty; Play services
     * task listeners added without an executor run on the main thread, which lets it touch views.
     * The Yes button calls openPlayStoreOnWear, and both buttons dismiss the dialog.
     */
    private void askForWearCompanionAppInstall() {
        if (!companionDialogShown) {
            findViewById(R.id.settings_open_play_store_wear).setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.ask_companion_app_dialog, null);
            companionDialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
            builder.setView(dialoglayout)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openPlayStoreOnWear();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void doCrop() {

        File output = new File(getCacheDir(), "cropped");
        Uri destination = Uri.fromFile(output);
        Crop.of(Uri.parse("file://" + mImageCaptureUri.toString()), destination).asSquare().start(Home.this);
        Log.i("imageuri", "uri:" + destination.toString() + " " + mImageCaptureUri.toString());

    }

    /**
     * Converts dp to px with the display's logical density through TypedValue.applyDimension, then
     * truncates. Example: density 3.0 and 40 dp give 120 px. Unlike dpToPx it ignores the physical
     * xdpi, so the two can give different sizes on the same device.
     */
    public static int dptopxreal(int dp, Context ctx) {
        Resources r = ctx.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Static accessors for the shared current colors: whatever the last change_color, picker
     * result, swap or preference reload left there.
     */
    public static int getPrimary_color() {
        return primary_color;
    }

    public static int getSecondary_color() {
        return secondary_color;
    }


    private Bitmap getThumbnailBitmap(String path, int thumbnailSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = originalSize / thumbnailSize;
        return BitmapFactory.decodeFile(path, opts);
    }


    /**
     * Asks the node client for connected nodes and sends each one a browsable VIEW intent for the
     * app's store page through RemoteIntent, then shows one toast. A failed task or an empty node
     * list does nothing and shows no message. It is reached from the companion dialog's Yes button
     * and from the settings entry.
     */
    private void openPlayStoreOnWear() {
        Task<List<Node>> wearableList =
                Wearable.getNodeClient(Home.this).getConnectedNodes();

        wearableList.addOnCompleteListener(new OnCompleteListener<List<Node>>() {
            @Override
            public void onComplete(@NonNull Task<List<Node>> task) {
                if (task.isSuccessful()) {
                    Log.d("APP NODES TEST", "Node request succeeded.");
                    List<Node> nodes = task.getResult();
                    assert nodes != null;
                    if (!nodes.isEmpty()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.rentenia.dresswatch"));
                        // One remote intent per connected node; every launch reports to
                        // mResultReceiver.
                        for (Node node : nodes) {
                            RemoteIntent.startRemoteActivity(getApplicationContext(),
                                    intent,
                                    mResultReceiver,
                                    node.getId());
                        }
                        Toast.makeText(Home.this, getResources().getString(R.string.see_on_your_watch), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    /**
     * Returns the id of the first node that reports isNearby. Otherwise it returns the id of the
     * last node the loop visited, and null for an empty set. With a HashSet the iteration order is
     * unspecified, so the fallback choice can change between calls.
     */
    private String pickBestNodeId(Set<Node> nodes) {
        String bestNodeId = null;
        // Find a nearby node or pick one arbitrarily
        for (Node node : nodes) {
            if (node.isNearby()) {
                return node.getId();
            }
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }


    /**
     * Rebuilds the chooser manager from the saved chooserType and filePath and attaches this
     * activity as listener again. onActivityResult calls it when the manager field is null at the
     * time a 291 result arrives, for example in a fresh Activity instance.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Toggles the small photo/gallery menu. Opening shows the two secondary buttons, fades in the
     * close icon, and moves and scales the gallery button up by 1.3 with an elastic ease. Closing
     * hides them, fades the icon out and plays shorter back-in animations to the start. Both
     * branches end with a scale-plus-translate set on the photo button. The secondary buttons call
     * it first, so the menu closes before their action starts.
     */
    @SuppressLint("CutPasteId")
    private void selectImage() {

        ScaleAnimation anim_scale;
        AnimationSet scale;
        TranslateAnimation translate;


        // Branch on the current state; each branch flips selectMenuOpen itself.
        if (!selectMenuOpen) {
            findViewById(R.id.home_select_photo_2_background).setVisibility(View.VISIBLE);
            findViewById(R.id.home_select_pic_2_background).setVisibility(View.VISIBLE);
            findViewById(R.id.home_select_photo_2).setVisibility(View.VISIBLE);
            findViewById(R.id.home_select_pic_2).setVisibility(View.VISIBLE);

            // Captured before any animation starts. View animations do not change translation
            // properties, so these stay the layout-time values.
            photoTranslateX = findViewById(R.id.home_select_photo).getTranslationX();
            photoTranslateY = findViewById(R.id.home_select_photo).getTranslationY();
            picTranslateX = findViewById(R.id.home_select_pic).getTranslationX();
            picTranslateY = findViewById(R.id.home_select_pic).getTranslationY();

            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            // fillAfter keeps the icon at full alpha after the 400 ms fade instead of jumping back
            // to its state before the animation.
            anim.setFillAfter(true);
            anim.setDuration(400);
            findViewById(R.id.menu_pic_close).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_pic_close).startAnimation(anim);
            selectMenuOpen = true;

            // Target scale for opening; the closing branch scales from this value back to 1.0.
            float scaleSize = 1.3f;

            anim_scale = new ScaleAnimation(1.0f, scaleSize, 1.0f, scaleSize);
            anim_scale.setDuration(1000);

            AnimationSet anims = new AnimationSet(true);
            anims.setFillAfter(true);

            // ELASTIC_OUT overshoots and then settles, which gives the opening a bounce; the
            // closing branch uses BACK_IN.
            anims.setInterpolator(new RPInterpolator(Easing.ELASTIC_OUT));

            scale = new AnimationSet(true);
            scale.setInterpolator(new RPInterpolator(Easing.ELASTIC_OUT));
            scale.setFillAfter(true);


            RotateAnimation rotate = new RotateAnimation(0, 35, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setFillAfter(true);

            // Moves the gallery button from its current translation to about 2 dp across and 40 dp
            // down, in pixels from dptopxreal. Example at density 3.0 from zero translation: x
            // goes from 0 to 5 and y from 0 to 120.
            TranslateAnimation anim_translate = new TranslateAnimation(findViewById(R.id.home_select_pic).getTranslationX(), dptopxreal(2, this) - 1, findViewById(R.id.home_select_pic).getTranslationY(), dptopxreal(40, this));
            anim_translate.setDuration(1000);


            anims.addAnimation(anim_translate);
            anims.addAnimation(anim_scale);


            findViewById(R.id.home_select_pic).startAnimation(anims);

            // Opening path for the photo button: 6 dp left and 95 dp down. This translate joins
            // the shared scale set after the if/else.
            translate = new TranslateAnimation(0, dptopxreal(-6, this), findViewById(R.id.home_select_pic).getTranslationY(), dptopxreal(95, this));
            translate.setDuration(1000);


        } else {
            findViewById(R.id.home_select_photo_2_background).setVisibility(View.GONE);
            findViewById(R.id.home_select_pic_2_background).setVisibility(View.GONE);
            findViewById(R.id.home_select_photo_2).setVisibility(View.GONE);
            findViewById(R.id.home_select_pic_2).setVisibility(View.GONE);


            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setFillAfter(true);
            anim.setDuration(200);

            findViewById(R.id.menu_pic_close).startAnimation(anim);

            // Hides the close icon only when the fade has ended; hiding it right away would cut
            // the fade short.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.menu_pic_close).setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            selectMenuOpen = false;
            float scaleSize = 1.3f;

            anim_scale = new ScaleAnimation(scaleSize, 1.0f, scaleSize, 1.0f);
            anim_scale.setDuration(300);

            AnimationSet anims_small = new AnimationSet(true);

            anims_small.setInterpolator(new RPInterpolator(Easing.BACK_IN));

            scale = new AnimationSet(true);
            scale.setInterpolator(new RPInterpolator(Easing.BACK_IN));
            scale.setFillAfter(true);


            RotateAnimation rotate_small = new RotateAnimation(35, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate_small.setDuration(300);
            rotate_small.setFillAfter(true);

            // Return path for the gallery button, from about (1 dp, 35 dp) back to its current
            // translation, over 300 ms.
            TranslateAnimation anim_translate_small = new TranslateAnimation(dptopxreal(1, this), findViewById(R.id.home_select_pic).getTranslationX(), dptopxreal(35, this), findViewById(R.id.home_select_pic).getTranslationY());
            anim_translate_small.setDuration(300);

            anims_small.addAnimation(anim_translate_small);
            anims_small.addAnimation(anim_scale);

            // Without fillAfter the gallery button would jump back to the end state of the opening
            // animation once this set finishes.
            anims_small.setFillAfter(true);

            findViewById(R.id.home_select_pic).startAnimation(anims_small);


            // Reverse of the opening photo path: from (-6 dp, 95 dp) back to the photo button's
            // translation.
            translate = new TranslateAnimation(dptopxreal(-6, this), 0, dptopxreal(95, this), findViewById(R.id.home_select_pic).getTranslationY());
            translate.setDuration(300);
            translate.setFillAfter(true);

        }

        // Shared tail: whichever scale and translate the branch built go into one set on the photo
        // button, so both use that set's interpolator and its fillAfter.
        scale.addAnimation(anim_scale);
        scale.addAnimation(translate);

        findViewById(R.id.home_select_photo).startAnimation(scale);
    }

    /**
     * Sends msg as UTF-8 bytes under the path key to every node that advertises
     * MESSAGE_API_CAPABILITY_NAME. The thread only creates the capability task; the success
     * listener does the work, and a failed capability query is not handled here. An empty
     * capability map logs the empty node list and offers the companion install dialog. Callers use
     * the paths "/colors" and "/last_settings_used".
     */
    private void sendMessage(final String key, final String msg) {
        try {
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {

                        final Context context = getApplicationContext();

                        Task<Map<String, CapabilityInfo>> task =
                                Wearable.getCapabilityClient(context)
                                        .getAllCapabilities(CapabilityClient.FILTER_ALL);

                        task.addOnSuccessListener(new OnSuccessListener<Map<String, CapabilityInfo>>() {
                            @Override
                            public void onSuccess(Map<String, CapabilityInfo> capabilityInfoMap) {
                                Set<Node> connectedNodes = new HashSet<>();

                                // An empty map means no node reports any capability at all; only
                                // then is the install dialog offered. When other capabilities
                                // exist but ours does not, the send below simply reaches nobody.
                                if (capabilityInfoMap.isEmpty()) {
                                    Log.i(
                                            "WEARABLE_TEST",
                                            "capabilityinfomap empty: " + capabilityInfoMap.toString()
                                    );
                                    showDiscoveredNodes(connectedNodes);
                                    askForWearCompanionAppInstall();
                                    return;
                                }

                                CapabilityInfo capabilityInfo = capabilityInfoMap.get(MESSAGE_API_CAPABILITY_NAME);
                                // A null entry leaves connectedNodes empty, so the loop below
                                // sends nothing and the log reports no device.
                                if (capabilityInfo != null) {
                                    connectedNodes.addAll(capabilityInfo.getNodes());
                                }

                                List<String> nodeNames = new ArrayList<>();
                                for (Node node : connectedNodes) {
                                    nodeNames.add(node.getDisplayName());
                                    try {
                                        // getBytes("UTF-8") declares UnsupportedEncodingException,
                                        // which the catch below handles; every Java platform must
                                        // support UTF-8. Each send gets its own success and
                                        // failure logging.
                                        Task<Integer> sendMessageTask =

                                                Wearable.getMessageClient(getApplicationContext())
                                                        .sendMessage(node.getId(), key, msg.getBytes("UTF-8"));


                                        sendMessageTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
                                            @Override
                                            public void onSuccess(Integer result) {
                                                Log.i("sendMessage", "success send message" + result);
                                            }
                                        });

                                        sendMessageTask.addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    } catch (UnsupportedEncodingException exception) {
                                        exception.printStackTrace();
                                    }
                                }

                                Log.i("WEARABLE_TEST",
                                        "Connected Nodes: "
                                                + (nodeNames.isEmpty()
                                                ? "No connected device was found for the given capabilities"
                                                : TextUtils.join(",", nodeNames))
                                );

                            }
                        });


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one Analytics event with the given category, action, label and value. change_color
     * passes the current time in milliseconds as the value, and onCreate passes 0.
     */
    public static void sendTracker(Tracker mTracker, String categorie, String action, String label, Long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categorie)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    private void setupVoiceTranscription() throws InterruptedException, ExecutionException {
        Task<CapabilityInfo> capabilityInfoTask =
                Wearable.getCapabilityClient(this)
                        .getCapability(
                                MESSAGE_API_CAPABILITY_NAME, CapabilityClient.FILTER_ALL);

        CapabilityInfo capabilityInfo =
                Tasks.await(capabilityInfoTask);
        updateWatchCapability(capabilityInfo);
    }

    /**
     * Logs the display names of the given nodes, or a fixed message when the set is empty;
     * sendMessage calls it with an empty set.
     */
    private void showDiscoveredNodes(Set<Node> connectedNodes) {
        List<String> nodeNames = new ArrayList<>();
        for (Node node : connectedNodes) {
            nodeNames.add(node.getDisplayName());
        }
        Log.i("WEARABLE_TEST",
                "Connected Nodes: "
                        + (nodeNames.isEmpty()
                        ? "No connected device was found for the given capabilities"
                        : TextUtils.join(",", nodeNames))
        );
    }

    /**
     * Stores the id pickBestNodeId chooses from the nodes in capabilityInfo; onCapabilityChanged
     * calls it.
     */
    private void updateWatchCapability(CapabilityInfo capabilityInfo) {
        Set<Node> connectedNodes = capabilityInfo.getNodes();
        watchNodeId = pickBestNodeId(connectedNodes);
    }

    /**
     * Central color update. It logs an Analytics event whose label holds both colors as #RRGGBB,
     * commits both ints to preferences, sets the static colors, repaints the two swatches and
     * sends primary_color, secondary_color and pax_parallax to the watch as "/colors". Example
     * label: masking with 0xFFFFFF drops alpha, so 0xff0d3e52 becomes "#0D3E52".
     */
    public void change_color(final int p_color, final int s_color, Boolean fromuser) {

        sendTracker(((DressWatch) getApplication()).getTracker(DressWatch.TrackerName.APP_TRACKER), "Home", "change_color", "primary:" + String.format("#%06X", (0xFFFFFF & p_color)) + "|secondary:" + String.format("#%06X", (0xFFFFFF & s_color)), System.currentTimeMillis());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        editor.putInt(pref_last_primary, p_color);
        editor.putInt(pref_last_secondary, s_color);

        // commit writes synchronously, so preference reads later in this call and in other
        // listeners already see the new pair.
        editor.commit();

        try {
            primary_color = p_color;
            secondary_color = s_color;

            findViewById(R.id.home_select_color_1).setBackgroundColor(p_color);
            findViewById(R.id.home_select_color_2).setBackgroundColor(s_color);


            JSONObject json = new JSONObject();
            json.put("primary_color", p_color);

            json.put("secondary_color", s_color);
            json.put("pax_parallax", PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pax_parallax", true));
            sendMessage("/colors", json.toString());
            // mPagerAdapter is assigned only in the billingHandler.init callback. Before that,
            // this call throws and the catch prints it, after the "/colors" message has already
            // been sent.
            mPagerAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            presetPager.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }


    }

    /**
     * Converts dp to px from the physical horizontal dpi divided by DENSITY_DEFAULT (160),
     * rounded. Example: xdpi 480 gives 3 px per dp, so 100 dp becomes 300 px. Grid sizing, drawer
     * widths, edge zones and the delete bar offset all use it.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Queries the content Uri for the DATA column and returns that column from the first row; the
     * cursor is closed in finally on every path. A null cursor makes getColumnIndexOrThrow throw,
     * and an empty result leaves the cursor before the first row so getString throws; the caller
     * in case 20 runs it inside a try.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Linear search that treats a pair as unordered: (p, s) matches a stored {p, s} or {s, p}.
     * Example: with {0xff000000, 0xffffffff} stored, asking for white then black also returns
     * true. An empty list returns false.
     */
    public Boolean isOnChronColors(int p, int s) {
        Boolean result = false;
        for (int i = 0; i < savedColorPairs.size(); i++) {
            if ((p == savedColorPairs.get(i)[0] && s == savedColorPairs.get(i)[1]) || (p == savedColorPairs.get(i)[1] && s == savedColorPairs.get(i)[0])) {
                result = true;
                break;
            }
        }

        return result;

    }

    /**
     * Shows or hides the no-connection banner from the "connected_wear" preference, which defaults
     * to not connected.
     */
    public void isWearConnected() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("connected_wear", false) == true) {
            onConnectionWithWear();
        } else {
            noConnectionWithWear();
        }
    }

    /**
     * Runs the three-step home tutorial once: "tutorial_home" is cleared before anything shows, so
     * leaving midway does not bring it back. The showcase waits for a global layout pass so
     * targets have real positions. Each button click then swaps target and text: photo button,
     * swipe gesture between the swatches, the right drawer button, then hide. The reset entry in
     * settings sets the flag again and calls this method.
     */
    public void launchTutorial() {
        SharedPreferences tuto = PreferenceManager.getDefaultSharedPreferences(this);
        if (tuto.getBoolean("tutorial_home", true)) {
            final SharedPreferences.Editor editor = tuto.edit();
            editor.putBoolean("tutorial_home", false);
            editor.commit();

            findViewById(R.id.home_container_select_color).getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            final ShowcaseView showcase = ShowcaseView.insertShowcaseView(new ViewTarget(R.id.home_select_photo, Home.this), Home.this, getResources().getString(R.string.tutorial_button_pick_photo_title), getResources().getString(R.string.tutorial_button_pick_photo_body));
                            showcase.overrideButtonClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The swipe gesture runs from the center of the first swatch
                                    // to the center of the second, in window coordinates. Example:
                                    // swatch 1 at x 100 with width 200 gives from_x 200.
                                    int[] color_1_location = new int[2];
                                    findViewById(R.id.home_select_color_1).getLocationInWindow(color_1_location);
                                    int[] color_2_location = new int[2];
                                    findViewById(R.id.home_select_color_2).getLocationInWindow(color_2_location);
                                    int from_x, from_y, to_x, to_y;
                                    from_x = color_1_location[0] + findViewById(R.id.home_select_color_1).getWidth() / 2;
                                    from_y = color_1_location[1] + findViewById(R.id.home_select_color_1).getHeight() / 2;
                                    to_x = color_2_location[0] + findViewById(R.id.home_select_color_2).getWidth() / 2;
                                    to_y = color_2_location[1] + findViewById(R.id.home_select_color_2).getHeight() / 2;
                                    showcase.setShowcase(new ViewTarget(findViewById(R.id.home_container_select_color)), true);
                                    showcase.setText(R.string.tutorial_home_swipe_title, R.string.tutorial_home_swipe_body);
                                    showcase.animateGesture(from_x, from_y, to_x, to_y);
                                    showcase.overrideButtonClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showcase.stopgestureAnimation();
                                            showcase.setShowcase(new ViewTarget(findViewById(R.id.home_drawer_down_right_button)), true);
                                            showcase.setText(R.string.tutorial_home_button_modify_color_title, R.string.tutorial_home_button_modify_color_body);
                                            showcase.overrideButtonClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    showcase.hide();
                                                }
                                            });
                                        }
                                    });
                                }
                            });


                            // Removed after the first callback, so later layout passes do not
                            // insert a second showcase.
                            findViewById(R.id.home_container_select_color).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });


        }
    }

    /**
     * Returns the view's bounds in window coordinates: left and top from getLocationInWindow,
     * right and bottom adding width and height. A null view yields an empty Rect at 0,0.
     */
    public Rect locateView(View v) {
        Rect location = new Rect();
        int[] loc_int = new int[2];
        if (v == null) return location;
        v.getLocationInWindow(loc_int);
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Shows the banner that says no watch is connected; onConnectionWithWear hides it again.
     */
    public void noConnectionWithWear() {
        findViewById(R.id.no_connection_wear).setVisibility(View.VISIBLE);
    }

    /**
     * Handles every child screen: the color pickers, the palette screen (20), the camera pick, the
     * crop screen (6709) and the image chooser (291). Any result other than RESULT_OK, a cancel
     * included, returns before a case runs, and unknown codes fall to the empty default.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("axctivityResult", "Activityresult294 291 " + requestCode);
        if (resultCode != RESULT_OK) {
            return;
        }

        Bundle extras;

        switch (requestCode) {


            case PICK_SECONDARY:
                // Only the secondary color changes here; change_color then saves the pair and
                // sends it.
                extras = data.getExtras();
                if (extras != null) {
                    secondary_color = extras.getInt("color_pick");
                    change_color(primary_color, secondary_color, true);
                }
                break;

            case PICK_PRIMARY:
                extras = data.getExtras();
                if (extras != null) {
                    primary_color = extras.getInt("color_pick");
                    change_color(primary_color, secondary_color, true);
                }
                break;
            // Result from Select_palette or Pick_pic. The chosen pair is applied first, then the
            // picked palette list and the image path are wrapped in SaveObjectImageColors,
            // persisted, and used to rebuild the left grid and the round icon on the left button.
            // Without an image_path extra, the path is resolved from the current mImageCaptureUri
            // through the content resolver.
            case 20:
                extras = data.getExtras();
                if (extras != null) {

                    int p, s;
                    p = extras.getInt("primary_color_palette");
                    s = extras.getInt("secondary_color_palette");
                    primary_color = p;
                    secondary_color = s;
                    change_color(primary_color, secondary_color, true);
                    try {

                        if (extras.getString("image_path") != null) {
                            savedPhotoColors = new SaveObjectImageColors(extras.getIntegerArrayList("list_colors_picked"), extras.getString("image_path"));
                            // Kept so a later crop or palette edit works on this same image.
                            mImageCaptureUri = Uri.parse(extras.getString("image_path"));
                        } else {
                            savedPhotoColors = new SaveObjectImageColors(extras.getIntegerArrayList("list_colors_picked"), getRealPathFromURI(this, mImageCaptureUri));
                        }

                        Log.w("sizearray", savedPhotoColors.getColors().size() + "");


                        SerializeOBJ.writeObjectToMemory(this, URL_PHOTO_COLOR_OBJ, savedPhotoColors);
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;

                        findViewById(R.id.buttons_left_drawer_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.grid_left_drawer_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.home_no_photo).setVisibility(View.GONE);


                        // Each palette cell gets the grid column width minus 30 dp. Example: width
                        // 1080 at 3 px per dp gives (1080 - 300) / 4 - 90 = 105 px.
                        palettesAdapter = new AdapterPalettes(savedPhotoColors.getColors(), this, (width - dpToPx(100)) / 4 - dpToPx(30));
                        leftPaletteGrid.setAdapter(palettesAdapter);
                        palettesAdapter.notifyDataSetChanged();
                        BitmapDrawable drawableCircle;
                        try {
                            // Decodes the saved photo, crops it to center and rounds it for the
                            // left button's icon. If any step throws, the gray background drawable
                            // is rounded and used for the icon instead.
                            Bitmap thumb = Utils.getRoundedCornerBitmap(Utils.cropBitmapToCenter(Utils.drawableToBitmap(Drawable.createFromPath(savedPhotoColors.getImage()))), 10000);
                            drawableCircle = new BitmapDrawable(getResources(), thumb);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Drawable d = getResources().getDrawable(R.drawable.button_background_gray_gray_dark);
                            Bitmap thumb = Utils.getRoundedCornerBitmap(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.button_background_gray_gray_dark)), 10000);
                            drawableCircle = new BitmapDrawable(getResources(), thumb);
                        }
                        ((FloatingActionButton) findViewById(R.id.home_drawer_down_left_button)).setFabIconSize(dpToPx(33));
                        ((FloatingActionButton) findViewById(R.id.home_drawer_down_left_button)).setIconDrawable(drawableCircle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;


            case PICK_FROM_CAMERA:
                // A camera result goes straight to the crop screen.
                doCrop();
                break;

            // result of the crop screen
            case 6709:
                // The crop output path becomes image_path for Select_palette, whose result comes
                // back under request 20. The crop activity closes before the palette screen
                // starts.
                Uri mResultUri = Crop.getOutput(data);

                Intent intent = new Intent(this, Select_palette.class);
                intent.putExtra("image_path", mResultUri.getPath());

                if (tempFile != null) {
                    tempFile.delete();
                }


                startActivityForResult(intent, 20);
                overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                break;

            case 291:

                // The manager field can be null when this result reaches a new Activity instance,
                // so it is rebuilt from the saved type and path before the result is passed on.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
                break;

            default:

                break;

        }
    }

    /**
     * Called by the capability client; it logs the capability name and stores a new preferred node
     * id.
     */
    @Override
    public void onCapabilityChanged(@NonNull CapabilityInfo capabilityInfo) {
        Log.i("WEARABLE_TEST", capabilityInfo.getName());
        updateWatchCapability(capabilityInfo);
    }

    public void onConnectionWithWear() {
        findViewById(R.id.no_connection_wear).setVisibility(View.GONE);
    }

    /**
     * Builds the whole screen inside one try: an exception anywhere stops the rest of that block
     * and is only printed, so only the swap button wired after the try is always set. Order
     * matters: setContentView must precede every findViewById, setSettingsButton runs before the
     * settings drawer field is assigned (its listeners read it later), and the saved pairs load
     * before the grids and the preset adapter use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // onResume replaces this handler with a new BillingHandler before it calls init.
            billingHandler = new BillingHandler(this);


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // pax_parallax is set to false on every create, so the true defaults used when reading
            // it only apply if the key is missing.
            prefsEditor.putBoolean("pax_parallax", false);
            prefsEditor.apply();

            // The default weather provider is written only when the key is absent; the editor from
            // above is reused for this commit.
            if (!PreferenceManager.getDefaultSharedPreferences(this).contains("settings_weather_provider")) {
                prefsEditor.putString("settings_weather_provider", "openweathermap");
                prefsEditor.commit();
            }

            setContentView(R.layout.activity_home);


            savedColorPairs = new ArrayList<>();
            // The unchecked cast expects the stored object to be an ArrayList<int[]>. A null read
            // is replaced by five default pairs built from indexes 0 to 4 of the default arrays
            // and written back at once.
            savedColorPairs = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(this, file_name_array);

            if (savedColorPairs == null) {
                savedColorPairs = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    savedColorPairs.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                }
                SerializeOBJ.writeObjectToMemory(this, file_name_array, savedColorPairs);
            }

            // The screen size in pixels drives the grid columns and the drawer widths below.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            setSettingsButton();


            drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);

            leftPaletteGrid = (GridView) findViewById(R.id.grid_left_drawer_down);
            leftPaletteGrid.setNumColumns(4);
            // Four columns share the width left after a 100 dp margin. Example: width 1080 at 3 px
            // per dp gives (1080 - 300) / 4 = 195 px per column.
            leftPaletteGrid.setColumnWidth((width - dpToPx(100)) / 4);
            leftPaletteGrid.setHorizontalSpacing(dpToPx(5));
            leftPaletteGrid.setVerticalSpacing(dpToPx(10));

            rightSavedGrid = (GridView) findViewById(R.id.grid_right_drawer_down);
            rightSavedGrid.setNumColumns(4);
            rightSavedGrid.setColumnWidth((width - dpToPx(100)) / 4);
            rightSavedGrid.setHorizontalSpacing(dpToPx(5));
            rightSavedGrid.setVerticalSpacing(dpToPx(10));


            try {
                // This catch handles Error only; an Exception from the read goes to the outer
                // catch and stops the rest of setup.
                savedPhotoColors = (SaveObjectImageColors) SerializeOBJ.readObjectFromMemory(getApplicationContext(), URL_PHOTO_COLOR_OBJ);
            } catch (Error error) {
            }

            if (savedPhotoColors != null) {
                // With a stored photo palette the request includes storage permissions under
                // restorePermissionRequest, whose result reloads the palette; without one only
                // location permissions are requested.
                requestPermissionGPS(true);
                if (savedPhotoColors.getColors() != null) {
                    findViewById(R.id.buttons_left_drawer_down).setVisibility(View.VISIBLE);
                    findViewById(R.id.grid_left_drawer_down).setVisibility(View.VISIBLE);
                    findViewById(R.id.home_no_photo).setVisibility(View.GONE);


                    palettesAdapter = new AdapterPalettes(savedPhotoColors.getColors(), getApplicationContext(), (width - dpToPx(100)) / 4 - dpToPx(30));
                    leftPaletteGrid.setAdapter(palettesAdapter);

                    BitmapDrawable drawableCircle;
                    try {
                        mImageCaptureUri = Uri.parse(savedPhotoColors.getImage());

                        Bitmap thumb = Utils.getRoundedCornerBitmap(Utils.cropBitmapToCenter(Utils.drawableToBitmap(Drawable.createFromPath(savedPhotoColors.getImage()))), 10000);
                        drawableCircle = new BitmapDrawable(getResources(), thumb);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Drawable d = getResources().getDrawable(R.drawable.button_background_gray_gray_dark);
                        Bitmap thumb = Utils.getRoundedCornerBitmap(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.button_background_gray_gray_dark)), 10000);
                        drawableCircle = new BitmapDrawable(getResources(), thumb);
                    }
                    ((FloatingActionButton) findViewById(R.id.home_drawer_down_left_button)).setFabIconSize(dpToPx(33));
                    ((FloatingActionButton) findViewById(R.id.home_drawer_down_left_button)).setIconDrawable(drawableCircle);


                } else {
                    findViewById(R.id.buttons_left_drawer_down).setVisibility(View.GONE);
                    findViewById(R.id.grid_left_drawer_down).setVisibility(View.GONE);
                    findViewById(R.id.home_no_photo).setVisibility(View.VISIBLE);
                }
            } else {
                requestPermissionGPS(false);
                findViewById(R.id.buttons_left_drawer_down).setVisibility(View.GONE);
                findViewById(R.id.grid_left_drawer_down).setVisibility(View.GONE);
                findViewById(R.id.home_no_photo).setVisibility(View.VISIBLE);
            }


            // Declared final so the drag, save and click listeners below can refresh the same
            // adapter.
            final AdapterSavedColors savedAdapter = new AdapterSavedColors(savedColorPairs, getApplicationContext(), (width - dpToPx(100)) / 4 - dpToPx(30));

            rightSavedGrid.setAdapter(savedAdapter);

            // Used for a 50 ms buzz when a dragged pair enters the delete target.
            final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // Delete target for saved pairs. STARTED slides the bar down by 56 dp, ENTERED turns
            // it red and vibrates, EXITED restores gray, DROP removes the pair at the index
            // carried in the clip text, and ENDED restores gray, slides the bar back and refreshes
            // the save label. Returning true for the events keeps the view receiving the rest of
            // the drag.
            findViewById(R.id.drag_drop_delete).setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {

                    String action;

                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            action = "STARTED";
                            ValueAnimator va = ValueAnimator.ofFloat(0, dpToPx(56));
                            va.setDuration(400);
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    findViewById(R.id.drag_drop_delete).setTranslationY((float) animation.getAnimatedValue());
                                }
                            });
                            va.start();
                            break;
                        case DragEvent.ACTION_DRAG_ENTERED:

                            action = "ENTERED";
                            v.setBackgroundColor(0xffff0000);


                            vibrator.vibrate(50);

                            break;
                        case DragEvent.ACTION_DRAG_EXITED:

                            action = "EXITED";
                            v.setBackgroundColor(getResources().getColor(R.color.gray));
                            break;

                        case DragEvent.ACTION_DROP:

                            // On a drop, the grid cell that onItemLongClick hid, carried as the
                            // local state, is shown again before the list changes.
                            action = "DROP";
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);

                            // the clip text holds the index of the dragged saved pair
                            savedColorPairs.remove((int) Integer.parseInt("" + event.getClipData().getItemAt(0).getText()));
                            // Writes the whole shortened list back to storage before the grid is
                            // refreshed.
                            saveColorsOnMemory();
                            savedAdapter.notifyDataSetChanged();
                            break;


                        case DragEvent.ACTION_DRAG_ENDED:

                            action = "ENDED";


                            v.setBackgroundColor(getResources().getColor(R.color.gray));
                            ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                            // ENDED arrives for every drag, dropped or not, so resetting the
                            // color, the cell visibility and the bar position here also covers
                            // drops outside the target.
                            ValueAnimator va2 = ValueAnimator.ofFloat(dpToPx(56), 0);
                            va2.setDuration(400);
                            va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    findViewById(R.id.drag_drop_delete).setTranslationY((float) animation.getAnimatedValue());
                                }
                            });
                            va2.start();

                            updateTextSaved();
                            break;

                        default:
                            return true;
                    }

                    Log.i("DRAG", action);
                    return true;
                }
            });

            // A long press starts a drag of the saved pair. The clip text carries the position as
            // a decimal string for the delete target to parse, and the cell itself, passed as
            // local state, is hidden while its shadow moves.
            rightSavedGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

                    ClipData dragData = ClipData.newPlainText("index", "" + position);
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    view.startDrag(dragData, shadowBuilder, view, 0);
                    view.setVisibility(View.INVISIBLE);
                    return true;
                }
            });

            rightSavedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("positionitemclicked", "position:" + position);
                    // Tapping a saved pair applies it as primary and secondary, then updates the
                    // save label to "saved".
                    primary_color = savedColorPairs.get(position)[0];
                    secondary_color = savedColorPairs.get(position)[1];
                    change_color(savedColorPairs.get(position)[0], savedColorPairs.get(position)[1], false);
                    updateTextSaved();

                }
            });

            leftPaletteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Only unchecked cells act. With two selected, the old primary moves to
                    // secondary and the tapped color becomes primary; with one selected that is
                    // the primary, the tap fills the secondary; otherwise the tap becomes the
                    // primary. Example: primary A, secondary B, both selected; tapping C gives
                    // primary C and secondary A.
                    if (view.findViewById(R.id.item_palettes_checked_color).getVisibility() == View.GONE) {

                        if (palettesAdapter.numberOfSelected() == 2) {
                            secondary_color = primary_color;
                            primary_color = palettesAdapter.getItem(position);
                        } else if (palettesAdapter.numberOfSelected() == 1 && palettesAdapter.primary_Selected()) {
                            secondary_color = palettesAdapter.getItem(position);
                        } else {
                            primary_color = palettesAdapter.getItem(position);
                        }

                        change_color(primary_color, secondary_color, false);

                        // The grid gets a new adapter built from the palette instead of a refresh
                        // of the old one.
                        palettesAdapter = new AdapterPalettes(savedPhotoColors.getColors(), Home.this, (width - dpToPx(100)) / 4 - dpToPx(30));
                        leftPaletteGrid.setAdapter(palettesAdapter);
                        updateTextSaved();

                    }

                }
            });


            // This local shadows the field for the rest of onCreate: an unqualified drawerLayout
            // now means the bottom color drawer. Its height is a quarter of the screen, and a
            // transparent scrim keeps the content behind it undimmed.
            final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_down);
            drawerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 4));
            drawerLayout.setScrimColor(Color.TRANSPARENT);

            // Listener on the settings drawer field. Closing it locks it again, reloads both
            // colors from preferences and sends the full settings snapshot, saved pairs included,
            // as "/last_settings_used", so changes made in the drawer reach the watch once on
            // close. Opening unlocks it so a swipe can close it.
            Home.this.drawerLayout.addDrawerListener(

                    new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);


                            // Null until billing init has built the face pager.
                            if (mPagerAdapter != null) mPagerAdapter.notifyDataSetChanged();

                            Home.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);


                            // The colors are read from preferences again, because the settings
                            // drawer may have been open while change_color wrote them.
                            primary_color = prefs.getInt(pref_last_primary, 0xFF000000);
                            secondary_color = prefs.getInt(pref_last_secondary, 0xFFFFFFFF);

                            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            try {
                                JSONObject json = new JSONObject();
                                json.put("last_primary_color", prefs2.getInt(pref_last_primary, 0xFF000000));
                                json.put("last_secondary_color", prefs2.getInt(pref_last_secondary, 0xFFFFFFFF));
                                json.put("settings_temp", prefs2.getString("settings_temp", "grade"));
                                json.put("settings_time_format", prefs2.getString("settings_time_format", "HH:mm"));
                                json.put("settings_date_format", prefs2.getString("settings_date_format", "dd/MM"));
                                json.put("last_watchface", prefs2.getInt("last_watchface", 0));
                                json.put("screen_timeout", prefs2.getInt("screen_timeout", 0));
                                json.put("pax_parallax", prefs2.getBoolean("pax_parallax", true));
                                json.put("lost_my_phone", prefs2.getBoolean("lost_my_phone", false));
                                try {
                                    ArrayList<int[]> tempArray = new ArrayList<int[]>();
                                    // Falls back to the five default pairs when nothing is stored,
                                    // writing them so later reads agree. Each pair becomes a
                                    // two-element JSON array; black and white, for example, give
                                    // [-16777216,-1].
                                    tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                    if (tempArray == null) {
                                        tempArray = new ArrayList<int[]>();
                                        for (int i = 0; i < 5; i++) {
                                            tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                        }
                                        SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                    }
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < tempArray.size(); i++) {
                                        JSONArray jsonArray2 = new JSONArray();
                                        jsonArray2.put(0, tempArray.get(i)[0]);
                                        jsonArray2.put(1, tempArray.get(i)[1]);
                                        jsonArray.put(jsonArray2);
                                    }
                                    json.put("array_colors", jsonArray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If building the main JSON throws, nothing is sent; a failure in
                                // the inner block only leaves out array_colors.
                                sendMessage("/last_settings_used", json.toString());
                            } catch (Exception e) {

                            }


                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            super.onDrawerOpened(drawerView);
                            Home.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                        }
                    }


            );

            // Widens the touch edge of the bottom drawer's left and right ViewDragHelpers by
            // writing their private mEdgeSize field through reflection, set to dpToPx(80). This
            // depends on the private field names mLeftDragger, mRightDragger and mEdgeSize; if one
            // is missing, getDeclaredField throws and the outer catch ends setup here.
            Field mLeftDragger_;
            final DrawerLayout mDrawerLayout = drawerLayout;
            mLeftDragger_ = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
            mLeftDragger_.setAccessible(true);


            final ViewDragHelper mLeftDragger = (ViewDragHelper) mLeftDragger_.get(mDrawerLayout);

            // mEdgeSize determines the area near the edge that intercepts touch events
            Field mEdgeSlop = mLeftDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSlop.setAccessible(true);
            int edge = mEdgeSlop.getInt(mLeftDragger);

            // At 3 px per dp the edge zone becomes 240 px.
            mEdgeSlop.setInt(mLeftDragger, dpToPx(80));

            edge = mEdgeSlop.getInt(mLeftDragger);


            Field mRightDragger_;
            final DrawerLayout mDrawerLayout_2 = drawerLayout;
            mRightDragger_ = mDrawerLayout_2.getClass().getDeclaredField("mRightDragger");
            mRightDragger_.setAccessible(true);


            final ViewDragHelper mRightDragger = (ViewDragHelper) mRightDragger_.get(mDrawerLayout_2);

            Field mEdgeSlop_2 = mRightDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSlop_2.setAccessible(true);
            int edge_2 = mEdgeSlop_2.getInt(mRightDragger);

            mEdgeSlop_2.setInt(mRightDragger, dpToPx(80));


            // Both drawer panels consume every touch, so taps on their empty areas do not reach
            // the views behind them.
            findViewById(R.id.home_drawer_down_left_drawer).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            findViewById(R.id.home_drawer_down_right_drawer).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });


            DrawerLayout.LayoutParams paramsDrawerRight = (DrawerLayout.LayoutParams) findViewById(R.id.home_drawer_down_right_drawer).getLayoutParams();
            DrawerLayout.LayoutParams paramsDrawerLeft = (DrawerLayout.LayoutParams) findViewById(R.id.home_drawer_down_left_drawer).getLayoutParams();
            // Both drawers leave 120 dp of the screen uncovered. Example: width 1080 at 3 px per
            // dp gives 1080 - 360 = 720 px.
            paramsDrawerRight.width = (width - dpToPx(120));
            paramsDrawerLeft.width = (width - dpToPx(120));
            findViewById(R.id.home_drawer_down_right_drawer).setLayoutParams(paramsDrawerRight);
            findViewById(R.id.home_drawer_down_left_drawer).setLayoutParams(paramsDrawerLeft);


            // The left button opens the palette drawer; the right button below opens the
            // saved-pairs drawer, both on the bottom drawer layout.
            findViewById(R.id.home_drawer_down_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(findViewById(R.id.home_drawer_down_left_drawer));
                }
            });


            findViewById(R.id.home_drawer_down_right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(findViewById(R.id.home_drawer_down_right_drawer));
                }
            });


            ((ViewWave) findViewById(R.id.right_arc)).setColor(getResources().getColor(R.color.white));
            ((ViewWave) findViewById(R.id.left_arc)).setColor(getResources().getColor(R.color.white));


            // Keeps the two bottom drawers exclusive and moves the edge buttons and arcs with
            // them. Opening one locks the other closed, and closing it unlocks the other again.
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                // Last offset applied by the animation fallback, used as the start of the next
                // zero-length animation.
                private float lastTranslate = 0.0f;

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (drawerView == findViewById(R.id.home_drawer_down_left_drawer)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.home_drawer_down_right_drawer));
                        // Fully open, the button and arc sit one drawer width in, which matches
                        // the slide position at offset 1.
                        findViewById(R.id.home_drawer_down_left_button).setTranslationX(findViewById(R.id.home_drawer_down_left_drawer).getMeasuredWidth());
                        findViewById(R.id.left_arc).setTranslationX(findViewById(R.id.home_drawer_down_left_drawer).getMeasuredWidth());

                        // The palette adapter is rebuilt each time the left drawer opens; if that
                        // throws, the old adapter stays.
                        if (savedPhotoColors != null) {
                            try {
                                palettesAdapter = new AdapterPalettes(savedPhotoColors.getColors(), Home.this, (width - dpToPx(100)) / 4 - dpToPx(30));
                                leftPaletteGrid.setAdapter(palettesAdapter);
                            } catch (Exception e) {

                            }
                        }
                    } else if (drawerView == findViewById(R.id.home_drawer_down_right_drawer)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.home_drawer_down_left_drawer));
                        // The right side uses the left drawer's measured width; onCreate gives
                        // both drawers the same width.
                        findViewById(R.id.home_drawer_down_right_button).setTranslationX(-findViewById(R.id.home_drawer_down_left_drawer).getMeasuredWidth());
                        findViewById(R.id.right_arc).setTranslationX(-findViewById(R.id.home_drawer_down_left_drawer).getMeasuredWidth());
                        updateTextSaved();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    if (drawerView == findViewById(R.id.home_drawer_down_left_drawer)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.home_drawer_down_right_drawer));
                    } else if (drawerView == findViewById(R.id.home_drawer_down_right_drawer)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.home_drawer_down_left_drawer));
                    }
                }

                // moveFactor is the drawer width times slideOffset, which runs from 0 closed to 1
                // open. The drawer's own button and arc follow it fully, the opposite pair by a
                // third. Example: width 720 at offset 0.5 moves the left button 360 px and the
                // right button 120 px.
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);

                    if (drawerView == findViewById(R.id.home_drawer_down_left_drawer)) {
                        float moveFactor = (findViewById(R.id.home_drawer_down_left_drawer).getMeasuredWidth() * slideOffset);
                        // On API 11 and up the translation properties are set directly; below
                        // that, a zero-length fill-after translate from lastTranslate stands in
                        // for moving the button.
                        if (Build.VERSION.SDK_INT >= 11) {

                            findViewById(R.id.home_drawer_down_left_button).setTranslationX(moveFactor);
                            findViewById(R.id.left_arc).setTranslationX(moveFactor);
                            findViewById(R.id.home_drawer_down_right_button).setTranslationX(moveFactor / 3);
                            findViewById(R.id.right_arc).setTranslationX(moveFactor / 3);


                        } else {
                            TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                            anim.setDuration(0);
                            anim.setFillAfter(true);
                            findViewById(R.id.home_drawer_down_left_button).startAnimation(anim);
                            lastTranslate = moveFactor;
                        }
                    }
                    if (drawerView == findViewById(R.id.home_drawer_down_right_drawer)) {
                        float moveFactor = (findViewById(R.id.home_drawer_down_right_drawer).getMeasuredWidth() * slideOffset);
                        if (Build.VERSION.SDK_INT >= 11) {

                            findViewById(R.id.home_drawer_down_right_button).setTranslationX(-moveFactor);
                            findViewById(R.id.right_arc).setTranslationX(-moveFactor);
                            findViewById(R.id.home_drawer_down_left_button).setTranslationX(-moveFactor / 3);
                            findViewById(R.id.left_arc).setTranslationX(-moveFactor / 3);


                        } else {
                            TranslateAnimation anim = new TranslateAnimation(lastTranslate, -moveFactor, 0.0f, 0.0f);
                            anim.setDuration(0);
                            anim.setFillAfter(true);
                            findViewById(R.id.home_drawer_down_right_button).startAnimation(anim);
                            lastTranslate = moveFactor;
                        }
                    }

                }
            });


            // Sets the save label for the pair shown at start.
            updateTextSaved();
            findViewById(R.id.button_save_colors).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the current pair only when it is not stored yet in either order;
                    // saveLastColor repeats that check, inserts at the front and persists the
                    // list.
                    if (!isOnChronColors(primary_color, secondary_color)) {
                        saveLastColor();
                        savedAdapter.notifyDataSetChanged();
                        Toast.makeText(Home.this, getResources().getString(R.string.saved_to_your_palettes), Toast.LENGTH_SHORT).show();
                    }
                    updateTextSaved();

                }
            });


            // Builds an off-screen share card only when a photo palette exists. The layout is
            // measured without limits, sized to the clicked view, filled with one square per
            // palette color a tenth of its measured width wide, plus the logo and the
            // center-cropped photo, then drawn to a bitmap and passed to Utils.shareImage. Any
            // exception is dropped without a message.
            findViewById(R.id.share_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (savedPhotoColors != null) {
                            LinearLayout linearLayoutForShare = (LinearLayout) LayoutInflater.from(Home.this).inflate(R.layout.share_layout, null);
                            linearLayoutForShare.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            linearLayoutForShare.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bm = BitmapFactory.decodeFile(savedPhotoColors.getImage(), options);


                            for (int i = 0; i < savedPhotoColors.getColors().size(); i++) {
                                FrameLayout f = new FrameLayout(Home.this);
                                f.setLayoutParams(new LinearLayout.LayoutParams(linearLayoutForShare.getMeasuredWidth() / 10, linearLayoutForShare.getMeasuredWidth() / 10));
                                f.setBackgroundColor(savedPhotoColors.getColors().get(i));
                                ((LinearLayout) linearLayoutForShare.findViewById(R.id.colors_share)).addView(f);
                            }

                            linearLayoutForShare.findViewById(R.id.share_image_logo).setLayoutParams(new LinearLayout.LayoutParams(linearLayoutForShare.getMeasuredWidth() / 10, linearLayoutForShare.getMeasuredWidth() / 10));

                            bm = Utils.cropBitmapToCenter(bm);

                            // Photos larger than 500 px on both sides are scaled to exactly 500 by
                            // 500, without filtering.
                            if (bm.getHeight() > 500 && bm.getWidth() > 500) {
                                bm = Bitmap.createScaledBitmap(bm, 500, 500, false);
                            }
                            ((ImageView) linearLayoutForShare.findViewById(R.id.share_image)).setImageBitmap(bm);

                            Bitmap b = Utils.createBitmapFromView(Home.this, linearLayoutForShare);
                            Utils.shareImage(b, Home.this);

                        }
                    } catch (Exception e) {

                    }


                }
            });

            // Closes the bottom drawers and opens Select_palette again on the stored image path
            // under request 20, so its result rebuilds the palette like a new photo would. An
            // exception, such as a null savedPhotoColors, is dropped without a message.
            findViewById(R.id.edit_colors_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        drawerLayout.closeDrawers();
                        Intent intent = new Intent(Home.this, Select_palette.class);


                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bm = BitmapFactory.decodeFile(savedPhotoColors.getImage(), options);

                        bm = Utils.cropBitmapToCenter(bm);

                        if (bm.getWidth() > 300 && bm.getHeight() > 300) {
                            bm = Bitmap.createScaledBitmap(bm, 300, 300, true);
                        }

                        intent.putExtra("image_path", (savedPhotoColors.getImage()));

                        startActivityForResult(intent, 20);
                        overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);

                    } catch (Exception e) {

                    }
                }
            });


            ((TextView) findViewById(R.id.home_header_first_text)).setTypeface(Typeface.SANS_SERIF);
            ((TextView) findViewById(R.id.home_header_second_text)).setTypeface(Typeface.SANS_SERIF);

            AppRater.app_launched(this);

            Tracker mTracker;
            // Turns on automatic activity and exception reporting for the app tracker, then logs
            // an "open_home" event with value 0.
            mTracker = ((DressWatch) getApplication()).getTracker(DressWatch.TrackerName.APP_TRACKER);
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);
            sendTracker(mTracker, "Home", "open_home", "Home", 0L);


            // The preset adapter is built on the same savedColorPairs reference that the grids and
            // saveLastColor use.
            presetAdapter = new MyPagerAdapter(savedColorPairs);


            // Opens the settings drawer field from code. Lock mode only blocks gestures, so
            // openDrawer still works while the drawer is locked closed.
            findViewById(R.id.home_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Home.this.drawerLayout.openDrawer(Gravity.LEFT);
                }
            });

            // Every saved pair may have been dropped on the bin.
            if (!savedColorPairs.isEmpty()) {
                primary_color = savedColorPairs.get(0)[0];

                secondary_color = savedColorPairs.get(0)[1];
            }

            // The stored last pair is what the swatches show at start, with opaque black and
            // opaque white when nothing is stored.
            primary_color = prefs.getInt(pref_last_primary, 0xFF000000);
            secondary_color = prefs.getInt(pref_last_secondary, 0xFFFFFFFF);


            // Forwards each touch to the background image so it shows its own pressed state.
            findViewById(R.id.home_select_pic_foreground).setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    ((ImageView) findViewById(R.id.home_select_pic_background)).dispatchTouchEvent(event);
                    // Returning false leaves the foreground's own touch handling in place, so its
                    // click listener below still fires.
                    return false;
                }
            });

            findViewById(R.id.home_select_pic_foreground).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage();
                }
            });

            // Acts only while the menu is open: it closes the menu, then starts the image chooser
            // if both storage permissions are granted, or asks for them under
            // storagePermissionRequest, whose result starts the same chooser. The chooser result
            // comes back under 291.
            findViewById(R.id.home_select_pic_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMenuOpen) {
                        selectImage();


                        if (ContextCompat.checkSelfPermission(Home.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(Home.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            chooserType = 291;
                            imageChooserManager = new ImageChooserManager(Home.this, chooserType, true);
                            imageChooserManager.setImageChooserListener(Home.this);
                            // Old chooser files are cleared before a new pick; filePath keeps the
                            // value choose() returns for reinitializeImageChooser.
                            imageChooserManager.clearOldFiles();
                            try {
                                filePath = imageChooserManager.choose();
                            } catch (ChooserException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ActivityCompat.requestPermissions(Home.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequest);
                        }

                    }
                }
            });

            // Touches reach the gallery button's background only while the menu is open, so a
            // closed menu shows no pressed state.
            findViewById(R.id.home_select_pic_2).setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if (selectMenuOpen) {
                        ((ImageButton) findViewById(R.id.home_select_pic_2_background)).dispatchTouchEvent(event);
                    }
                    return false;
                }
            });

            findViewById(R.id.home_select_photo_2).setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if (selectMenuOpen) {
                        findViewById(R.id.home_select_photo_2_background).dispatchTouchEvent(event);
                    }
                    return false;
                }
            });

            // The swatches start with the colors just read from preferences.
            findViewById(R.id.home_select_color_1).setBackgroundColor(primary_color);
            findViewById(R.id.home_select_color_2).setBackgroundColor(secondary_color);

            // A tap opens Select_RGB seeded with the four ARGB channels of the primary; the pick
            // returns under PICK_PRIMARY.
            findViewById(R.id.home_select_color_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, Select_RGB.class);
                    intent.putExtra("r_value", Color.red(primary_color));
                    intent.putExtra("g_value", Color.green(primary_color));
                    intent.putExtra("b_value", Color.blue(primary_color));
                    intent.putExtra("a_value", Color.alpha(primary_color));
                    startActivityForResult(intent, PICK_PRIMARY);
                    overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                }
            });

            findViewById(R.id.home_select_color_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, Select_RGB.class);
                    intent.putExtra("r_value", Color.red(secondary_color));
                    intent.putExtra("g_value", Color.green(secondary_color));
                    intent.putExtra("b_value", Color.blue(secondary_color));
                    intent.putExtra("a_value", Color.alpha(secondary_color));
                    startActivityForResult(intent, PICK_SECONDARY);
                    overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                }
            });


            // A right swipe on the first swatch swaps primary and secondary through change_color,
            // and click() opens the RGB picker for the primary.
            findViewById(R.id.home_select_color_1).setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    int buffer = primary_color;
                    primary_color = secondary_color;
                    secondary_color = buffer;
                    change_color(primary_color, secondary_color, false);
                }

                @Override
                public void click() {
                    super.click();
                    Intent intent = new Intent(Home.this, Select_RGB.class);
                    intent.putExtra("r_value", Color.red(primary_color));
                    intent.putExtra("g_value", Color.green(primary_color));
                    intent.putExtra("b_value", Color.blue(primary_color));
                    intent.putExtra("a_value", Color.alpha(primary_color));
                    startActivityForResult(intent, PICK_PRIMARY);
                    overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                }
            });


            // A left swipe on the second swatch also swaps the two colors, and click() opens the
            // RGB picker for the secondary.
            findViewById(R.id.home_select_color_2).setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeLeft() {
                    super.onSwipeRight();
                    int buffer = primary_color;
                    primary_color = secondary_color;
                    secondary_color = buffer;
                    change_color(primary_color, secondary_color, false);
                }

                @Override
                public void click() {
                    super.click();
                    Intent intent = new Intent(Home.this, Select_RGB.class);
                    intent.putExtra("r_value", Color.red(secondary_color));
                    intent.putExtra("g_value", Color.green(secondary_color));
                    intent.putExtra("b_value", Color.blue(secondary_color));
                    intent.putExtra("a_value", Color.alpha(secondary_color));
                    startActivityForResult(intent, PICK_SECONDARY);
                    overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                }
            });


            // Acts only while the menu is open: it closes the menu, then opens Pick_pic under
            // request 20 when camera, write and read storage permissions are all granted, or
            // otherwise requests all three under cameraPermissionRequest.
            findViewById(R.id.home_select_photo_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMenuOpen) {
                        selectImage();


                        if (ContextCompat.checkSelfPermission(Home.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(Home.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(Home.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(Home.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, cameraPermissionRequest);
                        } else {
                            Intent intent = new Intent(Home.this, Pick_pic.class);
                            startActivityForResult(intent, 20);
                            overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                        }

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wired after the try, so the swap button works even when setup above threw.
        findViewById(R.id.home_switch_color_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = primary_color;
                primary_color = secondary_color;
                secondary_color = p;
                change_color(primary_color, secondary_color, false);
            }
        });

    }

    /**
     * Only logs the status of the data event buffer.
     */
    @Override
    public void onDataChanged(@NonNull final DataEventBuffer dataEventBuffer) {
        Log.i("WEARABLE_TEST", dataEventBuffer.getStatus().getStatusMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Chooser error callback; it only logs the message.
     */
    @Override
    public void onError(final String s) {

        Log.e("error", "errorChoose" + s);

    }

    /**
     * Switches to the UI thread, stores the original file path as mImageCaptureUri and starts the
     * crop; a null image is only logged.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        Log.i("imagechoosen", "imagechoosen");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (image != null) {
                    Log.i("Chosen image", "Chosen Image: O - " + image.getFilePathOriginal());
                    mImageCaptureUri = Uri.parse(image.getFilePathOriginal());
                    doCrop();
                } else {
                    Log.e("imagenull", "imagenull");
                }
            }
        });
    }

    /**
     * Uses only the first image of the batch; the others are not read.
     */
    @Override
    public void onImagesChosen(final ChosenImages images) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (images != null) {
                    Log.i("Chosen image", "Chosen Image: O - " + images.getImage(0).getFilePathOriginal());
                    mImageCaptureUri = Uri.parse(images.getImage(0).getFilePathOriginal());
                    doCrop();
                } else {
                    Log.e("imagenull", "imagenull");
                }
            }
        });

    }

    /**
     * Only logs the received payload array.
     */
    @Override
    public void onMessageReceived(@NonNull final MessageEvent messageEvent) {
        Log.i("WEARABLE_TEST", messageEvent.getData().toString());
    }

    /**
     * removeWearableListeners has an empty body.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeWearableListeners();
    }

    /**
     * The storage and camera cases check only grantResults[0], the first permission of their
     * request: WRITE_EXTERNAL_STORAGE for storage and CAMERA for camera. An empty result array, as
     * for a cancelled request, does nothing. The restore case reloads the saved photo palette
     * whatever was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequest: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooserType = 291;
                    imageChooserManager = new ImageChooserManager(this, chooserType, true);
                    imageChooserManager.setImageChooserListener(this);
                    imageChooserManager.clearOldFiles();
                    try {
                        filePath = imageChooserManager.choose();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case cameraPermissionRequest: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Home.this, Pick_pic.class);
                    startActivityForResult(intent, 20);
                    overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
                }
                break;
            }
            case restorePermissionRequest: {
                Log.i("permissionmemoryhome", "permissionmemoryhome");
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // Reads the palette again now that storage may be readable, then rebuilds the left
                // grid and the left button icon exactly as onCreate does.
                savedPhotoColors = (SaveObjectImageColors) SerializeOBJ.readObjectFromMemory(Home.this, URL_PHOTO_COLOR_OBJ);
                if (savedPhotoColors != null) {
                    if (savedPhotoColors.getColors() != null) {
                        findViewById(R.id.buttons_left_drawer_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.grid_left_drawer_down).setVisibility(View.VISIBLE);
                        findViewById(R.id.home_no_photo).setVisibility(View.GONE);


                        palettesAdapter = new AdapterPalettes(savedPhotoColors.getColors(), Home.this, (width - dpToPx(100)) / 4 - dpToPx(30));
                        leftPaletteGrid.setAdapter(palettesAdapter);

                        BitmapDrawable drawableCircle;
                        try {
                            mImageCaptureUri = Uri.parse(savedPhotoColors.getImage());

                            Bitmap thumb = Utils.getRoundedCornerBitmap(Utils.cropBitmapToCenter(Utils.drawableToBitmap(Drawable.createFromPath(savedPhotoColors.getImage()))), 10000);
                            drawableCircle = new BitmapDrawable(getResources(), thumb);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Drawable d = getResources().getDrawable(R.drawable.button_background_gray_gray_dark);
                            Bitmap thumb = Utils.getRoundedCornerBitmap(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.button_background_gray_gray_dark)), 10000);
                            drawableCircle = new BitmapDrawable(getResources(), thumb);
                        }
                        ((FloatingActionButton) findViewById(R.id.home_drawer_down_left_button)).setFabIconSize(dpToPx(33));
                        ((FloatingActionButton) findViewById(R.id.home_drawer_down_left_button)).setIconDrawable(drawableCircle);


                    } else {
                        findViewById(R.id.buttons_left_drawer_down).setVisibility(View.GONE);
                        findViewById(R.id.grid_left_drawer_down).setVisibility(View.GONE);
                        findViewById(R.id.home_no_photo).setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Refreshes the palette grid (skipped on any exception, for example a null savedPhotoColors),
     * reloads both colors from preferences into the swatches, creates a fresh BillingHandler and
     * builds the watch-face pager only in its init callback. Two delayed tasks run the loader:
     * after 2 s the loader text scales to full height, and 4 s after the billing callback the
     * loader fades out and is removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        addWearableListeners();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            palettesAdapter = new AdapterPalettes(savedPhotoColors.getColors(), this, (width - dpToPx(100)) / 4 - dpToPx(30));
            leftPaletteGrid.setAdapter(palettesAdapter);
        } catch (Exception e) {

        }

        primary_color = prefs.getInt(pref_last_primary, 0xFF000000);
        secondary_color = prefs.getInt(pref_last_secondary, 0xFFFFFFFF);
        try {
            findViewById(R.id.home_select_color_1).setBackgroundColor(primary_color);
            findViewById(R.id.home_select_color_2).setBackgroundColor(secondary_color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new handler on every resume; fragments built later receive this instance through
        // setBillingHandler.
        billingHandler = new BillingHandler(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.dresswatch_text_loader_wrapper).animate().setDuration(500).scaleY(1).setInterpolator(new DecelerateInterpolator(2));
            }
        }, 2000);


        billingHandler.init(new Runnable() {
            @Override
            public void run() {

                pager_watchfaces = (ScrollerViewPager) findViewById(R.id.pager_watchfaces);

                mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                pager_watchfaces.setAdapter(mPagerAdapter);

                // Restores the last chosen face from "last_watchface", page 0 by default.
                pager_watchfaces.setCurrentItem(prefs.getInt("last_watchface", 0));


                // Each resume builds the pager again, so the previous resume's listener goes first.
                pager_watchfaces.clearOnPageChangeListeners();
                pager_watchfaces.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    // Each face page stores itself as "last_watchface" and sends the full settings
                    // snapshot as "/last_settings_used". Pages 2 and 3 are saved and sent only
                    // when their fragment reports isPurchased or the page is already the stored
                    // one; otherwise nothing changes. Pages 0 to 3 commit; 4 and 5 use apply,
                    // whose in-memory update is seen by the reads that follow.
                    @Override
                    public void onPageSelected(int position) {
                        switch (position) {
                            case 0:
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("last_watchface", 0);
                                editor.commit();

                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("last_primary_color", prefs.getInt(pref_last_primary, 0xFF000000));
                                    json.put("last_secondary_color", prefs.getInt(pref_last_secondary, 0xFFFFFFFF));
                                    json.put("settings_temp", prefs.getString("settings_temp", "grade"));
                                    json.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                                    json.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                                    // The face index is written as a literal, not read back from
                                    // preferences.
                                    json.put("last_watchface", 0);
                                    json.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                                    json.put("pax_parallax", prefs.getBoolean("pax_parallax", true));
                                    json.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                                    try {
                                        ArrayList<int[]> tempArray = new ArrayList<int[]>();
                                        tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                        if (tempArray == null) {
                                            tempArray = new ArrayList<int[]>();
                                            for (int i = 0; i < 5; i++) {
                                                tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                            }
                                            SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                        }
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < tempArray.size(); i++) {
                                            JSONArray jsonArray2 = new JSONArray();
                                            jsonArray2.put(0, tempArray.get(i)[0]);
                                            jsonArray2.put(1, tempArray.get(i)[1]);
                                            jsonArray.put(jsonArray2);
                                        }
                                        json.put("array_colors", jsonArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage("/last_settings_used", json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                SharedPreferences.Editor editor_2 = prefs.edit();
                                editor_2.putInt("last_watchface", 1);
                                editor_2.commit();
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("last_primary_color", prefs.getInt(pref_last_primary, 0xFF000000));
                                    json.put("last_secondary_color", prefs.getInt(pref_last_secondary, 0xFFFFFFFF));
                                    json.put("settings_temp", prefs.getString("settings_temp", "grade"));
                                    json.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                                    json.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                                    json.put("last_watchface", 1);
                                    json.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                                    json.put("pax_parallax", prefs.getBoolean("pax_parallax", true));
                                    json.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                                    try {
                                        ArrayList<int[]> tempArray = new ArrayList<int[]>();
                                        tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                        if (tempArray == null) {
                                            tempArray = new ArrayList<int[]>();
                                            for (int i = 0; i < 5; i++) {
                                                tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                            }
                                            SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                        }
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < tempArray.size(); i++) {
                                            JSONArray jsonArray2 = new JSONArray();
                                            jsonArray2.put(0, tempArray.get(i)[0]);
                                            jsonArray2.put(1, tempArray.get(i)[1]);
                                            jsonArray.put(jsonArray2);
                                        }
                                        json.put("array_colors", jsonArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage("/last_settings_used", json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // Starts locked; if the lookup or cast throws, the face still
                                // counts as locked.
                                boolean unlocked_2 = false;
                                SharedPreferences.Editor editor_3 = prefs.edit();
                                try {
                                    unlocked_2 = ((FragmentLabyrinth) ((ScreenSlidePagerAdapter) pager_watchfaces.getAdapter()).getItem(2)).isPurchased();
                                } catch (Exception exception) {

                                }
                                // Example: with "last_watchface" at 0 and this face not bought,
                                // swiping to page 2 stores and sends nothing.
                                if (unlocked_2 || prefs.getInt("last_watchface", 0) == 2) {
                                    editor_3.putInt("last_watchface", 2);
                                    editor_3.commit();
                                } else break;

                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("last_primary_color", prefs.getInt(pref_last_primary, 0xFF000000));
                                    json.put("last_secondary_color", prefs.getInt(pref_last_secondary, 0xFFFFFFFF));
                                    json.put("settings_temp", prefs.getString("settings_temp", "grade"));
                                    json.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                                    json.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                                    json.put("last_watchface", 2);
                                    json.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                                    json.put("pax_parallax", prefs.getBoolean("pax_parallax", true));
                                    json.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                                    try {
                                        ArrayList<int[]> tempArray = new ArrayList<int[]>();
                                        tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                        if (tempArray == null) {
                                            tempArray = new ArrayList<int[]>();
                                            for (int i = 0; i < 5; i++) {
                                                tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                            }
                                            SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                        }
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < tempArray.size(); i++) {
                                            JSONArray jsonArray2 = new JSONArray();
                                            jsonArray2.put(0, tempArray.get(i)[0]);
                                            jsonArray2.put(1, tempArray.get(i)[1]);
                                            jsonArray.put(jsonArray2);
                                        }
                                        json.put("array_colors", jsonArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage("/last_settings_used", json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                boolean unlocked_3 = false;
                                SharedPreferences.Editor editor_4 = prefs.edit();
                                try {
                                    unlocked_3 = ((FragmentPax) ((ScreenSlidePagerAdapter) pager_watchfaces.getAdapter()).getItem(3)).isPurchased();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.i("HOME_prefer", String.valueOf(prefs.getInt("last_watchface", 0)));
                                Log.i("HOME_preferpurc", String.valueOf(unlocked_3));
                                if (unlocked_3 || prefs.getInt("last_watchface", 0) == 3) {
                                    editor_4.putInt("last_watchface", 3);
                                    editor_4.commit();
                                } else break;
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("last_primary_color", prefs.getInt(pref_last_primary, 0xFF000000));
                                    json.put("last_secondary_color", prefs.getInt(pref_last_secondary, 0xFFFFFFFF));
                                    json.put("settings_temp", prefs.getString("settings_temp", "grade"));
                                    json.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                                    json.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                                    json.put("last_watchface", 3);
                                    json.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                                    json.put("pax_parallax", prefs.getBoolean("pax_parallax", true));
                                    json.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                                    try {
                                        ArrayList<int[]> tempArray = new ArrayList<int[]>();
                                        tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                        if (tempArray == null) {
                                            tempArray = new ArrayList<int[]>();
                                            for (int i = 0; i < 5; i++) {
                                                tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                            }
                                            SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                        }
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < tempArray.size(); i++) {
                                            JSONArray jsonArray2 = new JSONArray();
                                            jsonArray2.put(0, tempArray.get(i)[0]);
                                            jsonArray2.put(1, tempArray.get(i)[1]);
                                            jsonArray.put(jsonArray2);
                                        }
                                        json.put("array_colors", jsonArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage("/last_settings_used", json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                SharedPreferences.Editor editor_5 = prefs.edit();
                                editor_5.putInt("last_watchface", 4);
                                editor_5.apply();
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("last_primary_color", prefs.getInt(pref_last_primary, 0xFF000000));
                                    json.put("last_secondary_color", prefs.getInt(pref_last_secondary, 0xFFFFFFFF));
                                    json.put("settings_temp", prefs.getString("settings_temp", "grade"));
                                    json.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                                    json.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                                    json.put("last_watchface", 4);
                                    json.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                                    json.put("pax_parallax", prefs.getBoolean("pax_parallax", true));
                                    json.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                                    try {
                                        ArrayList<int[]> tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                        if (tempArray == null) {
                                            tempArray = new ArrayList<int[]>();
                                            for (int i = 0; i < 5; i++) {
                                                tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                            }
                                            SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                        }
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < tempArray.size(); i++) {
                                            JSONArray jsonArray2 = new JSONArray();
                                            jsonArray2.put(0, tempArray.get(i)[0]);
                                            jsonArray2.put(1, tempArray.get(i)[1]);
                                            jsonArray.put(jsonArray2);
                                        }
                                        json.put("array_colors", jsonArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage("/last_settings_used", json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 5:
                                SharedPreferences.Editor editor_6 = prefs.edit();
                                editor_6.putInt("last_watchface", 5);
                                editor_6.apply();

                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("last_primary_color", prefs.getInt(pref_last_primary, 0xFF000000));
                                    json.put("last_secondary_color", prefs.getInt(pref_last_secondary, 0xFFFFFFFF));
                                    json.put("settings_temp", prefs.getString("settings_temp", "grade"));
                                    json.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                                    json.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                                    json.put("last_watchface", 5);
                                    json.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                                    json.put("pax_parallax", prefs.getBoolean("pax_parallax", true));
                                    json.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                                    try {
                                        ArrayList<int[]> tempArray = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                                        if (tempArray == null) {
                                            tempArray = new ArrayList<int[]>();
                                            for (int i = 0; i < 5; i++) {
                                                tempArray.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                                            }
                                            SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, tempArray);
                                        }
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < tempArray.size(); i++) {
                                            JSONArray jsonArray2 = new JSONArray();
                                            jsonArray2.put(0, tempArray.get(i)[0]);
                                            jsonArray2.put(1, tempArray.get(i)[1]);
                                            jsonArray.put(jsonArray2);
                                        }
                                        json.put("array_colors", jsonArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage("/last_settings_used", json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Forces every page to rebuild, because ScreenSlidePagerAdapter returns
                // POSITION_NONE for each item.
                try {
                    mPagerAdapter.notifyDataSetChanged();
                } catch (Exception exception) {

                }


                // Four seconds after the pager is ready, the loader fades to alpha 0 over 500 ms
                // and is set to GONE when the fade ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayout) findViewById(R.id.home_loader)).animate().alpha(0).setInterpolator(new FastOutLinearInInterpolator()).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ((LinearLayout) findViewById(R.id.home_loader)).setVisibility(View.GONE);

                            }
                        });
                    }
                }, 4000);


            }
        });

    }

    /**
     * Locks the settings drawer closed on every start so only the settings button opens it; the
     * null check covers onCreate throwing before the field was assigned.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void removeWearableListeners() {
    }

    /**
     * With storagePermission true, asks for both storage permissions and both location permissions
     * under restorePermissionRequest; otherwise only the two location permissions under
     * locationPermissionRequest.
     */
    public void requestPermissionGPS(boolean storagePermission) {
        String[] permission;
        int code;
        if (storagePermission) {
            permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            code = restorePermissionRequest;
        } else {
            permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            code = locationPermissionRequest;
        }
        ActivityCompat.requestPermissions(this, permission, code);
    }

    /**
     * Returns a new reversed copy and leaves the input unchanged. Each step writes both mirrored
     * slots, so each slot is written twice with the same value. Example: {1, 2, 3} gives {3, 2,
     * 1}.
     */
    public int[] reverseArray(int[] array) {
        int[] arr = new int[array.length];
        for (int i = 0; i < arr.length; i++) {
            int temp = array[i];
            arr[i] = array[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
        return arr;
    }

    /**
     * Writes the whole saved list under file_name_array, replacing what was stored.
     */
    public void saveColorsOnMemory() {
        SerializeOBJ.writeObjectToMemory(this, file_name_array, savedColorPairs);
    }

    /**
     * Stores the current pair at the front of the saved list unless it is already there in either
     * order, then persists the list.
     */
    public void saveLastColor() {
        Boolean isOnColorsArray = false;
        isOnColorsArray = isOnChronColors(primary_color, secondary_color);
        if (isOnColorsArray == false) {
            savedColorPairs.add(0, new int[]{primary_color, secondary_color});
            // Caps the list at 8: with 8 stored, a new pair makes 9 and the oldest, now at index
            // 8, is dropped.
            if (savedColorPairs.size() > 8)
                savedColorPairs.remove(8);
            SerializeOBJ.writeObjectToMemory(this, file_name_array, savedColorPairs);
        }
    }

    /**
     * Syncs the settings drawer controls with preferences and wires them to write back: the
     * lost-phone switch, the units, time and date spinners, the tutorial reset and the store
     * shortcut. Each spinner maps position 0 or 1 to a fixed string and commits at once.
     */
    public void setSettingsButton() {

        final Switch lostMyPhoneSwitch = (Switch) findViewById(R.id.switch_lost_my_phone);
        final Spinner spinnerUnits, spinnerTimeFormat, spinnerDateFormat;
        Typeface font1 = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "Intro-Regular.otf");

        ((TextView) findViewById(R.id.settings_text_date_format)).setTypeface(Typeface.SANS_SERIF);
        ((TextView) findViewById(R.id.settings_reset_tutorial_text)).setTypeface(Typeface.SANS_SERIF);
        ((TextView) findViewById(R.id.settings_text_time_format)).setTypeface(Typeface.SANS_SERIF);
        ((TextView) findViewById(R.id.settings_text_units_format)).setTypeface(Typeface.SANS_SERIF);
        ((TextView) findViewById(R.id.settings_text_lost_my_phone)).setTypeface(Typeface.SANS_SERIF);
        ((TextView) findViewById(R.id.settings_open_play_store_wear_text)).setTypeface(Typeface.SANS_SERIF);

        ((TextView) findViewById(R.id.settings_title)).setTypeface(Typeface.SANS_SERIF);


        spinnerTimeFormat = (Spinner) findViewById(R.id.settings_spinner_time);
        spinnerDateFormat = (Spinner) findViewById(R.id.settings_spinner_date);
        spinnerUnits = (Spinner) findViewById(R.id.settings_spinner_units);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);


        if (prefs.getBoolean("lost_my_phone", false) == true) {
            lostMyPhoneSwitch.setChecked(true);
        } else {
            lostMyPhoneSwitch.setChecked(false);
        }


        // Any stored value other than "grade" selects position 1; the spinner listener below
        // writes only "grade" or "fahr".
        if (prefs.getString("settings_temp", "grade").equals("grade")) {
            spinnerUnits.setSelection(0);
        } else {
            spinnerUnits.setSelection(1);
        }

        if (prefs.getString("settings_time_format", "HH:mm").equals("HH:mm")) {
            spinnerTimeFormat.setSelection(0);
        } else {
            spinnerTimeFormat.setSelection(1);
        }

        if (prefs.getString("settings_date_format", "dd/MM").equals("dd/MM")) {
            spinnerDateFormat.setSelection(0);
        } else {
            spinnerDateFormat.setSelection(1);
        }

        // Each toggle commits "lost_my_phone" synchronously; the value reaches the watch with the
        // next settings snapshot.
        lostMyPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                             SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);
                                                             SharedPreferences.Editor editor = prefs.edit();
                                                             editor.putBoolean("lost_my_phone", isChecked);
                                                             editor.commit();
                                                         }
                                                     }
        );


        // Turns both tutorial flags back on, closes the settings drawer (no local shadow exists in
        // this method, so this is the field) and replays the home tutorial at once.
        findViewById(R.id.settings_reset_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Home.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("tutorial_pick_color", true);
                editor.putBoolean("tutorial_home", true);
                editor.commit();
                Toast.makeText(Home.this, getResources().getString(R.string.tutorial_resetted), Toast.LENGTH_SHORT).show();
                drawerLayout.closeDrawers();
                launchTutorial();
            }
        });

        findViewById(R.id.settings_open_play_store_wear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreOnWear();
            }
        });

        // Position 0 stores "dd/MM" and position 1 "MM/dd"; other positions write nothing.
        spinnerDateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor;
                switch (position) {
                    case 0:
                        editor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                        editor.putString("settings_date_format", "dd/MM");
                        editor.commit();
                        break;
                    case 1:
                        editor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                        editor.putString("settings_date_format", "MM/dd");
                        editor.commit();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 stores the 24-hour "HH:mm" and position 1 the 12-hour "hh:mm".
        spinnerTimeFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor;
                switch (position) {
                    case 0:
                        editor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                        editor.putString("settings_time_format", "HH:mm");
                        editor.commit();
                        break;
                    case 1:
                        editor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                        editor.putString("settings_time_format", "hh:mm");
                        editor.commit();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor;
                switch (position) {
                    case 0:
                        editor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                        editor.putString("settings_temp", "grade");
                        editor.commit();
                        break;
                    case 1:
                        editor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                        editor.putString("settings_temp", "fahr");
                        editor.commit();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Shows "saved" when the current pair is already stored in either order, otherwise "save
     * current".
     */
    public void updateTextSaved() {
        if (isOnChronColors(primary_color, secondary_color)) {
            ((TextView) findViewById(R.id.button_save_colors_text)).setText(getResources().getString(R.string.saved));
        } else {
            ((TextView) findViewById(R.id.button_save_colors_text)).setText(getResources().getString(R.string.save_current));
        }
    }

    public enum WatchfaceType {
        CIRCULAR,
        PIE,
        LABYRINTH,
        PAX,
        IOI
    }

    /**
     * Preset pager over color pairs: each page inflates a preset clock whose outer ring takes the
     * pair's secondary color and whose middle takes the primary. Tapping a page selects it and
     * applies the pair. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds
     * every page instead of reusing views.
     */
    private class MyPagerAdapter extends PagerAdapter {

        ArrayList<int[]> presetColors = new ArrayList<>();

        MyPagerAdapter(ArrayList<int[]> presetColors) {
            this.presetColors = presetColors;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout c = (FrameLayout) getLayoutInflater().inflate(R.layout.preset_clock, null);
            int max = presetColors.size() >
                    primary_colors_array.length ? primary_colors_array.length : presetColors.size();

            // The backgrounds are cast to GradientDrawable, so preset_external and preset_middle
            // must use shape drawables.
            GradientDrawable external = (GradientDrawable) c.findViewById(R.id.preset_external).getBackground();
            external.setColor(presetColors.get(position)[1]);
            external.invalidateSelf();

            GradientDrawable inside = (GradientDrawable) c.findViewById(R.id.preset_middle).getBackground();
            inside.setColor(presetColors.get(position)[0]);
            inside.invalidateSelf();

            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presetPager.setCurrentItem(position);
                    primary_color = presetColors.get(position)[0];
                    secondary_color = presetColors.get(position)[1];
                    change_color(presetColors.get(position)[0], presetColors.get(position)[1], true);
                }
            });

            container.addView(c);
            return c;
        }

        @Override
        public int getItemPosition(Object item) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return presetColors.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

    }


    /**
     * Watch-face pager whose fragments are built lazily and cached, one per index 0 to 5; indexes
     * 2 and 3 get billingHandler when first built. Any other index returns null. Returning
     * POSITION_NONE makes notifyDataSetChanged recreate the pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentCircular fragmentCircular;
        private FragmentPie fragmentPie;
        private FragmentLabyrinth fragmentLabyrinth ;
        private FragmentPax fragmentPax ;
        private FragmentIoi fragmentIoi ;
        private FragmentOverall fragmentOverall ;


        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                if (fragmentCircular == null) {
                    fragmentCircular = new FragmentCircular();
                }
                return fragmentCircular;

            }
            if (i == 1) {
                if (fragmentPie == null) {
                    fragmentPie = new FragmentPie();
                }
                return fragmentPie;
            }
            if (i == 2) {
                if (fragmentLabyrinth == null) {
                    fragmentLabyrinth = new FragmentLabyrinth();
                    // The handler stays with the fragment for its life; each onResume builds a new
                    // adapter and so new fragments with the new handler.
                    fragmentLabyrinth.setBillingHandler(billingHandler);
                }
                return fragmentLabyrinth;
            }

            if (i == 3) {
                if (fragmentPax == null) {
                    fragmentPax = new FragmentPax();
                    fragmentPax.setBillingHandler(billingHandler);
                }
                return fragmentPax;
            }
            if (i == 4) {
                if (fragmentIoi == null) {
                    fragmentIoi = new FragmentIoi();
                }
                return fragmentIoi;
            }
            if (i == 5) {
                if (fragmentOverall == null) {
                    fragmentOverall = new FragmentOverall();
                }
                return fragmentOverall;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Reports pageCount (6), which matches the indexes getItem can build.
            return pageCount;
        }
    }


}
