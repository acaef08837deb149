/*
 * Lists learned word cards by their front text and lets the user send a card back to the first
 * deck after a yes/no dialog. Confirming resets the card in the database and asks the hosting
 * LearnedCardsActivity to reload. Two lists are kept: allCards, the full content, and
 * visibleCards, the current filter result that getItem and getCount read from. The filter does a
 * case-insensitive substring match on the front, or on front and back when the card-back search
 * setting was on at construction. An empty query restores the full list. The context must be a
 * LearnedCardsActivity for row inflation and the reload to work.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.activity.LearnedCardsActivity;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.dialog.DialogHelper.DialogBuilder;

import java.util.ArrayList;

public class LearnedCardsAdapter extends ArrayAdapter<WordCard> implements Filterable {
    private Context context;
    private LeitnerDatabase database;
    /**
     * Both start as the same list object passed in; only visibleCards is ever reassigned, by the
     * filter.
     */
    private ArrayList<WordCard> allCards, visibleCards;

    /**
     * Read once from settings, so a changed setting applies only to adapters built afterwards.
     */
    private boolean searchBothSides;

    public LearnedCardsAdapter(Context context, ArrayList<WordCard> content) {
        super(context, R.layout.adapter_card_row, content);
        this.context = context;
        database = new LeitnerDatabase(context);
        allCards = content;
        visibleCards = content;
        searchBothSides = AppSettings.isSearchCardBack();
    }

    /**
     * Resets the card's deck in the database, shows a short confirmation toast, then makes the
     * activity reload; the cast fails unless the context is a LearnedCardsActivity.
     */
    private void moveToFirstDeck(final int cardID, DialogInterface dialog, int id) {
        database.resetCard(cardID);
        Toast.makeText(context, context.getResources().getString(R.string.return_toFirst_deck_done), Toast.LENGTH_SHORT).show();

        // Update the main activity UI
        ((LearnedCardsActivity) context).reloadCards();
    }

    /**
     * The reset happens only from the yes button; the no button just cancels the dialog.
     */
    private void confirmMoveToFirstDeck(int cardID) {
        DialogBuilder builder = new DialogBuilder(context);
        builder
                .setTitle(context.getResources().getString(R.string.review_card_again))
                .setMessage(context.getResources().getString(R.string.return_toFirst_deck))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    moveToFirstDeck(cardID, dialog, id);
                })
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    dialog.cancel();
                });
        builder.show();
    }

    @Override
    public WordCard getItem(int position) {
        // Overridden so that row indices refer to the filtered list, not to the list the
        // superclass was given.
        return visibleCards.get(position);
    }

    @Override
    public int getCount() {
        // Must agree with getItem, so both read visibleCards.
        return visibleCards.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query and each side are lowercased before contains, so "Ap" matches a front
                // of "apple".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // An empty query hands back allCards itself, so clearing the search shows every
                // card again.
                if (filterString.length() > 0) {
                    ArrayList<WordCard> filteredList = new ArrayList<>();
                    for (WordCard card : allCards) {
                        if (searchBothSides) {
                            // With searchBothSides a card is kept when either side contains the
                            // query; otherwise only the front is tested.
                            if (card.front.toLowerCase().contains(filterString) || card.back.toLowerCase().contains(filterString))
                                filteredList.add(card);
                        } else if (card.front.toLowerCase().contains(filterString))
                            filteredList.add(card);
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                } else {
                    results.values = allCards;
                    results.count = allCards.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering off the UI thread and this method on it, so the
                // list swap and refresh happen where the views live.
                visibleCards = (ArrayList<WordCard>) results.values;
                notifyDataSetChanged();
            }

        };
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        final WordCard card = getItem(position);
        CardViewHolder holder;

        // Child views are looked up once per inflated row and cached in its tag for reuse.
        if (cv == null) {
            cv = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_card_row, parent, false);
            holder = new CardViewHolder();
            holder.nameView = cv.findViewById(R.id.txt_card_name);
            holder.editIcon = cv.findViewById(R.id.img_edit);
            cv.setTag(holder);
        } else {
            holder = (CardViewHolder) cv.getTag();
        }
        // HTML fronts are shown with their tags stripped, so the row shows plain text.
        if (FormatUtils.isHtmlContent(card.front))
            holder.nameView.setText(FormatUtils.stripHtmlTags(card.front));
        else
            holder.nameView.setText(card.front);

        holder.editIcon.setImageResource(R.drawable.ic_move_to_inbox_black_24dp);
        // The handler is replaced on every bind so a recycled row resets the card it currently
        // shows, not an earlier one.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View edit) {
                confirmMoveToFirstDeck(card.id);
            }
        });
        return cv;

    }

    private static class CardViewHolder {
        private TextView nameView;
        private ImageView editIcon;
    }
}
