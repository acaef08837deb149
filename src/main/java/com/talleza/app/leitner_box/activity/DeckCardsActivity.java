/*
 * Lists the cards of one deck in one package, given by the DECK_ID and PACK_ID extras, grouped
 * into sections by CardSectionAdapter. Tapping a card opens CardActivity with that card's id. A
 * long press starts a contextual action bar. Its move, delete and move-to-deck actions each copy
 * the checked cards' ids into selectedIds and then open a dialog. That dialog's confirm handler
 * applies the database change to each id, clears selectedIds, and reloads the list through
 * refreshCards. Decks other than deck 1 can also be reset as a whole.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.view.adapter.CardSectionAdapter;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class DeckCardsActivity extends MAppActivity {

    /**
     * Static, so it holds the deck of the most recently created instance, whatever instance reads
     * it.
     */
    static int currentDeckId;
    LeitnerDatabase database;
    CardSectionAdapter cardsAdapter;
    /**
     * Static and reassigned in each onCreate; the action-mode listener reads it to count and
     * collect checked rows.
     */
    static PinnedHeaderListView listView;
    private int deckId;
    private static int packId;
    private SparseBooleanArray checkedPositions;
    /**
     * Filled just before a dialog opens and cleared by a confirmed action. A cancelled dialog
     * leaves the ids in place until the next action clears them first.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deck_cards);

        database = new LeitnerDatabase(this);
        Bundle extras = getIntent().getExtras();

        deckId = extras.getInt("DECK_ID");
        packId = extras.getInt("PACK_ID");
        currentDeckId = deckId;
        String title = getResources().getString(R.string.deck) + " " + deckId;
        initActionBar(R.layout.actionbar_item_one);
        setActionBarTitle(StringUtils.localizeDigits(title));

        listView = findViewById(R.id.list_view_cards);
        cardsAdapter = new CardSectionAdapter(this, deckId, packId);
        // In multiple-modal mode, a long press checks a row and starts the action mode handled by
        // the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setAdapter(cardsAdapter);

        // Open the tapped card
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, int j, long l) {
                // The adapter is addressed by section i and position j within that section, not by
                // flat list position.
                int number = cardsAdapter.getItem(i, j).id;
                Intent intent = new Intent(DeckCardsActivity.this, CardActivity.class);
                intent.putExtra("CARD_ID", number);
                startActivity(intent);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title is rebuilt on each check change from the list's current checked count.
                mode.setTitle("" + listView.getCheckedItemCount());
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.cab_deck_cards, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                WordCard wordCard;
                switch (item.getItemId()) {
                    case R.id.cab_move:
                        selectedIds.clear();
                        // The sparse array is keyed by flat list position. It can keep entries
                        // whose value is false after a row is unchecked, so only true values are
                        // collected.
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                wordCard = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedIds.add(wordCard.id);
                            }
                        }
                        showTransferDialog();
                        // The ids are already in selectedIds, so closing the bar, which clears the
                        // list's checks, does not lose the selection.
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_delete:
                        selectedIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                wordCard = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedIds.add(wordCard.id);
                            }
                        }
                        showDeleteDialog();
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_move_to_other_deck:
                        selectedIds.clear();
                        checkedPositions = listView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (checkedPositions.valueAt(i)) {
                                wordCard = (WordCard) listView.getItemAtPosition(checkedPositions.keyAt(i));
                                selectedIds.add(wordCard.id);
                            }
                        }
                        showMoveToDeckDialog();
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.cab_select_all:
                        // select all items in list view
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.setItemChecked(i, true);
                        }
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // set on click of clear deck button
        ImageView clearDeckBtn = findViewById(R.id.img_item_1);
        // Deck 1 gets no clear button; every other deck shows it with its own icon.
        if (deckId == 1) {
            clearDeckBtn.setVisibility(View.GONE);
        } else {
            clearDeckBtn.setImageResource(R.drawable.ic_inbox_white_24dp);
            clearDeckBtn.setOnClickListener((v -> showClearDeckDialog(v)));
        }
    }

    private void showTransferDialog() {
        ItemPickerDialog dialog = new ItemPickerDialog(this);
        // Only the picked package id is used; the package name is ignored.
        dialog.setOnConfirmListener((packageName, packageId) -> transferCards(packageName, packageId));
        dialog.show();
    }

    private void showDeleteDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.alert))
                .setMessage(getResources().getString(R.string.are_you_sure_delete_cards))
                .addButton(R.string.delete, (dialog, which) -> confirmDeleteCards(dialog, which))
                .addButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    private void confirmDeleteCards(DialogInterface dialog, int which) {
        deleteCards(selectedIds);
    }

    private void showMoveToDeckDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        final int[] deckTitleArray = {R.string.deck_1, R.string.deck_2, R.string.deck_3, R.string.deck_4, R.string.deck_5,
                R.string.deck_6, R.string.deck_7, R.string.deck_8};

        ArrayList<String> deckTitlesList = new ArrayList<>();
        // Titles are taken from the fixed array of eight, so G.numberOfDecks must be at most 8.
        for (int i = 0; i < G.numberOfDecks; i++) {
            deckTitlesList.add(getResources().getString(deckTitleArray[i]));
        }
        String[] items = deckTitlesList.toArray(new String[deckTitlesList.size()]);

        // one-based deck number, held in an array so the listener can update it
        final int[] selectedDeck = {1};
        builder.setMessage(getResources().getString(R.string.move_cards_to))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based row, so the third row (which = 2) selects deck
                        // 3. The starting value 1 matches the preselected first row.
                        selectedDeck[0] = which + 1;
                    }
                })
                .setPositiveButton(R.string.transfer, (dialog, which) -> moveCardsToDeck(selectedDeck, deckTitleArray, dialog, which))
                .addButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void moveCardsToDeck(final int[] selectedDeck, final int[] deckTitleArray, DialogInterface dialog, int which) {
        for (int i = 0; i < selectedIds.size(); i++) {
            // Each selected card is moved to the chosen one-based deck number.
            database.moveCardTo(selectedIds.get(i), selectedDeck[0]);
        }

        // Converts back to a zero-based index for the title; deck 3 reads deckTitleArray[2].
        final String selectedDeckTitle = getResources().getString(deckTitleArray[selectedDeck[0] - 1]);
        Toaster.showShortToast(this, getResources().getString(R.string.cards_moved_to_,selectedDeckTitle));

        selectedIds.clear();
        refreshCards();
        dialog.dismiss();
    }

    private void showClearDeckDialog(View v) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle(R.string.clear_deck_)
                .setMessage(R.string.clear_deck_message)
                .addButton(R.string.clear, (dialog, which) -> clearDeck(dialog, which))
                .addButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public void refreshCards() {
        // The adapter's data is cleared and refilled for the same deck and package before the list
        // is told to redraw.
        cardsAdapter.clearData();
        cardsAdapter.reload(deckId, packId);
        cardsAdapter.notifyDataSetChanged();
    }

    private void deleteCards(ArrayList<Integer> selectedIds) {
        for (int i = 0; i < selectedIds.size(); i++) {
            database.deleteCard(selectedIds.get(i));
        }
        Toast.makeText(this, getResources().getString(R.string.deleting_done), Toast.LENGTH_SHORT).show();
        selectedIds.clear();
        refreshCards();
    }

    private void transferCards(String packageName, int packageId) {
        for (int i = 0; i < selectedIds.size(); i++) {
            database.moveCardToPackage(selectedIds.get(i), packageId);
        }
        Toast.makeText(this, getResources().getString(R.string.transfer_done), Toast.LENGTH_SHORT).show();
        selectedIds.clear();
        refreshCards();
    }

    private void clearDeck(DialogInterface dialog, int which) {
        // Resets this activity's deck in the database as a whole, then reloads the list to show
        // the result.
        database.resetDeck(deckId);
        refreshCards();
        dialog.dismiss();
    }
}
