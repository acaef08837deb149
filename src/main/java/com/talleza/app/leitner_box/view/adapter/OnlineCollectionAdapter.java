/*
 * Shows one mixed list in which each Term is either a title row or a collection row, chosen by
 * hasLabel. The two kinds use their own layouts and view types, so the list never recycles a row
 * of one kind for the other.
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
import com.talleza.app.leitner_box.dictionary.Term;

import java.util.List;

/**
 * The shared collections of the import screen: titles of the server's lists (terms with a label)
 * and, under each, its collections (uuid as term, name as reading, cards and likes as frequency
 * and rank). Titles cannot be tapped.
 */
public class OnlineCollectionAdapter extends ArrayAdapter<Term> {
    /**
     * View type ids must lie in 0 to getViewTypeCount()-1, here 0 and 1.
     */
    private static final int TITLE = 0, COLLECTION = 1;

    public OnlineCollectionAdapter(Context context, List<Term> terms) {
        super(context, R.layout.adapter_online_coll_row, terms);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).hasLabel() ? TITLE : COLLECTION;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows report themselves disabled, so the list gives them no selection or click.
        return getItemViewType(position) == COLLECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Term term = getItem(position);
        boolean title = term.hasLabel();
        // A recycled view already has this row's layout, because the list only hands back views of
        // the same item type.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(title ? R.layout.adapter_online_coll_title : R.layout.adapter_online_coll_row, parent, false);
        }
        // Titles fill only their title text. Collection rows fill the name, the card count with
        // localized digits, and the likes through formatCount.
        if (title) {
            ((TextView) convertView.findViewById(R.id.txt_list_title)).setText(term.getLabel());
            return convertView;
        }
        ((TextView) convertView.findViewById(R.id.txt_collection_name)).setText(term.getName());
        ((TextView) convertView.findViewById(R.id.txt_cards_number)).setText(
                getContext().getResources().getString(R.string.cards, StringUtils.localizeDigits(String.valueOf(term.getCardsNumber()))));
        ((TextView) convertView.findViewById(R.id.txt_collection_likes)).setText(StringUtils.formatCount(term.getRating()));
        return convertView;
    }
}
