package com.rentenia.dresswatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The saved {primary, secondary} pairs as squares of the given size, primary on the left half and
 * secondary on the right. The list is Home's own, so its changes show after notifyDataSetChanged.
 */
public class AdapterSavedColors extends BaseAdapter {
    private final ArrayList<int[]> pairs;
    private final Context context;
    private final int size;

    public AdapterSavedColors(ArrayList<int[]> pairs, Context context, int size) {
        this.pairs = pairs;
        this.context = context;
        this.size = size;
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    @Override
    public int[] getItem(int position) {
        return pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_saved_colors, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        convertView.findViewById(R.id.item_saved_colors_primary).setBackgroundColor(pairs.get(position)[0]);
        convertView.findViewById(R.id.item_saved_colors_secondary).setBackgroundColor(pairs.get(position)[1]);
        return convertView;
    }
}
