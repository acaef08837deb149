/*
 * Supplies a horizontal list of round color swatches, one per ColorPal entry, and tracks a single
 * selected swatch. Each bound button is tinted with its entry's color and carries that color as
 * its view tag. A click clears the check flag on the previous selection and sets it on the clicked
 * entry. It then asks both rows to rebind so the check mark moves, and reports the position and
 * color to the listener. The ColorPal list is kept by reference, so the check flags live in the
 * caller's objects.
 */
package com.talleza.app.leitner_box.view.editor;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.R;

import java.util.ArrayList;

import petrov.kristiyan.colorpicker.ColorPal;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {
    /**
     * Check flags set on these entries change the caller's objects, and getItemCount follows this
     * list's size.
     */
    private ArrayList<ColorPal> colors;
    private OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private Button colorButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(R.id.color);
            // The drawable is set here once per holder, and onBindViewHolder later tints this same
            // background for whichever entry the row shows.
            colorButton.setBackgroundResource(itemBackgroundRes);
            colorButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Deselect the previously chosen swatch before selecting the clicked one
            if (selectedPosition != -1 && selectedPosition != getAdapterPosition()) {
                colors.get(selectedPosition).setCheck(false);
                ColorPaletteAdapter.this.notifyItemChanged(selectedPosition);
            }

            selectedPosition = getAdapterPosition();
            // onBindViewHolder stored the entry's int color as the tag, so the unboxing cast holds
            // for any bound row.
            selectedColor = (int) view.getTag();
            colors.get(getAdapterPosition()).setCheck(true);
            // Rebinding runs onBindViewHolder again, which swaps this row's label for the check
            // mark.
            ColorPaletteAdapter.this.notifyItemChanged(selectedPosition);

            if (listener != null) {
                listener.onColorSelected(selectedPosition, selectedColor);
            }
        }
    }

    /**
     * -1 means nothing has been chosen yet, so the first click has no earlier swatch to clear.
     */
    private int selectedPosition = -1;
    private int selectedColor;
    private int itemBackgroundRes = R.drawable.colorpicker_round_button;

    public ColorPaletteAdapter(ArrayList<ColorPal> colors,
                               OnColorSelectedListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // SRC_IN keeps the drawable's round shape and fills it with the entry's color.
        holder.colorButton.getBackground()
                .setColorFilter(this.colors.get(position).getColor(), PorterDuff.Mode.SRC_IN);
        holder.colorButton.setTag(this.colors.get(position).getColor());
        // The chosen swatch shows a check mark in place of its label.
        holder.colorButton.setText(this.colors.get(position).isCheck() ? "\u2713"
                : holder.colorButton.getContext().getString(R.string.label_color));
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.editor_bar_palette_item, viewGroup, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

}
