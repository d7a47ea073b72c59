package com.rentenia.dresswatch.ListColorSettings;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentenia.dresswatch.R;
import com.rentenia.dresswatch.SemiCircleDrawable;

import java.util.ArrayList;

/**
 * Shows each {primary, secondary} color pair as a left and right semicircle.
 */
public class Adapter extends WearableListView.Adapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, not copied, so the activity and this adapter index
     * the same entries.
     */
    private  ArrayList<int[]> mDataset;


    // Provide a reference to the type of views you're using
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textView;
        private FrameLayout leftSemiCircle;
        private FrameLayout rightSemiCircle;

        /**
         * The layout must contain both semicircle ids; otherwise these lookups return null and
         * binding fails.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            // find the text view within the custom item's layout
            textView = (TextView) itemView.findViewById(R.id.name);
            leftSemiCircle = (FrameLayout) itemView.findViewById(R.id.item_saved_color_left_half);
            rightSemiCircle = (FrameLayout) itemView.findViewById(R.id.item_saved_color_right_half);


        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public Adapter(Context context, ArrayList<int[]> list_colors) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataset = list_colors;
    }

    // Create new views for list items
    // (invoked by the WearableListView's layout manager)
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // Inflate our custom layout list item
        return new ItemViewHolder(mInflater.inflate(R.layout.list_item, null));
    }

    // Replace the contents of a list item
    // Instead of creating new views, the list tries to recycle existing ones
    // (invoked by the WearableListView's layout manager)
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder,
                                 int position) {
        // retrieve the item views
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        FrameLayout left_semicircle = itemHolder.leftSemiCircle;
        FrameLayout right_semicircle = itemHolder.rightSemiCircle;
        // paint the two halves with the pair of colors
        left_semicircle.setBackground(new SemiCircleDrawable(mDataset.get(position)[0], SemiCircleDrawable.Direction.LEFT));
        // Every entry needs at least two colors. Index 0 paints the left half and index 1 paints
        // the right half.
        right_semicircle.setBackground(new SemiCircleDrawable(mDataset.get(position)[1], SemiCircleDrawable.Direction.RIGHT));
        // Recycled holders are retagged on every bind. The activity's click listener casts this
        // tag to Integer and uses it as an index into the list, so it must stay the position.
        holder.itemView.setTag(position);

    }


    // Return the size of your dataset
    // (invoked by the WearableListView's layout manager)
    @Override
    public int getItemCount() {
        // An empty list produces no rows, so there is nothing to tap.
        return  mDataset.size();
    }
}
