/*
 * Builds rows for a small menu from an array of titles, each with a grey-tinted icon chosen by
 * position: edit for the first row and delete for the second. A new row view is inflated on every
 * call, without reusing convertView. The title font is loaded from assets each time as well.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;

public class MoreMenuAdapter extends ArrayAdapter<String> {
    public MoreMenuAdapter(Context context, String[] items) {
        super(context, R.layout.adapter_more_dialoge_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_more_dialoge_row, parent, false);
        String title = getItem(position);
        // Lookup view for data population
        TextView text = rowView.findViewById(R.id.txt_more_item);
        ImageView icon = rowView.findViewById(R.id.img_more_item);
        // Populate the data into the template view using the data object
        text.setText(title);
        // The font file is read from assets on every row bind.
        Typeface font = Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf");
        text.setTypeface(font);
        // Positions other than 0 and 1 get no image here, so they keep whatever the layout
        // defines.
        switch (position) {
            case 0:
                icon.setImageResource(R.drawable.ic_mode_edit_black_24dp);
                break;
            case 1:
                icon.setImageResource(R.drawable.ic_delete_white_24dp);
                break;
        }
        // The grey tint is applied to every row's icon, whatever its position.
        icon.setColorFilter(Color.parseColor("#aaaaaa"));
        // Return the completed view to render on screen
        return rowView;
    }
}
