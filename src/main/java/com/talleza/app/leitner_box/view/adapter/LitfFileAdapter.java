/*
 * Lists entries as rows with a collection name, a card-count line and a delete icon, and reports
 * delete taps as a row index to a listener given at construction. Rows are recycled through a view
 * holder kept in the row's tag. The row position is stored in the delete icon's tag so one click
 * method can tell which row was tapped.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.dictionary.WordEntry;

import java.util.List;

public class LitfFileAdapter extends ArrayAdapter<WordEntry> {
    private Context context;
    private LitfDeleteListener listener;

    public LitfFileAdapter(Context context, List<WordEntry> entries, LitfDeleteListener listener) {
        super(context, R.layout.adapter_litf_file_row, entries);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the row index from the icon's tag; with a null listener the tap does nothing.
     */
    private void onDeleteClicked(View view) {
        if (listener != null) listener.onDelete((Integer) view.getTag());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LitfFileViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_litf_file_row, parent, false);
            holder = new LitfFileViewHolder();
            holder.nameView = convertView.findViewById(R.id.txt_litf_file_name);
            holder.cardsView = convertView.findViewById(R.id.txt_litf_cards);
            holder.deleteIcon = convertView.findViewById(R.id.img_delete);
            convertView.setTag(holder);
        } else {
            holder = (LitfFileViewHolder) convertView.getTag();
        }
        // Get the data item for this position
        WordEntry entry = getItem(position);
        // Populate the data into the template view using the data object
        holder.nameView.setText(entry.getCollectionName());
        // The entry's card count is formatted into the cards string resource.
        holder.cardsView.setText(context.getResources().getString(R.string.cards, entry.getCardCount()));
        // Set again on every bind, since a recycled icon would otherwise still carry the index of
        // the row it showed before.
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(view -> onDeleteClicked(view));
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Gets the adapter position of the tapped row, not the entry itself, so the receiver looks the
     * entry up in its own list.
     */
    public interface LitfDeleteListener {
        public void onDelete(int position);
    }

    private static class LitfFileViewHolder {
        private TextView nameView;
        private TextView cardsView;
        private ImageView deleteIcon;
    }
}
