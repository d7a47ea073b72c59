package com.rentenia.dresswatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The photo's colours as squares of the given size. A colour that is the current primary or
 * secondary shows its checkmark; the others keep it GONE, which Home's tap handler tests.
 */
public class AdapterPalettes extends BaseAdapter {
    private final ArrayList<Integer> colors;
    private final Context context;
    private final int size;

    public AdapterPalettes(ArrayList<Integer> colors, Context context, int size) {
        this.colors = colors;
        this.context = context;
        this.size = size;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Integer getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * How many of the two current colours are in the palette: 0, 1 or 2.
     */
    public int numberOfSelected() {
        int n = primary_Selected() ? 1 : 0;
        if (Home.getSecondary_color() != Home.getPrimary_color() && colors.contains(Home.getSecondary_color())) {
            n++;
        }
        return n;
    }

    public boolean primary_Selected() {
        return colors.contains(Home.getPrimary_color());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_palettes, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        int color = colors.get(position);
        convertView.setBackgroundColor(color);
        boolean checked = color == Home.getPrimary_color() || color == Home.getSecondary_color();
        convertView.findViewById(R.id.item_palettes_checked_color).setVisibility(checked ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
