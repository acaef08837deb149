/*
 * Lists WordCard items by their front text and lets a search query narrow them. Two lists are
 * kept: cards, the full list passed in, and filteredCards, which the ListView sees through getItem
 * and getCount. getFilter matches a lowercased query against each card's front, and also its back
 * when the search-back setting was on at construction. It publishes the result by swapping
 * filteredCards and notifying. Each row's edit icon opens EditCardActivity for that card's id.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.activity.EditCardActivity;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.dictionary.WordCard;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<WordCard> implements Filterable {

    private Context context;
    /**
     * Both start as the same list. Filtering replaces filteredCards with a new list, while cards
     * stays the source for every query, so an empty query restores the full list.
     */
    private ArrayList<WordCard> cards, filteredCards;
    /**
     * Read once in the constructor, so a later settings change only affects adapters created
     * afterwards.
     */
    private boolean searchBothSides;

    public CardListAdapter(Context context, ArrayList<WordCard> objects) {
        super(context, R.layout.adapter_card_row, objects);
        this.context = context;
        this.cards = objects;
        this.filteredCards = objects;
        searchBothSides = AppSettings.isSearchCardBack();
    }

    /**
     * Overridden so positions index the filtered list instead of the list ArrayAdapter holds.
     */
    @Override
    public WordCard getItem(int position) {
        return filteredCards.get(position);
    }

    @Override
    public int getCount() {
        return filteredCards.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // results.values is always the ArrayList<WordCard> set in performFiltering, so the
            // unchecked cast holds.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredCards = (ArrayList<WordCard>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both the query and the card text makes the match case-insensitive;
                // e.g. "Ap" matches a front of "apple".
                constraint = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                // An empty query returns the full cards list itself, not a copy.
                if (constraint.length() > 0) {
                    ArrayList<WordCard> filteredArray = new ArrayList<>();
                    for (WordCard card : cards) {
                        if (searchBothSides) {
                            if (card.front.toLowerCase().contains(constraint)
                                    || card.back.toLowerCase().contains(constraint)) {
                                filteredArray.add(card);
                            }
                        } else {
                            if (card.front.toLowerCase().contains(constraint)) {
                                filteredArray.add(card);
                            }
                        }
                    }
                    filterResults.values = filteredArray;
                    filterResults.count = filteredArray.size();
                } else {
                    filterResults.values = cards;
                    filterResults.count = cards.size();
                }
                return filterResults;
            }
        };
    }

    private static class CardViewHolder {
        private TextView txtCardName;
        private ImageView imgEdit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CardViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.adapter_card_row, parent, false);

            viewHolder = new CardViewHolder();
            viewHolder.txtCardName = convertView.findViewById(R.id.txt_card_name);
            viewHolder.imgEdit = convertView.findViewById(R.id.img_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }

        // Reads from filteredCards, so the card matches the row shown after filtering.
        final WordCard card = getItem(position);

        // HTML fronts are shown with their tags stripped so the row shows plain text.
        if (FormatUtils.isHtmlContent(card.front)) {
            viewHolder.txtCardName.setText(FormatUtils.stripHtmlTags(card.front));
        } else {
            viewHolder.txtCardName.setText(card.front);
        }

        // The listener captures this card, so it is set again on every bind to follow recycled
        // rows.
        viewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.appContext, EditCardActivity.class);
                i.putExtra("CARD_ID", card.id);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.appContext.startActivity(i);
            }
        });
        return convertView;
    }

}
