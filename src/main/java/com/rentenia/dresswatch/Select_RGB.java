/*
 * Lets the user build a colour on four bars, each preset from the starting intent, and shows the
 * result live in a preview. pickedColor combines the four bar positions and is used both for the
 * preview and for the colour returned on Done.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Colour picker: one bar per channel, started with r_value, g_value, b_value and a_value. Done
 * returns the colour as color_pick; back returns nothing.
 */
public class Select_RGB extends Activity {
    SeekBar red, green, blue, alpha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_rgb);

        red = (SeekBar) findViewById(R.id.select_rgb_red);
        green = (SeekBar) findViewById(R.id.select_rgb_green);
        blue = (SeekBar) findViewById(R.id.select_rgb_blue);
        alpha = (SeekBar) findViewById(R.id.select_rgb_alpha);

        Intent intent = getIntent();
        red.setProgress(intent.getIntExtra("r_value", 0));
        green.setProgress(intent.getIntExtra("g_value", 0));
        blue.setProgress(intent.getIntExtra("b_value", 0));
        // When the caller passes no a_value, alpha starts at 255, which is fully opaque, while the
        // three colour channels start at 0.
        alpha.setProgress(intent.getIntExtra("a_value", 255));

        // One listener serves all four bars. Any change repaints the preview from all four values,
        // not only from the bar that moved.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                findViewById(R.id.select_rgb_preview).setBackgroundColor(pickedColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // The listeners are attached only after the preset setProgress calls, so those calls do
        // not reach them. That is why the preview is painted once by hand right after.
        red.setOnSeekBarChangeListener(listener);
        green.setOnSeekBarChangeListener(listener);
        blue.setOnSeekBarChangeListener(listener);
        alpha.setOnSeekBarChangeListener(listener);
        findViewById(R.id.select_rgb_preview).setBackgroundColor(pickedColor());

        findViewById(R.id.select_rgb_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("color_pick", pickedColor());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private int pickedColor() {
        // Color.argb packs alpha, red, green and blue into one int in that order; for example 255,
        // 255, 0, 0 gives opaque red.
        return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(), blue.getProgress());
    }
}
