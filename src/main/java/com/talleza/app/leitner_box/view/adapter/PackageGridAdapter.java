/*
 * RecyclerView adapter that shows packages as colored cards, each with a name and a card-count
 * line. Binding sets the card background to the package color and picks dark or white text from
 * that color. Click and long-click on a card go to an optional listener along with the holder's
 * current adapter position. setPackages replaces the whole list and redraws every item.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.dictionary.PackageInfo;

import java.util.ArrayList;

public class PackageGridAdapter extends RecyclerView.Adapter<PackageGridAdapter.PackageViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private PackageClickListener listener;
    /**
     * Held by reference; setPackages swaps it and refreshes the whole grid.
     */
    private ArrayList<PackageInfo> packages;

    public PackageGridAdapter(Context context, ArrayList<PackageInfo> content) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.packages = content;
    }

    @Override
    public void onBindViewHolder(final PackageViewHolder holder, int position) {
        holder.nameView.setText(packages.get(position).name);
        // The count is put into the cards string resource and then passed through
        // StringUtils.reshape before display.
        holder.cardsView.setText(StringUtils.reshape(context.getResources().getString(R.string.cards, packages.get(position).count)));
        int packageColor = packages.get(position).color;
        holder.cardView.setCardBackgroundColor(packageColor);
        holder.nameView.setTypeface(G.appTypeface);
        // The count font is loaded from assets on every bind.
        Typeface font2 = Typeface.createFromAsset(context.getAssets(), "IRANYekanMobileLight.ttf");
        holder.cardsView.setTypeface(font2);
        // These three background colours get dark text. Other colours get the layout's white
        // text back, also on a recycled holder last bound to a light colour.
        if (packageColor == 0xFFFFF200 || packageColor == 0xFFFEF2D3 || packageColor == 0xFFE2E9F1) {
            holder.nameView.setTextColor(Color.parseColor("#222222"));
            holder.cardsView.setTextColor(Color.parseColor("#4C4C4C"));
        } else {
            holder.nameView.setTextColor(Color.WHITE);
            holder.cardsView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_package_grid, parent, false);
        return new PackageViewHolder(view);
    }

    public void setOnItemListener(PackageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list outright, so every visible item is rebound; no per-item change is
     * signalled.
     */
    public void setPackages(ArrayList<PackageInfo> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public interface PackageClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CardView cardView;
        TextView nameView;
        TextView cardsView;

        /**
         * Listeners are set once per holder rather than per bind, since the holder looks up its
         * position only when clicked.
         */
        PackageViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView_package);
            nameView = itemView.findViewById(R.id.txt_package_name);
            cardsView = itemView.findViewById(R.id.txt_package_cards);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows moved items; RecyclerView returns
            // NO_POSITION (-1) when the holder is not bound to an item.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) listener.onItemLongClick(view, getAdapterPosition());
            // The long press is consumed, so no normal click follows it.
            return true;
        }
    }
}
