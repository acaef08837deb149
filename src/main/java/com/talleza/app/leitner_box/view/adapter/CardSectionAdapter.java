/*
 * Shows the cards of one box grouped into sections, one section per header value read from
 * LeitnerDatabase. headerValues and cardsByHeader are parallel: section i has header
 * headerValues.get(i) and cards cardsByHeader.get(i), and both are always filled by the same
 * branch. Each card row has a more icon that opens a menu to edit the card in EditCardActivity or,
 * after confirmation, delete it. A delete goes to the database, and refresh then clears, reloads
 * and notifies.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.activity.EditCardActivity;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dictionary.WordCard;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CardSectionAdapter extends SectionedBaseAdapter {
    private Context context;
    private LeitnerDatabase dbHelper;
    /**
     * Parallel to cardsByHeader; index i of both describes the same section, so they are always
     * replaced together.
     */
    private ArrayList<Integer> headerValues;
    private ArrayList<ArrayList<WordCard>> cardsByHeader;
    /**
     * box and dayFilter are kept so refresh can reload with the same query the constructor used.
     */
    private int box;
    private int dayFilter;

    public CardSectionAdapter(Context context, int box, int dayFilter) {
        this.context = context;
        this.box = box;
        this.dayFilter = dayFilter;
        dbHelper = new LeitnerDatabase(context);
        // 999 (or any negative value) means no day filter
        if (dayFilter == 999 || dayFilter < 0) {
            // Without a filter, every section of the box that has cards is loaded; otherwise only
            // the sections for dayFilter are loaded.
            headerValues = dbHelper.getDeckPartsWithCards(box);
            cardsByHeader = dbHelper.getDeckCards(box);
        } else {
            headerValues = dbHelper.getDeckPartsInPackage(box, dayFilter);
            cardsByHeader = dbHelper.getDeckCardsInPackage(box, dayFilter);
        }
    }

    /**
     * Menu index 0 opens the editor for cardId and index 1 asks to delete it; any other index does
     * nothing. The indexes follow the order of the more_dialog string array.
     */
    private void showCardMenu(final int cardId) {
        final String[] items = context.getResources().getStringArray(R.array.more_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        MoreMenuAdapter adapter = new MoreMenuAdapter(G.appContext, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        Intent intent = new Intent(G.appContext, EditCardActivity.class);
                        intent.putExtra("CARD_ID", cardId);
                        // NEW_TASK because the activity is started through the application
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.appContext.startActivity(intent);
                        break;
                    }

                    case 1:
                        confirmDelete(cardId);
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onMoreClicked(int section, int position, View view) {
        // section and position index the parallel lists, so they resolve to the id of the card
        // shown in that row.
        showCardMenu(cardsByHeader.get(section).get(position).id);
    }

    /**
     * Deletes the card, shows a toast, then refresh reloads both lists so the view matches the
     * database.
     */
    private void onDeleteConfirmed(int cardId, DialogInterface dialog, int which) {
        dbHelper.deleteCard(cardId);
        Toast.makeText(context, context.getResources().getString(R.string.deleting_done), Toast.LENGTH_SHORT).show();
        refresh();
    }

    /**
     * Yes deletes through onDeleteConfirmed; No only cancels the dialog.
     */
    private void confirmDelete(final int cardId) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.alert))
                .setMessage(context.getResources().getString(R.string.are_you_sure_delete_card))
                .addButton(
                        R.string.yes,
                        (dialog, which) -> {
                            onDeleteConfirmed(cardId, dialog, which);
                        }
                )
                .addButton(
                        R.string.no,
                        (dialog, which) -> {
                            dialog.cancel();
                        }
                );
        builder.show();
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public WordCard getItem(int section, int position) {
        return cardsByHeader.get(section).get(position);
    }

    @Override
    public int getSectionCount() {
        return headerValues.size();
    }

    @Override
    public int getCountForSection(int section) {
        return cardsByHeader.get(section).size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.adapter_card_header, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // The header text is review_turn, a space, then the chosen day text with its first letter
        // capitalized.
        String headerString;
        int headerValue = headerValues.get(section);

        // A header value of 0 is replaced by G.deckParts[box - 1] + 1; box 1 reads index 0, so the
        // array needs at least box entries.
        if (headerValue == 0) {
            headerValue = G.deckParts[box - 1] + 1;
        }

        // Values 1, 2 and 3 map to today, tomorrow and after tomorrow. Larger values print the
        // value minus one before days_later; e.g. 5 gives "4 " followed by that string.
        switch (headerValue) {
            case 1:
                headerString = G.appContext.getResources().getString(R.string.today);
                break;

            case 2:
                headerString = G.appContext.getResources().getString(R.string.tomorrow);
                break;

            case 3:
                headerString = G.appContext.getResources().getString(R.string.after_tomorrow);
                break;

            default:
                headerString = headerValue - 1 + " " + G.appContext.getResources().getString(R.string.days_later);
                break;
        }

        ((TextView)layout.findViewById(R.id.txt_list_header)).setText(G.appContext.getResources().getString(R.string.review_turn) + " " + StringUtils.capitalizeFirst(headerString));
        return layout;
    }

    /**
     * Empties the current lists in place; the adapter shows no sections until reload assigns new
     * ones.
     */
    public void clearData() {
        headerValues.clear();
        cardsByHeader.clear();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.adapter_deck_card_row, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // The front text is shown with HTML tags stripped when it contains HTML.
        String name = cardsByHeader.get(section).get(position).front;

        TextView txtCardName = layout.findViewById(R.id.txt_card_name);
        if (FormatUtils.isHtmlContent(name)) {
            txtCardName.setText(FormatUtils.stripHtmlTags(name));
        } else {
            txtCardName.setText(name);
        }

        ((ImageView)layout.findViewById(R.id.img_more)).setOnClickListener(view -> {
            // section and position are captured at bind time. The listener is replaced on every
            // bind, so a recycled row points at its current card.
            onMoreClicked(section, position, view);
        });

        return layout;
    }

    /**
     * Uses the same branch as the constructor but does not notify, so a caller other than refresh
     * must call notifyDataSetChanged. The box and dayFilter fields are left unchanged, so a later
     * refresh still uses the constructor's values.
     */
    public void reload(int box, int dayFilter) {
        if (dayFilter == 999 || dayFilter < 0) {
            headerValues = dbHelper.getDeckPartsWithCards(box);
            cardsByHeader = dbHelper.getDeckCards(box);
        } else {
            headerValues = dbHelper.getDeckPartsInPackage(box, dayFilter);
            cardsByHeader = dbHelper.getDeckCardsInPackage(box, dayFilter);
        }
    }

    /**
     * Clear, reload, then notify, so the view only redraws after both lists have been replaced.
     */
    public void refresh() {
        clearData();
        reload(box, dayFilter);
        notifyDataSetChanged();
    }

}
