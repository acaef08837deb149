/*
 * Binds Card items to rows that describe a shared collection: name, modified date, counts of
 * cards, images and audios, and likes and dislikes. Rows reuse a holder kept in the view tag, so
 * the seven lookups run once per inflated row. Likes, dislikes, images and audios go through
 * StringUtils.formatCount, while the cards count goes into the cards string resource. Row clicks
 * are not handled here.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.anki.Card;

import java.util.List;

public class SharedCollectionAdapter extends ArrayAdapter<Card> {
    /**
     * Used only to reach resources for the cards string.
     */
    private final Context context;

    public SharedCollectionAdapter(Context context, List<Card> cards) {
        super(context, R.layout.adapter_anki_shared_coll_row, cards);
        this.context = context;
    }

    private static class CollectionViewHolder {
        private TextView txtCollectionName;
        private TextView txtDateModified;
        private TextView txtCardsNumber;
        private TextView txtImagesNumber;
        private TextView txtAudiosNumber;
        private TextView txtLikes;
        private TextView txtDislikes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionViewHolder viewHolder;

        if (convertView == null) {
            // The inflater comes from the parent's context, so the row is inflated with the list's
            // own theme.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            viewHolder = new CollectionViewHolder();
            convertView = inflater.inflate(R.layout.adapter_anki_shared_coll_row, parent, false);
            viewHolder.txtCollectionName = convertView.findViewById(R.id.txt_collection_name);
            viewHolder.txtDateModified = convertView.findViewById(R.id.txt_date_modified);
            viewHolder.txtCardsNumber = convertView.findViewById(R.id.txt_cards_number);
            viewHolder.txtImagesNumber = convertView.findViewById(R.id.txt_images_number);
            viewHolder.txtAudiosNumber = convertView.findViewById(R.id.txt_audios_number);
            viewHolder.txtLikes = convertView.findViewById(R.id.txt_collection_likes);
            viewHolder.txtDislikes = convertView.findViewById(R.id.txt_collection_dislikes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollectionViewHolder) convertView.getTag();
        }

        // Each bound Card describes one collection, which is why the local is named collection.
        Card collection = getItem(position);
        viewHolder.txtCollectionName.setText(collection.getName());
        // The date string is shown exactly as the Card returns it; no formatting happens here.
        viewHolder.txtDateModified.setText(collection.getModifiedDate());
        viewHolder.txtLikes.setText(StringUtils.formatCount(collection.getLikes()));
        viewHolder.txtDislikes.setText(StringUtils.formatCount(collection.getDislikes()));
        // The cards count is formatted into a string resource and then capitalized.
        viewHolder.txtCardsNumber.setText(StringUtils.capitalizeFirst(context.getResources().getString(R.string.cards, collection.getCardsNumber())));
        // Image and audio counts use the same formatCount path as likes and dislikes.
        viewHolder.txtImagesNumber.setText(StringUtils.formatCount(collection.getImagesNumber()));
        viewHolder.txtAudiosNumber.setText(StringUtils.formatCount(collection.getAudiosNumber()));

        return convertView;
    }

}
