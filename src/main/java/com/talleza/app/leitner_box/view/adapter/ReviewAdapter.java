/*
 * Lists review rows for packages, each with a name, a card-count line and a colored label icon. A
 * new row is inflated on every call and the name font is loaded from assets each time. A package
 * color of 0 hides the label, and any other value tints it.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.dictionary.PackageItem;

import java.util.List;

public class ReviewAdapter extends ArrayAdapter<PackageItem> {
    private final Context context;

    public ReviewAdapter(Context context, List<PackageItem> reviewItems){
        super(context, R.layout.adapter_review_row, reviewItems);
        this.context = context;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // Get the data item for this position
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_review_row, parent, false);
        PackageItem pack = getItem(position);
        // Lookup view for data population
        TextView name = rowView.findViewById(R.id.txt_review_pack_name);
        TextView count = rowView.findViewById(R.id.txt_review_number);
        ImageView img = rowView.findViewById(R.id.img_pack_label_rev);
        // Populate the data into the template view using the data object
        Typeface font1 = Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf");
        name.setTypeface(font1);
        count.setTypeface(G.appTypeface);
        name.setText(pack.name);
        String card = context.getResources().getString(R.string.card);
        // The count is followed by the card string and reshaped, e.g. count 12 becomes "12 " plus
        // that string.
        count.setText(StringUtils.reshape(pack.count + " " + card));

        // Since every row is freshly inflated, a label hidden here never carries over into another
        // row.
        if (pack.color == 0) img.setVisibility(ImageView.GONE);
        else img.setColorFilter(pack.color);

        // Return the completed view to render on screen
        return rowView;
    }
}
