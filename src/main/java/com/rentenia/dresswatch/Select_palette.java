/*
 * Lets the user pick exactly two colors from a photo and returns them to the calling activity.
 * onCreate decodes the image named by the "image_path" extra, crops it and shows it, then calls
 * setPaletteColors to build a row of circular swatches from the Palette swatch types found in the
 * image plus any colors the user sampled. In picker mode, touches on the photo sample an averaged
 * color through findColor, and confirming it appends it to paletteColors and rebuilds the row.
 * Tapping swatches toggles up to two selections, and the done button returns them with the whole
 * swatch list as the activity result.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Select_palette extends Activity {
    /**
     * Last color sampled from the photo; starts as the int form of opaque black (0xFF000000), the
     * same value findColor returns on failure.
     */
    int pickedColor = -16777216;
    /**
     * Colors the user added through the picker, kept across rebuilds of the swatch row;
     * setPaletteColors appends them after the palette swatches, and the done-color handler caps
     * how many there are.
     */
    ArrayList<Integer> paletteColors = new ArrayList<Integer>();
    /**
     * Child positions of the selected swatches, kept parallel to selectedColors so that entry i of
     * both lists describes the same selection; both are cleared on every rebuild.
     */
    ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    ArrayList<Integer> selectedColors= new ArrayList<Integer>();
    int counter = 0;
    /**
     * Color of each swatch in the container's child order, so paletteSwatches.get(k) is the color
     * of child k; refilled by setPaletteColors and returned as "list_colors_picked".
     */
    ArrayList<Integer> paletteSwatches = new ArrayList<Integer>();


    /**
     * Returns the average color of a 9x9 pixel block around a touch point, mapping view
     * coordinates to bitmap coordinates by the ratio of their sizes. The mapping is proportional,
     * so it matches what the user sees only when the image fills the view's bounds. Any failure,
     * such as a drawable that is not a BitmapDrawable, yields opaque black.
     */
    public static int findColor(View view,int x,int y) {
        try {


            ImageView iv = (ImageView) view;
            Drawable drawable = iv.getDrawable();
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

            // Scale the touch point from view coordinates to bitmap coordinates
            double sx = (double) bm.getWidth() / (double) iv.getWidth();
            double sy = (double) bm.getHeight() / (double) iv.getHeight();

            // For a 1000-pixel-wide bitmap in a 500-pixel-wide view, sx is 2.0, so a touch at
            // x=100 samples around bitmap column 200.
            int image_x  = (int) (x * sx);
            int image_y  = (int) (y * sy);

            // Half-width of the sampling window: with 4, columns and rows run from image_x-4 to
            // image_x+4 inclusive, 81 pixels when all of them fall inside the bitmap.
            int offset = 4;

            int startX = image_x-offset;
            int startY = image_y-offset;

            int stopX = image_x+offset;
            int stopY = image_y+offset;

            int c;

            // Counts only the pixels actually read, so a touch near an edge averages the smaller
            // in-bounds part of the window.
            int count=0;

            int r = 0;
            int g = 0;
            int b = 0;

            // Average the pixels around the touch point, skipping those outside the bitmap
            for(int i=startX; i<= stopX; i++){
                for(int j=startY; j<= stopY; j++){

                    try{
                        // getPixel throws for coordinates outside the bitmap; the empty catch
                        // skips that pixel without counting it.
                        c = bm.getPixel(i,j);
                        r+=Color.red(c);
                        g+=Color.green(c);
                        b+=Color.blue(c);
                        count++;
                    }catch (Exception e){

                    }
                }
            }

            // Alpha is dropped, so the result is opaque. If no pixel was read, count is 0 and the
            // integer division throws, which the outer catch turns into black.
            return Color.rgb(r / count, g / count, b / count);

        } catch (Exception e) {
        }

        return -16777216;
    }
    /**
     * Leaves picker mode: the preview and close button play the bottom-to-top animation while the
     * pick button plays the top-to-bottom one. The listener restores the pick button when the
     * animation starts and hides the close, confirm and preview views when it ends. Both callers
     * rebuild the swatch row right after, which clears any selection, so the done button is hidden
     * here to match.
     */
    private void hidePickerInterface(){
        Animation translate_from_position_to_bottom = AnimationUtils.loadAnimation(this, R.anim.translate_from_top_to_bottom);
        Animation translate_from_bottom_to_position = AnimationUtils.loadAnimation(this,R.anim.translate_from_bottom_to_top);
        translate_from_bottom_to_position.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.select_palette_pick_color).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.select_palette_close_pick).setVisibility(View.GONE);
                findViewById(R.id.select_palette_done_color).setVisibility(View.GONE);
                findViewById(R.id.select_palette_picked_color).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.select_palette_picked_color).startAnimation(translate_from_bottom_to_position);
        findViewById(R.id.select_palette_close_pick).startAnimation(translate_from_bottom_to_position);
        findViewById(R.id.select_palette_pick_color).startAnimation(translate_from_position_to_bottom);
        findViewById(R.id.select_palette_done).setVisibility(View.GONE);
    }
    /**
     * Enters picker mode, the mirror of hidePickerInterface: the close button and preview become
     * visible as the pick button's animation starts, and the pick button is removed when it ends.
     * Photo touches are handled only while the preview is visible, so this is what turns sampling
     * on.
     */
    private void showPickerInterface(){
        Animation translate_from_position_to_bottom = AnimationUtils.loadAnimation(this, R.anim.translate_from_top_to_bottom);
        Animation translate_from_bottom_to_position = AnimationUtils.loadAnimation(this,R.anim.translate_from_bottom_to_top);
        translate_from_bottom_to_position.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.select_palette_close_pick).setVisibility(View.VISIBLE);
                findViewById(R.id.select_palette_picked_color).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.select_palette_pick_color).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.select_palette_picked_color).startAnimation(translate_from_position_to_bottom);
        findViewById(R.id.select_palette_close_pick).startAnimation(translate_from_position_to_bottom);
        findViewById(R.id.select_palette_pick_color).startAnimation(translate_from_bottom_to_position);
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.null_animation, R.anim.activity_exit);
    }
    /**
     * Linear search returning the position of a swatch index in selectedIndices, or -1 when it is
     * not selected; that position is where both selection lists are removed from.
     */
    public int isOnSelected(int val){
        for(int i=0;i<selectedIndices.size();i++){
            if(val==selectedIndices.get(i))return i;
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_palette);
        // The tutorial flag is cleared on first entry so it reads false from then on; nothing else
        // in this class reads it.
        SharedPreferences tutorial = PreferenceManager.getDefaultSharedPreferences(this);

        final String imagePath;

        if(tutorial.getBoolean("tutorial_pick_color",true)){
            SharedPreferences.Editor editor = tutorial.edit();
            editor.putBoolean("tutorial_pick_color", false);
            editor.commit();
        }

        Typeface light = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
        Typeface regular_face = Typeface.createFromAsset(getAssets(), "Intro-Regular.otf");
        TextView header =(TextView) findViewById(R.id.select_palette_text_two_colors);
        header.setTypeface(light);

        // Any exception during setup, such as missing extras, ends the activity through the catch
        // at the bottom.
        try {
            if (getIntent() != null) {
                Bundle extras = getIntent().getExtras();
                final String s = extras.getString("image_path");
                BitmapFactory.Options options = new BitmapFactory.Options();
                final Bitmap bitmap = BitmapFactory.decodeFile(s, options);
                // The same cropped bitmap feeds the palette and the photo view, so findColor
                // samples the very pixels the swatches were built from.
                final Bitmap cropBitmap = Utils.cropBitmapToCenter(bitmap);
                // The first build has no user colors yet, so the row holds only the palette
                // swatches found in the image.
                setPaletteColors((LinearLayout) findViewById(R.id.select_palette_container),cropBitmap,paletteColors);
                ((ImageView) findViewById(R.id.select_palette_photo)).setImageBitmap(cropBitmap);

                // Captured in a final local so the done handler can return the path the activity
                // was started with.
                imagePath  = s;

                findViewById(R.id.select_palette_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                findViewById(R.id.select_palette_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent();
                        // The done button is visible only while exactly two swatches are selected,
                        // so indexes 0 and 1 exist; their order is the order in which they were
                        // tapped.
                        intent.putExtra("primary_color_palette",selectedColors.get(0));
                        intent.putExtra("secondary_color_palette",selectedColors.get(1));
                        intent.putExtra("list_colors_picked", paletteSwatches);
                        intent.putExtra("image_path", imagePath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                final FrameLayout pickedLayout = (FrameLayout) findViewById(R.id.select_palette_picked_color);
                findViewById(R.id.select_palette_photo).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Touches are consumed only in picker mode, when the preview is visible;
                        // otherwise returning false leaves the event to the view.
                        if(pickedLayout.getVisibility()==View.VISIBLE){
                            switch(event.getAction()){
                                // Returning true on ACTION_DOWN is what lets the view receive the
                                // following MOVE and UP events. The preview's background is cast
                                // to a GradientDrawable, and its fill becomes the sampled color.
                                case MotionEvent.ACTION_DOWN:
                                    GradientDrawable gradientDrawable = (GradientDrawable) pickedLayout.getBackground();
                                    gradientDrawable.setColor(findColor(findViewById(R.id.select_palette_photo),(int) event.getX(),(int)event.getY()));
                                    pickedColor = findColor(findViewById(R.id.select_palette_photo),(int) event.getX(),(int)event.getY());
                                    gradientDrawable.invalidateSelf();
                                    return true;
                                // Dragging resamples on each move, so pickedColor holds the color
                                // at the last position reported.
                                case MotionEvent.ACTION_MOVE:
                                    GradientDrawable gradientDrawablei = (GradientDrawable) pickedLayout.getBackground();
                                    gradientDrawablei.setColor(findColor(findViewById(R.id.select_palette_photo),(int) event.getX(),(int)event.getY()));
                                    pickedColor = findColor(findViewById(R.id.select_palette_photo),(int) event.getX(),(int)event.getY());
                                    gradientDrawablei.invalidateSelf();
                                    return true;
                                // The confirm button appears only after the finger lifts, once a
                                // color has been sampled.
                                case MotionEvent.ACTION_UP:
                                    findViewById(R.id.select_palette_done_color).setVisibility(View.VISIBLE);
                                    return true;
                            }
                        }
                        return false;
                    }
                });

                findViewById(R.id.select_palette_pick_color).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPickerInterface();
                    }
                });
                findViewById(R.id.select_palette_close_pick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hidePickerInterface();
                        // Rebuilding here clears the selection and redraws the user colors,
                        // matching the done button hidden by hidePickerInterface.
                        setPaletteColors((LinearLayout) findViewById(R.id.select_palette_container),cropBitmap,paletteColors);
                    }
                });

                findViewById(R.id.select_palette_done_color).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hidePickerInterface();
                        findViewById(R.id.select_palette_done_color).setVisibility(View.GONE);
                        int colorVal =pickedColor;
                        // The cap counts all children, palette swatches included. With 6 palette
                        // swatches and user colors [A, B] there are 8 children, so confirming C
                        // shifts the list to [B, C]; with 3 palette swatches the user colors can
                        // grow to 5 before shifting.
                        if (((LinearLayout)findViewById(R.id.select_palette_container)).getChildCount() >= 8) {
                            // Drop the oldest user color and append the new one at the end
                            int temp = paletteColors.get(0);
                            // Each element takes its successor's value; the last index is skipped
                            // by the bound check and then overwritten below.
                            for (int i = 0; i < paletteColors.size(); i++) {
                                if (i + 1 < paletteColors.size())
                                    paletteColors.set(i, paletteColors.get(i + 1));
                            }
                            paletteColors.set(paletteColors.size() - 1, colorVal);
                        } else {
                            paletteColors.add(colorVal);
                        }
                        // Rebuilding clears the selection, so previously chosen swatches must be
                        // tapped again.
                        setPaletteColors((LinearLayout) findViewById(R.id.select_palette_container),cropBitmap,paletteColors);
                    }
                });
            }
        } catch (Exception e) {
        finish();
        }
    }

    /**
     * Rebuilds the swatch row from scratch. It clears both selection lists, paletteSwatches and
     * the container, then adds one circular swatch per Palette swatch type the image has, in the
     * order dark muted, dark vibrant, light muted, light vibrant, muted, vibrant, followed by
     * every color in userColors. Each color is added to paletteSwatches in the same step as its
     * view, so child k and paletteSwatches.get(k) always match, which the click handlers rely on.
     */
    public void setPaletteColors(final LinearLayout linearLayout,final Bitmap bitmap,ArrayList<Integer> userColors){
        selectedIndices.clear();
        selectedColors.clear();
        linearLayout.removeAllViews();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // generate() runs synchronously, so the whole image is analysed before the row is built.
        Palette palette = Palette.from(bitmap).generate();

        GradientDrawable circle = new GradientDrawable();
        circle.setColor(Color.BLACK);
        circle.setCornerRadius(2000);

        paletteSwatches.clear();

        // Each swatch is a square one eleventh of the screen width; on a 1080-pixel-wide display
        // that is 98 pixels, with 5dp margins on every side.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width / 11, width / 11);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        params.setMargins(margin,margin,margin,margin);
        params.gravity = Gravity.CENTER;

        int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The inner circle is 2dp smaller than its outer frame and centered in it; the outer frame
        // is the clickable view that later receives the check overlay.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width / 11-stroke, width / 11-stroke);
        params2.gravity = Gravity.CENTER;

        FrameLayout dark_muted_frame = new FrameLayout(this);
        FrameLayout inner_dark_muted_frame = new FrameLayout(this);
        dark_muted_frame.setLayoutParams(params);
        inner_dark_muted_frame.setLayoutParams(params2);
        GradientDrawable dm_frame = new GradientDrawable();
        // The swatch view is always built but added only if the swatch exists, so when it is
        // missing this black default is never shown.
        dm_frame.setColor(palette.getDarkMutedColor(0x000000));
        // The 2000 radius exceeds any swatch size, so the rectangle draws as a circle.
        dm_frame.setCornerRadius(2000);
        dm_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
        inner_dark_muted_frame.setBackground(dm_frame);
        dark_muted_frame.addView(inner_dark_muted_frame);


        // getDarkMutedColor returns the argument passed when the image has no such swatch, so
        // comparing against 99999 tells whether it exists; the same test guards each of the five
        // swatch types below.
        if(palette.getDarkMutedColor(99999)!=99999){
        paletteSwatches.add(palette.getDarkMutedColor(0x000000));
        linearLayout.addView(dark_muted_frame);
        }

        FrameLayout dark_vibrant_frame = new FrameLayout(this);
        FrameLayout inner_dark_vibrant_frame = new FrameLayout(this);

        dark_vibrant_frame.setLayoutParams(params);
        inner_dark_vibrant_frame.setLayoutParams(params2);

        GradientDrawable dv_frame = new GradientDrawable();
        dv_frame.setColor(palette.getDarkVibrantColor(0x000000));
        dv_frame.setCornerRadius(2000);
        dv_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
        inner_dark_vibrant_frame.setBackground(dv_frame);
        dark_vibrant_frame.addView(inner_dark_vibrant_frame);


        if(palette.getDarkVibrantColor(99999)!=99999){
        paletteSwatches.add(palette.getDarkVibrantColor(0x000000));
        linearLayout.addView(dark_vibrant_frame);
        }

        FrameLayout light_muted_frame = new FrameLayout(this);
        FrameLayout inner_light_muted_frame = new FrameLayout(this);
        light_muted_frame.setLayoutParams(params);
        inner_light_muted_frame.setLayoutParams(params2);
        GradientDrawable lm_frame = new GradientDrawable();
        lm_frame.setColor(palette.getLightMutedColor(0x000000));
        lm_frame.setCornerRadius(2000);
        lm_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
        inner_light_muted_frame.setBackground(lm_frame);
        light_muted_frame.addView(inner_light_muted_frame);


        if(palette.getLightMutedColor(99999)!=99999){
        paletteSwatches.add(palette.getLightMutedColor(0x000000));
        linearLayout.addView(light_muted_frame);
        }

        FrameLayout light_vibrant_frame = new FrameLayout(this);
        FrameLayout inner_light_vibrant_frame = new FrameLayout(this);
        light_vibrant_frame.setLayoutParams(params);
        inner_light_vibrant_frame.setLayoutParams(params2);
        GradientDrawable lv_frame = new GradientDrawable();
        lv_frame.setColor(palette.getLightVibrantColor(0x000000));
        lv_frame.setCornerRadius(2000);
        lv_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
        inner_light_vibrant_frame.setBackground(lv_frame);
        light_vibrant_frame.addView(inner_light_vibrant_frame);


        if(palette.getLightVibrantColor(99999)!=99999){
        paletteSwatches.add(palette.getLightVibrantColor(0x000000));
        linearLayout.addView(light_vibrant_frame);
        }

        FrameLayout muted_frame = new FrameLayout(this);
        FrameLayout inner_muted_frame = new FrameLayout(this);

        muted_frame.setLayoutParams(params);
        inner_muted_frame.setLayoutParams(params2);

        GradientDrawable m_frame = new GradientDrawable();
        m_frame.setColor(palette.getMutedColor(0x000000));
        m_frame.setCornerRadius(2000);
        m_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
        inner_muted_frame.setBackground(m_frame);
        muted_frame.addView(inner_muted_frame);


        if(palette.getMutedColor(99999)!=99999){
        paletteSwatches.add(palette.getMutedColor(0x000000));
        linearLayout.addView(muted_frame);
        }

        FrameLayout vibrant_frame = new FrameLayout(this);
        FrameLayout inner_vibrant_frame = new FrameLayout(this);
        vibrant_frame.setLayoutParams(params);
        inner_vibrant_frame.setLayoutParams(params2);
        GradientDrawable v_frame = new GradientDrawable();
        v_frame.setColor(palette.getVibrantColor(0x000000));
        v_frame.setCornerRadius(2000);
        v_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
        inner_vibrant_frame.setBackground(v_frame);
        vibrant_frame.addView(inner_vibrant_frame);

        if(palette.getVibrantColor(99999)!=99999){
        paletteSwatches.add(palette.getVibrantColor(0x000000));
        linearLayout.addView(vibrant_frame);
        }


        // User colors are appended after the palette swatches with no existence test, so their
        // child positions start right after the last palette swatch found.
        for (int i = 0; i < userColors.size(); i++) {
            FrameLayout palette_frame = new FrameLayout(this);
            FrameLayout inner_palette_frame = new FrameLayout(this);
            palette_frame.setLayoutParams(params);
            inner_palette_frame.setLayoutParams(params2);
            GradientDrawable user_frame = new GradientDrawable();
            user_frame.setColor(userColors.get(i));
            user_frame.setCornerRadius(2000);
            user_frame.setStroke(10, getResources().getColor(R.color.gray_dark));
            inner_palette_frame.setBackground(user_frame);
            palette_frame.addView(inner_palette_frame);

            paletteSwatches.add(userColors.get(i));
            linearLayout.addView(palette_frame);

        }

        // Listeners are attached after all children exist; swatchIndex captures each child's
        // position, which serves both as the selection key and as the index into paletteSwatches.
        for(int i=0;i<linearLayout.getChildCount();i++){
                    final int swatchIndex = i;
                    linearLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LayoutInflater inflater = LayoutInflater.from(Select_palette.this);
                            // A new check overlay is inflated on every tap, but it is added only
                            // when a swatch becomes selected.
                            final ImageView checkView = (ImageView) inflater.inflate(R.layout.check_foreground, null);
                            int pos =  isOnSelected(swatchIndex);
                            // An unselected swatch is selected only while fewer than two are
                            // selected; tapping a third swatch does nothing.
                            if(pos==-1){
                                if(selectedColors.size()<2){
                                    ((FrameLayout)view).addView(checkView);
                                    selectedColors.add(paletteSwatches.get(swatchIndex));
                                    selectedIndices.add(swatchIndex);
                                }
                            }else {
                               // Deselecting removes the same position from both parallel lists
                               // and removes the frame's last child, which is the check overlay
                               // added when it was selected.
                               selectedColors.remove(pos);
                                selectedIndices.remove(pos);
                                FrameLayout frame = (FrameLayout) view;
                                frame.removeViewAt(frame.getChildCount()-1);

                            }
                            // The done button is shown only at exactly two selections, which the
                            // done handler relies on to read indexes 0 and 1.
                            if(selectedColors.size()==2){
                                findViewById(R.id.select_palette_done).setVisibility(View.VISIBLE);
                            }else {
                                findViewById(R.id.select_palette_done).setVisibility(View.GONE);
                            }
                        }
                    });

        }
    }


}
